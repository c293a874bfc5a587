/*
 * One stored event: key, optional value, timestamp, id and raw payload bytes.
 */
package app.config

data class EventRecord(val key: String, val value: String?, val timestamp: Long, val id: Long, val payload: ByteArray)
