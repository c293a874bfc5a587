/*
 * Connection status: connected, disconnected or unknown.
 */
package app.config3

enum class ConnectionState {
    CONNECTED,
    DISCONNECTED,
    UNKNOWN
}
