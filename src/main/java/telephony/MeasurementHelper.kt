package telephony

/** Takes the radio measurements of a device state. Held by the telephony repository; nothing reads it yet. */
class MeasurementHelper
