package telephony

/** Maps a device state to what the SDK stores. Held by the telephony repository; nothing reads it yet. */
class StateMapper
