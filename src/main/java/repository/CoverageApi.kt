package repository

import android.content.SharedPreferences
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The coverage map back end (tiles, cities and operator networks). Its address is the setting
 * [PREF_URL] in the app's preferences, else [defaultUrl] (the app's `coverage_map_url` resource).
 */
class CoverageApi(private val preferences: SharedPreferences, private val defaultUrl: String?) {

    /** The body of GET [path], or null when the server has no content for it. */
    fun get(path: String): ByteArray? {
        val baseUrl = preferences.getString(PREF_URL, defaultUrl) ?: throw IOException("$PREF_URL is not set")
        val connection = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        try {
            return when (val code = connection.responseCode) {
                HttpURLConnection.HTTP_OK -> connection.inputStream.use { it.readBytes() }
                HttpURLConnection.HTTP_NO_CONTENT -> null
                else -> throw IOException("GET $path answered $code")
            }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        const val PREF_URL = "pref_coverage_map_url"
        private const val TIMEOUT_MS = 15_000
    }
}
