package telephony

/** The state of the device's SIMs. Held by the telephony repository; nothing reads it yet. */
class SimStateRepository
