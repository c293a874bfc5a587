/*
 * Immutable record pairing a timestamp with a Wi-Fi state string and a detailed-state string.
 */
package app.data

public data class DetailedWifiState(
  public val time: Long,
  public val state: String,
  public val detailedState: String
)
