/*
 * Groups credential and endpoint strings into one immutable value with data-class equality and
 * copying.
 */
package app.config3

data class ApiSecret(
    val hmacKey: String,
    val clientId: String,
    val secret: String,
    val verificationCode: String,
    val sentryUrl: String,
    val tutelaApiKey: String,
    val apiEndpoint: String,
    val dataEndpoint: String
)
