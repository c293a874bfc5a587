/*
 * An SDK error carrying only a message, extending Throwable directly.
 */
package app.exception

class SdkException(message: String) : Throwable(message)
