package app.config3

/** The back-end endpoints the config names; an empty one is not set. */
data class ApiConfig(val publicIpEndpoint: String = "")
