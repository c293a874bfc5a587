/*
 * Turns a stored, encrypted API-secrets string into an ApiSecret and, for the eight-part format,
 * can re-encrypt it under a fresh key. The string is split on '&': eight parts are read as a key
 * plus seven separately encrypted fields, and anything else is decrypted whole with the
 * constructor's cryptor and parsed as JSON. A migrated secret whose data endpoint lacks the
 * sentinel has its fields rearranged and is re-encrypted. The caller gets back both the string to
 * keep and the decoded secret.
 */
package app.sdk

import app.config3.ApiSecret
import app.crash.CrashReporter
import app.crypto.AesCryptor
import app.secrets.SecretsCryptor
import org.json.JSONObject
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Locale
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException

class SecretsInitialiser(private val cryptor: AesCryptor, private val secretsCryptor: SecretsCryptor) {
    /**
     * Must be assigned before a legacy-format string fails decoding, otherwise reading it throws.
     */
    lateinit var crashReporter: CrashReporter

    private val dataApiSentinel: String = "https://data-api"

    fun initialiseSecrets(encryptedApiSecrets:String): InitialisedSecretsResult {

        val splits = encryptedApiSecrets.split("&")
        // A string holding seven '&' characters, such as "k&a&b&c&d&e&f&g", yields eight parts and
        // takes the migrated path.
        val migrated = splits.size == 8

        // These come from secretsCryptor and are separate from the constructor's cryptor, which
        // only the legacy path uses.
        val codec = secretsCryptor.codec
        val charset = secretsCryptor.charset
        val aesCryptor = secretsCryptor.cryptor

        // Secrets made of 8 '&'-separated parts are in the migrated format
        val apiSecret = if (migrated) {

            try {
                // Part 0 is the key, and every other part is decrypted with that same key. A codec
                // failure here is not in the caught list below, so it propagates.
                val key = codec.decode(splits[0])
                val iv1 = codec.decode(splits[1])
                val iv2 = codec.decode(splits[2])
                val iv3 = codec.decode(splits[3])
                val iv4 = codec.decode(splits[4])
                val iv5 = codec.decode(splits[5])
                val iv6 = codec.decode(splits[6])
                val iv7 = codec.decode(splits[7])

                val clientId = aesCryptor.decrypt(key, iv1)
                val clientSecret = aesCryptor.decrypt(key, iv2)
                val hmacKey = aesCryptor.decrypt(key, iv3)
                val code = aesCryptor.decrypt(key, iv4)
                val apiEndPoint = aesCryptor.decrypt(key, iv5)
                val dataEndPoint = aesCryptor.decrypt(key, iv6)
                val sentryDsn = aesCryptor.decrypt(key, iv7)

                // The arguments are positional, and the sixth is empty because the eight-part
                // format carries no value for that slot.
                ApiSecret(
                    String(hmacKey, Charsets.UTF_8),
                    String(clientId, Charsets.UTF_8),
                    String(clientSecret, Charsets.UTF_8),
                    String(code, Charsets.UTF_8),
                    String(sentryDsn, Charsets.UTF_8),
                    "",
                    String(apiEndPoint, Charsets.UTF_8),
                    String(dataEndPoint, Charsets.UTF_8)
                )
            }
            catch (ex:Exception){
                // Only these cipher errors turn into a null secret, and every other exception is
                // rethrown.
                when (ex) {
                    is NoSuchPaddingException,
                    is NoSuchAlgorithmException,
                    is InvalidKeyException,
                    is BadPaddingException,
                    is InvalidAlgorithmParameterException,
                    is IllegalBlockSizeException -> {
                        null
                    }
                    else -> throw ex
                }
            }
        }
        else{
            val secret = try {
                // An IllegalArgumentException is reported and an IllegalBlockSizeException is
                // silently swallowed, and both leave an empty string that yields a null secret.
                cryptor.decryptString(encryptedApiSecrets)
            } catch (ex: IllegalArgumentException) {
                crashReporter.report("Secrets: Something went wrong with decoding ApiSecret: ${ex.localizedMessage }")
                ""
            } catch (ex: IllegalBlockSizeException) {
                ""
            }

            if (secret.isNotEmpty()){
                // A missing "client" or "endpoints" object, or any required key, throws
                // JSONException out of this method.
                val apiSecretObject = JSONObject(secret)
                val clientObject = apiSecretObject.getJSONObject("client")
                val endpointObject = apiSecretObject.getJSONObject("endpoints")
                // The sixth value uses optString, so an absent key gives an empty string instead
                // of an exception.
                ApiSecret(
                    clientObject.getString("hmac"),
                    clientObject.getString("id"),
                    clientObject.getString("secret"),
                    clientObject.getString("code"),
                    clientObject.getString("sentryUrl"),
                    clientObject.optString("tutelaApiKey"),
                    endpointObject.getString("api"),
                    endpointObject.getString("data")
                )
            }
            else{
                null
            }
        }

        // Re-encryption runs only for a successfully decoded eight-part secret whose data endpoint
        // lacks the sentinel. Otherwise the input string is returned unchanged.
        if (migrated &&
            apiSecret != null &&
            !apiSecret.dataEndpoint.contains(dataApiSentinel)){

            // Moves the endpoint and sentry values into the fields they belong to
            val apiSecretMigrated = ApiSecret(
                apiSecret.hmacKey,
                apiSecret.clientId,
                apiSecret.secret,
                apiSecret.verificationCode,
                apiSecret.apiEndpoint,
                apiSecret.tutelaApiKey,
                apiSecret.dataEndpoint,
                apiSecret.sentryUrl)

            val reencrypedSecrets: String? = try {
                val secureRandom = SecureRandom()
                val keyGen = KeyGenerator.getInstance("AES")
                // A new random 256-bit key is generated on each call, so two migrations of the
                // same input produce different strings.
                keyGen.init(256, secureRandom)
                val aesKey = keyGen.generateKey().encoded

                // Uses the charset from secretsCryptor, whereas decoding above always read the
                // bytes as UTF-8.
                fun encryptSecret(secret: String): ByteArray {
                    val secretBytes = secret.toByteArray(charset)
                    return aesCryptor.encrypt(aesKey, secretBytes)
                }

                val clientId = encryptSecret(apiSecretMigrated.clientId)
                val clientSecret = encryptSecret(apiSecretMigrated.secret)
                val hmacKey = encryptSecret(apiSecretMigrated.hmacKey)
                val code = encryptSecret(apiSecretMigrated.verificationCode)
                val apiEndpoint = encryptSecret(apiSecretMigrated.apiEndpoint)
                val dataEndpoint = encryptSecret(apiSecretMigrated.dataEndpoint)
                val sentryDsn = encryptSecret(apiSecretMigrated.sentryUrl)

                // The key is written first and the fields follow in the order parsed at the top,
                // so the output reads back through the eight-part path.
                val key = codec.encode(aesKey)
                val idStr = codec.encode(clientId)
                val secretStr = codec.encode(clientSecret)
                val hmacKeyStr = codec.encode(hmacKey)
                val codeStr = codec.encode(code)
                val apiEndpointStr = codec.encode(apiEndpoint)
                val dataEndpointStr = codec.encode(dataEndpoint)
                val sentryDsnStr = codec.encode(sentryDsn)

                // Locale.US keeps the formatting independent of the device locale.
                String.format(Locale.US,
                    "%s&%s&%s&%s&%s&%s&%s&%s",
                    key,
                    idStr,
                    secretStr,
                    hmacKeyStr,
                    codeStr,
                    apiEndpointStr,
                    dataEndpointStr,
                    sentryDsnStr
                )
            } catch (ex: Exception) {
                // Reports through secretsCryptor's reporter, so the lateinit reporter is not
                // needed here. The failure is reported before the exception is classified.
                secretsCryptor.crashReporter.report("Error encrypting secret : $ex")
                when (ex) {
                    is NoSuchPaddingException,
                    is NoSuchAlgorithmException,
                    is InvalidKeyException,
                    is BadPaddingException,
                    is IllegalBlockSizeException -> {
                        null
                    }
                    else -> throw ex
                }
            }

            // The encrypted string is null when encryption failed, while the migrated secret is
            // still returned.
            return InitialisedSecretsResult(reencrypedSecrets, apiSecretMigrated)
        }
        else {
            // The secret may be null here if decryption or decoding failed.
            return InitialisedSecretsResult(encryptedApiSecrets, apiSecret)
        }
    }

    /**
     * The caller receives both values, the string to store and the decoded secret.
     */
    data class InitialisedSecretsResult(val encryptedApiSecrets:String?, val apiSecret:ApiSecret?)
}
