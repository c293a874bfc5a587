/*
 * Client details a request sends: URL, key, client name and version, and user agent.
 */
package app.config3

data class InnertubeContext(
    val url: String,
    val key: String,
    val clientName: String,
    val clientVersion: String,
    val userAgent: String
)
