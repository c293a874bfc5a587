/*
 * Holds a fixed set of playback tuning values as one immutable value: millisecond durations, a
 * bandwidth fraction, initial bitrate estimates for each network type, and live offsets.
 */
package app.config3

import java.io.Serializable

/**
 * Because it is Serializable and every property is a primitive or Boolean, instances can go
 * through standard Java serialization as they are.
 */
data class AdaptiveConfig(
    val minDurationForQualityIncreaseMs: Int,
    val maxDurationForQualityDecreaseMs: Int,
    val minDurationToRetainAfterDiscardMs: Int,
    val bandwidthFraction: Float,
    val initialBitrateEstimate: Long,
    val slidingWindowMaxWeight: Int,
    val bandwidthOverride: Int,
    val initialBitrateEstimateWifi: Long,
    val initialBitrateEstimate2G: Long,
    val initialBitrateEstimate3G: Long,
    val initialBitrateEstimateLte: Long,
    val initialBitrateEstimate5G: Long,
    val initialBitrateEstimate5GNsa: Long,
    val initialBitrateEstimate5GSa: Long,
    val initialBitrateEstimate5GMmWave: Long,
    val liveTargetOffsetMs: Long,
    val liveMinOffsetMs: Long,
    val liveMaxOffsetMs: Long,
    val ignoreDeviceScreenResolution: Boolean,

    ) : Serializable
