/*
 * Converts between byte arrays and lowercase hex text, two characters per byte, and accepts either
 * letter case when decoding.
 */
package app.device

import kotlin.ExperimentalUnsignedTypes

@OptIn(ExperimentalUnsignedTypes::class)
object HexUtils {

    private object HexByteFormatter : ((UByte) -> CharSequence) {
        /**
         * Bytes are read unsigned, so 0xFF gives "ff" rather than a negative number, and padStart
         * turns 0x0A into "0a".
         */
        override fun invoke(value: UByte): CharSequence = value.toString(16).padStart(2, '0')
    }

    /**
     * Encode the [bytes] with hex
     */
    fun encodeHex(bytes: ByteArray): CharArray {
        return bytes.asUByteArray().joinToString("", transform = HexByteFormatter).toCharArray()
    }

    /**
     * Decode the hex encoded string [hex]
     */
    fun decodeHex(hex: String): ByteArray {
        // An odd length cannot pair digits; bad characters are rejected later by hexDigitToInt.
        require(hex.length % 2 == 0) { "Unexpected hex string: $hex" }

        val result = ByteArray(hex.length / 2)
        for (idx in result.indices) {
            val srcIdx = idx * 2
            val high = hex[srcIdx].hexDigitToInt()
            val low = hex[srcIdx + 1].hexDigitToInt()

            // The high digit is shifted left 4 and the low one added: "7f" gives 7*16+15 = 127,
            // while "ff" gives 255, which toByte wraps to -1.
            result[idx] = ((high shl 4) + low).toByte()
        }

        return result
    }

    private fun Char.hexDigitToInt(): Int  = when (this) {
        in '0'..'9' -> { this - '0'        }
        in 'a'..'f' -> { this - 'a' + 10   }
        in 'A'..'F' -> { this - 'A' + 10   }
        else -> throw IllegalArgumentException("Unexpected hex digit: $this")
    }
}
