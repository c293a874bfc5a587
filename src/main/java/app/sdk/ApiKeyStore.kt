package app.sdk

import app.storage.KeyValueRepository

/**
 * The API key the SDK was started with, kept so that it can start again by itself.
 */
class ApiKeyStore(private val keyValueRepository: KeyValueRepository) {

    fun saveApiKey(apiKey: String) = keyValueRepository.putString(API_KEY, apiKey)

    fun getApiKey(): String? = keyValueRepository.getString(API_KEY, null)

    companion object {
        const val API_KEY = "api_key"
    }
}
