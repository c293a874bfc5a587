package app.event

/**
 * The groups device events are reported under.
 */
enum class EventGroup {
    POWER_STATE, DEVICE_SHUTDOWN, BATTERY_STATE, SCREEN_STATE, CALL_STATE, RADIO_STATE, WIFI_SCAN
}
