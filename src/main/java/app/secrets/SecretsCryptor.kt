package app.secrets

import android.util.Base64
import app.crash.CrashReporter
import app.crypto.AesCryptor
import java.nio.charset.Charset
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * What the migrated secrets format needs: the Base64 codec of its '&'-separated parts and the AES
 * cryptor of each part (a random 16-byte IV before the AES/CBC/PKCS5Padding cipher text).
 */
class SecretsCryptor(val crashReporter: CrashReporter) {

    val codec = Codec()

    val charset: Charset = Charsets.UTF_8

    val cryptor = Cryptor()

    class Codec {
        fun decode(value: String): ByteArray = Base64.decode(value, Base64.NO_WRAP)

        fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    class Cryptor {
        fun decrypt(key: ByteArray, data: ByteArray): ByteArray {
            val cipher = Cipher.getInstance(AesCryptor.TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(data, 0, AesCryptor.IV_SIZE))
            return cipher.doFinal(data, AesCryptor.IV_SIZE, data.size - AesCryptor.IV_SIZE)
        }

        fun encrypt(key: ByteArray, data: ByteArray): ByteArray {
            val iv = ByteArray(AesCryptor.IV_SIZE).also { SecureRandom().nextBytes(it) }
            val cipher = Cipher.getInstance(AesCryptor.TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            return iv + cipher.doFinal(data)
        }
    }
}
