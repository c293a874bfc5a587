/*
 * Holds a connection's id and start time, both nullable.
 */
package model

data class ConnectionInfo(
    val id: Int? = null,
    val startTime: Long? = null
)
