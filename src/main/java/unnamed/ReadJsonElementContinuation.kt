package unnamed

import kotlinx.serialization.json.JsonElement

/**
 * DeepRecursiveFunction keeps nested elements off the thread stack, so deep input cannot overflow
 * it.
 */
internal fun JsonReader.readJsonElement(): DeepRecursiveFunction<Unit, JsonElement> =
    DeepRecursiveFunction {
        when (lexer.peekNextToken().toInt()) {
            1 -> readPrimitive(true)
            0 -> readPrimitive(false)
            // Objects are read through the recursion scope to avoid deep stacks
            6 -> readLenient()
            8 -> readArrayCast()
            else -> lexer.fail("Can't begin reading element, unexpected token")
        }
    }
