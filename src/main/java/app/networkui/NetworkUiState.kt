package app.networkui

/**
 * What the network UI shows: the connection, its transport and subtype, the Wi-Fi SSID and the
 * operator. NetworkLiveData mutates one instance in place.
 */
class NetworkUiState(
    var networkSubtype: Int = -1,
    var connectionType: ConnectionType = ConnectionType.NONE,
    var transportType: Int = -1,
    var operatorName: String = "",
    var wifiSsid: String = ""
)
