package unnamed

import kotlinx.serialization.SerializationException

/**
 * Splits JSON text into tokens for JsonReader. Token classes as kotlinx.serialization numbers them:
 * 0 other (a literal), 1 string, 4 comma, 5 colon, 6 begin object, 7 end object, 8 begin list,
 * 9 end list, 10 end of input.
 */
class JsonLexer(private val source: String) {
    @JvmField
    var position: Int = 0

    private fun skipWhitespace() {
        while (position < source.length && source[position].isWhitespace()) {
            position++
        }
    }

    fun peekNextToken(): Byte {
        skipWhitespace()
        if (position >= source.length) return 10
        return when (source[position]) {
            '"' -> 1
            ',' -> 4
            ':' -> 5
            '{' -> 6
            '}' -> 7
            '[' -> 8
            ']' -> 9
            else -> 0
        }
    }

    /** Consumes the next token, which must be of the expected class. */
    fun consumeNextToken(expected: Byte) {
        if (peekNextToken() != expected) fail("Expected token $expected, found ${peekNextToken()}")
        position++
    }

    /** Consumes a quoted string and gives its content with escapes resolved. */
    fun consumeString(): String {
        consumeNextToken(1)
        val builder = StringBuilder()
        while (true) {
            if (position >= source.length) fail("Unexpected end of input in a string")
            val c = source[position++]
            when (c) {
                '"' -> return builder.toString()
                '\\' -> {
                    if (position >= source.length) fail("Unexpected end of input in an escape")
                    when (val e = source[position++]) {
                        'n' -> builder.append('\n')
                        't' -> builder.append('\t')
                        'r' -> builder.append('\r')
                        'b' -> builder.append('\b')
                        'f' -> builder.append('\u000c')
                        'u' -> {
                            if (position + 4 > source.length) fail("Unexpected end of input in an escape")
                            builder.append(source.substring(position, position + 4).toInt(16).toChar())
                            position += 4
                        }
                        else -> builder.append(e)
                    }
                }
                else -> builder.append(c)
            }
        }
    }

    /** Consumes an unquoted literal (number, true, false, null). */
    fun consumeLiteral(): String {
        skipWhitespace()
        val start = position
        while (position < source.length && source[position] !in ",:{}[]\"" && !source[position].isWhitespace()) {
            position++
        }
        if (position == start) fail("Expected a literal")
        return source.substring(start, position)
    }

    fun fail(message: String): Nothing {
        throw SerializationException("$message at position $position")
    }
}
