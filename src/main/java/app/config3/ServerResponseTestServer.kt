/*
 * Pairs a server string with its latitude and longitude.
 */
package app.config3

data class ServerResponseTestServer(
    val latitude: Double,
    val longitude: Double,
    val server: String
)
