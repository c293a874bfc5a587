package telephony

/** Details of the network a subscription is on. Held by the telephony repository; nothing reads it yet. */
class NetworkDetailsRepository
