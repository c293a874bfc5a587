package app.crypto

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts the SDK's legacy secret blob: Base64 (no wrap) of a 16-byte IV followed by the
 * AES/CBC/PKCS5Padding cipher text, under the app's [key].
 */
class AesCryptor(private val key: ByteArray) {

    /**
     * @throws IllegalArgumentException when the blob is not Base64
     * @throws javax.crypto.IllegalBlockSizeException when the cipher text is cut short
     */
    fun decryptString(encrypted: String): String {
        val data = Base64.decode(encrypted, Base64.NO_WRAP)
        require(data.size > IV_SIZE) { "Secret shorter than its IV" }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(data, 0, IV_SIZE))
        return String(cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE), Charsets.UTF_8)
    }

    companion object {
        const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
        const val IV_SIZE = 16
    }
}
