/*
 * Bundles on/off flags, integer method selectors, a regex string, a lookup URL, limits and
 * millisecond timings into one immutable value. Unlike AdaptiveConfig, it is not Serializable.
 */
package app.config3

data class BackgroundConfig(
    val is5gFieldsCollectionEnabled: Boolean,
    val regexNrState: String,
    val ipCollectionEnabled: Boolean,
    val ipLookupUrl: String,
    val maxReportsPerUpload: Int,
    val targetDtDeltaInterval: Int,
    val cellInfoUpdaterMethod: Int,
    val ipFreshnessTimeMs: Long,
    val storeResultsForMaxMs: Long,
    val wifiIdentityCollectionEnabled: Boolean,
    val useTelephonyCallbackForApi31Plus: Boolean,
    val connectionTrackingEnabled: Boolean,
    val mmwaveDetectionMethod: Int
)
