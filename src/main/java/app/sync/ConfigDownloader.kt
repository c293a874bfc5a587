package app.sync

import app.crash.CrashReporter
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches the SDK's config from the back end's config endpoint under [apiEndpoint] and applies it.
 * Without an endpoint (no secrets yet) nothing is fetched.
 */
class ConfigDownloader(
    private val apiEndpoint: () -> String?,
    private val configSyncer: BaseConfigSyncer,
    private val crashReporter: CrashReporter
) {

    /** @return whether a config was received and handed to the syncer */
    fun download(): Boolean {
        val endpoint = apiEndpoint() ?: return false
        return try {
            val connection = URL(endpoint.trimEnd('/') + "/config").openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            try {
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    crashReporter.report("Config download failed: HTTP ${connection.responseCode}")
                    false
                } else {
                    configSyncer.applyConfig(connection.inputStream.bufferedReader().use { it.readText() })
                    true
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            crashReporter.report(e)
            false
        }
    }
}
