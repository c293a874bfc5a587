/*
 * Pairs a key's id with its value, both kept as text.
 */
package app.entity

data class KeyValueEntry(val id: String, val value: String)
