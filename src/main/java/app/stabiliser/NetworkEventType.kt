package app.stabiliser

enum class NetworkEventType {
    CONNECTIVITY_CHANGE_UPDATED,
    WIFI_ON_OFF_UPDATED,
    WIFI_CONNECTED_STATE_UPDATED
}
