package y8

import app.config3.ApiSecret
import app.storage.KeyValueRepository

/**
 * The SDK's secrets: the encrypted API secrets as stored under "sdk_secret", and the decrypted
 * [apiSecret] of this run.
 */
class SecureInfoRepository(val keyValueRepository: KeyValueRepository) {

    var apiSecret: ApiSecret? = null

    fun getEncryptedApiSecrets(): String? = keyValueRepository.getString("sdk_secret", null)
}
