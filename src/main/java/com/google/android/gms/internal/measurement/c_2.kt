package com.google.android.gms.internal.measurement

import java.net.HttpURLConnection
import java.net.URL

/**
 * Two values handed on together. As the public-IP resolver: [b] and [c] are the IPv4 and IPv6
 * obfuscators and [a] asks an endpoint for the address it sees. As a test run: [b] is its config,
 * [c] its traffic tagger and [d] the listener told about the run.
 */
class c_2(@JvmField val b: Any, @JvmField val c: Any) {

    @JvmField
    var d: Any? = null

    /** The public IP the endpoint answers with, or null when it gives none. */
    fun a(endpoint: String): String? {
        val connection = URL(endpoint).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
            return connection.inputStream.bufferedReader().use { it.readText() }.trim().ifEmpty { null }
        } finally {
            connection.disconnect()
        }
    }
}
