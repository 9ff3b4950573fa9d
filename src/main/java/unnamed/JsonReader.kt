/*
 * Builds JsonElement trees from JSON text by driving one JsonLexer, whose position every reader
 * here shares and advances. Each reader consumes its value's tokens, so when it returns the lexer
 * sits on the token after that value. Object values recurse through a DeepRecursiveScope, and each
 * list element goes through readJsonElement.
 */
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonUnquotedLiteral

/** Reads JSON text into JsonElements (kotlinx.serialization's JsonTreeReader, internal there). */
class JsonReader(text: String) {
    @JvmField
    val lexer: JsonLexer = JsonLexer(text)

    /** A string (quoted) or another literal (number, boolean, null). */
    @OptIn(ExperimentalSerializationApi::class)
    fun readPrimitive(isString: Boolean): JsonElement {
        // A string token becomes a quoted primitive holding its text with the escapes already
        // resolved.
        if (isString) return JsonPrimitive(lexer.consumeString())
        val literal = lexer.consumeLiteral()
        // Other literal text is kept raw, so true or 12 become unquoted literals with exactly that
        // content; the library refuses an unquoted null, hence JsonNull.
        return if (literal == "null") JsonNull else JsonUnquotedLiteral(literal)
    }

    /** An object; its values are read through the recursion scope, off the thread stack. */
    suspend fun DeepRecursiveScope<Unit, JsonElement>.readLenient(): JsonElement {
        lexer.consumeNextToken(6)
        val content = LinkedHashMap<String, JsonElement>()
        // Checked before the loop so {} returns an empty object without demanding a key.
        if (lexer.peekNextToken() == 7.toByte()) {
            lexer.consumeNextToken(7)
            return JsonObject(content)
        }
        while (true) {
            // A key must follow every comma, so {"a":1,} fails here with Expected token 1, found
            // 7.
            val key = lexer.consumeString()
            lexer.consumeNextToken(5)
            // A repeated key replaces the earlier value but keeps the first key's place in
            // insertion order.
            content[key] = callRecursive(Unit)
            when (lexer.peekNextToken().toInt()) {
                4 -> lexer.consumeNextToken(4)
                7 -> {
                    lexer.consumeNextToken(7)
                    return JsonObject(content)
                }
                else -> lexer.fail("Expected end of the object or comma")
            }
        }
    }

    /** A list; each element is read as a whole element. */
    fun readArrayCast(): JsonElement {
        lexer.consumeNextToken(8)
        val content = ArrayList<JsonElement>()
        // Lets [] return an empty list before any element is read.
        if (lexer.peekNextToken() == 9.toByte()) {
            lexer.consumeNextToken(9)
            return JsonArray(content)
        }
        while (true) {
            // For [1,2] this reads 1, consumes the comma, reads 2, then the ] ends the list.
            content.add(readJsonElement().invoke(Unit))
            when (lexer.peekNextToken().toInt()) {
                4 -> lexer.consumeNextToken(4)
                9 -> {
                    lexer.consumeNextToken(9)
                    return JsonArray(content)
                }
                else -> lexer.fail("Expected end of the array or comma")
            }
        }
    }
}
