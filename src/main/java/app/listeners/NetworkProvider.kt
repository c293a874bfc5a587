package app.listeners

import app.common.LocationCallbackHelper
import java.net.HttpURLConnection
import java.net.URL

/** Network settings handed to the video resource getters: how they load a platform's pages. */
open class NetworkProvider {

    /** The text the page at [url] answers; an unreachable page or an error status throws IOException. */
    open fun load(url: String): String {
        val connection = LocationCallbackHelper.openHttpConnection(url)
        return try {
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    /** The text the API at [url] answers to the JSON [body], sent with [userAgent]. */
    open fun post(url: String, body: String, userAgent: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        return try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("User-Agent", userAgent)
            connection.outputStream.use { it.write(body.toByteArray()) }
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
