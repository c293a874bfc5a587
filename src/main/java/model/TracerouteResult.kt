/*
 * Holds one traceroute run's hops and events as JSON arrays, with its endpoint.
 */
package model

import org.json.JSONArray

/**
 * Only time is required; every other field may be null.
 */
data class TracerouteResult(
    val time: Long,
    val traceroute: JSONArray? = null,
    val events: JSONArray? = null,
    val endpoint: String? = null,
    val ipAddress: String? = null
)
