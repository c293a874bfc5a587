/*
 * Kind of connection shown: Wi-Fi, mobile or none.
 */
package app.networkui

enum class ConnectionType {
    WIFI,
    MOBILE,
    NONE
}
