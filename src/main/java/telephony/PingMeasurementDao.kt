package telephony

/** Stores the ping measurements taken with a device state. Held by the telephony repository; nothing reads it yet. */
class PingMeasurementDao
