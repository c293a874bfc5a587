package app.network

/** The generation of a mobile network type. */
enum class EventType { TWO_G, THREE_G, FOUR_G, FIVE_G }
