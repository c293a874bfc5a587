/*
 * Holds a WifiManager together with mutable timing and download and upload rate values.
 */
package app.data

import android.net.wifi.WifiManager

public class WifiStateTracker(
    public val wifiManager: WifiManager
) {
    public var startTime: Long = 0L
    public var downloadRate: Double = 0.0
    public var uploadRate: Double = 0.0
    public var lastTime: Long = -1L
}
