/*
 * Translates configuration objects for speed testing and adaptive playback. toSpeedTestConfig
 * builds an app.speedtest.SpeedTestConfig by running three field-group helpers and then copying
 * the media fields, with each helper turning score rules into server lists through mapServerList.
 * toJson and parseAdaptiveConfig are the two directions for AdaptiveConfig and share the same
 * snake_case keys, so a key renamed in one must be renamed in the other. Failures are sent to the
 * crash reporter and answered with a default or fallback object instead of a thrown exception.
 */
package app.mapping

import app.bitrate.BitrateResolver
import app.config3.AdaptiveConfig
import app.config3.ScoreRule
import app.config3.SpeedTestConfig
import app.crash.CrashReporter
import json.JsonUtils
import app.speedtest.SpeedTestServer
import app.speedtest.SpeedTestType
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Locale

/**
 * Maps adaptive configs to and from JSON and speed test configs into speed test objects
 */
class SpeedTestConfigMapper(
    private val crashReporter: CrashReporter
) {

    /**
     * Copies timing, ping and short-distance server settings. It writes fields disjoint from
     * mapNetworkFields and mapExtraFields, so the three can run in any order without overwriting
     * each other.
     */
    internal fun mapCoreFields(
        source: SpeedTestConfig,
        target: app.speedtest.SpeedTestConfig
    ) {

        target.run {
            bitratePenalizationForShortDistances = source.bitratePenalizationForShortDistances
            shortDistanceServers = mapServerList(source.scoreConfig.shortDistanceServers)
            bitratePercentage = source.bitratePercentage
            durationMaxUpload = source.durationMaxUpload
            durationMaxDownload = source.durationMaxDownload
            durationMaxPing = source.durationMaxPing
            pingCount = source.pingCount
        }
    }

    /**
     * Copies long-distance servers, distance limits and minimum bitrates; each minimum bitrate
     * comes from BitrateResolver with a different integer selector against the same score config.
     */
    internal fun mapNetworkFields(
        source: SpeedTestConfig,
        target: app.speedtest.SpeedTestConfig
    ) {

        target.run {
            longDistanceServers = mapServerList(source.scoreConfig.longDistanceServers)
            retryCountBeforeSwitch = source.retryCountBeforeSwitch
            maxMobileDistanceInKm = source.maxMobileDistanceInKm
            minMobileDistanceInKm = source.minMobileDistanceInKm
            shortDistanceInKm = source.shortDistanceInKm

            minBitrateWifi = BitrateResolver.minBitrate(0, source.scoreConfig)
            minBitrate2G = BitrateResolver.minBitrate(1, source.scoreConfig)
            minBitrate3G = BitrateResolver.minBitrate(2, source.scoreConfig)
            minBitrate4G = BitrateResolver.minBitrate(3, source.scoreConfig)
            minBitrateLte4G = BitrateResolver.minBitrate(8, source.scoreConfig)
            minBitrate5G = BitrateResolver.minBitrate(13, source.scoreConfig)
        }
    }

    /**
     * Copies the remaining tuning constants and the shortest-distance server list as they are,
     * with no range checks.
     */
    internal fun mapExtraFields(
        source: SpeedTestConfig,
        target: app.speedtest.SpeedTestConfig
    ) {

        target.run {
            setBestBitrateKeyDuration = source.setBestBitrateKeyDuration
            shortestDistanceServers = mapServerList(source.scoreConfig.shortestDistanceServers)
            maxIcmpPingLosses = source.maxIcmpPingLosses
            icmpValueUsagePercentage = source.icmpValueUsagePercentage
            bitrateFixDividend = source.bitrateFixDividend
            xmbpsIncomingToBitrateConstantDividend = source.xmbpsIncomingToBitrateConstantDividend
            magicNumberWifiSafeBitrate = source.magicNumberWifiSafeBitrate
        }
    }

    /**
     * Returns null when the rule list is null, otherwise a new ArrayList with one SpeedTestServer
     * per rule in the same order, so an empty list gives an empty ArrayList. JvmSuppressWildcards
     * keeps Java callers seeing the parameter type without a wildcard.
     */
    @JvmSuppressWildcards
    internal fun mapServerList(list: List<ScoreRule>?) =
        list?.map { rule -> SpeedTestServer(rule.server, rule.score) }?.let(::ArrayList)

    /**
     * Writes every AdaptiveConfig field under the same key that parseAdaptiveConfig reads.
     */
    internal fun toJson(input: AdaptiveConfig): JSONObject {
        return try {
            with(input) {
                JSONObject().apply {
                    put("min_duration_for_quality_increase_ms", minDurationForQualityIncreaseMs)
                    put("max_duration_for_quality_decrease_ms", maxDurationForQualityDecreaseMs)
                    put("min_duration_to_retain_after_discard_ms", minDurationToRetainAfterDiscardMs)
                    // org.json's put rejects NaN or infinite numbers with a JSONException, which
                    // the catch below handles for fractional fields such as this one.
                    put("bandwidth_fraction", bandwidthFraction)
                    put("initial_bitrate_estimate", initialBitrateEstimate)
                    put("sliding_window_max_weight", slidingWindowMaxWeight)
                    put("bandwidth_override", bandwidthOverride)
                    put("initial_bitrate_estimate_wifi", initialBitrateEstimateWifi)
                    put("initial_bitrate_estimate_2g", initialBitrateEstimate2G)
                    put("initial_bitrate_estimate_3g", initialBitrateEstimate3G)
                    put("initial_bitrate_estimate_lte", initialBitrateEstimateLte)
                    put("initial_bitrate_estimate_5g", initialBitrateEstimate5G)
                    put("initial_bitrate_estimate_5g_sa", initialBitrateEstimate5GSa)
                    put("initial_bitrate_estimate_5g_nsa", initialBitrateEstimate5GNsa)
                    put("initial_bitrate_estimate_5g_mmwave", initialBitrateEstimate5GMmWave)
                    put("live_target_offset_ms", liveTargetOffsetMs)
                    put("live_min_offset_ms", liveMinOffsetMs)
                    put("live_max_offset_ms", liveMaxOffsetMs)
                    put("ignore_device_screen_resolution", ignoreDeviceScreenResolution)
                }
            }
        } catch (jsonException: JSONException) {
            // On failure the partly filled object is dropped and an empty one is returned, so
            // callers get no keys at all rather than a subset.
            crashReporter.report(jsonException)
            JSONObject()
        }
    }

    internal fun toSpeedTestConfig(
        input: SpeedTestConfig
    ): app.speedtest.SpeedTestConfig {
        // Any exception during mapping is caught, not only JSON errors; the half-filled config is
        // discarded and a fresh default config is returned.
        return try {
            val config = app.speedtest.SpeedTestConfig().also { target ->
                mapCoreFields(input, target)
                mapExtraFields(input, target)
                mapNetworkFields(input, target)
                // Media fields and the warm-up method are set last, so a failure in any helper
                // above skips them, though the catch then replaces the whole config anyway.
                target.apply {
                    //media fields
                    mediaCountMaxDownload = input.mediaCountMaxDownload
                    mediaCountMaxUpload = input.mediaCountMaxUpload
                    mediaTimeMaxDownload = input.mediaTimeMaxDownload
                    mediaTimeMaxUpload = input.mediaTimeMaxUpload
                    // valueOf throws IllegalArgumentException when the upper-cased name matches no
                    // SpeedTestType constant; for example "ping" becomes "PING" and succeeds only
                    // if that constant exists. Locale.US keeps the case conversion independent of
                    // the device locale, such as the Turkish dotless i.
                    warmupSpeedTestMethod = SpeedTestType.valueOf(input.scoreConfig.warmupSpeedTestMethod.uppercase(Locale.US))
                }
            }
            config
        } catch (thr: Exception) {
            crashReporter.report(thr, "SpeedTestConfigMapper: Cannot mapTo speedTestConfig object")
            app.speedtest.SpeedTestConfig()
        }
    }

    /**
     * A null object returns the fallback unchanged; otherwise each field is read separately and
     * falls back on its own. For example, JSON holding only bandwidth_fraction 0.7 gives a config
     * with that fraction and every other value taken from fallbackConfig.
     */
    internal fun parseAdaptiveConfig(
        jsonObject: JSONObject?,
        fallbackConfig: AdaptiveConfig
    ) = if (jsonObject == null) {
        fallbackConfig
    } else {
        try {
            with(jsonObject) {
                AdaptiveConfig(
                    minDurationForQualityIncreaseMs = JsonUtils.intOrNull("min_duration_for_quality_increase_ms", this)
                        ?: fallbackConfig.minDurationForQualityIncreaseMs,
                    maxDurationForQualityDecreaseMs = JsonUtils.intOrNull("max_duration_for_quality_decrease_ms", this)
                        ?: fallbackConfig.maxDurationForQualityDecreaseMs,
                    minDurationToRetainAfterDiscardMs = JsonUtils.intOrNull("min_duration_to_retain_after_discard_ms", this)
                        ?: fallbackConfig.minDurationToRetainAfterDiscardMs,
                    bandwidthFraction = JsonUtils.floatOrNull("bandwidth_fraction", this)
                        ?: fallbackConfig.bandwidthFraction,
                    initialBitrateEstimate = JsonUtils.longOrNull("initial_bitrate_estimate", this)
                        ?: fallbackConfig.initialBitrateEstimate,
                    slidingWindowMaxWeight = JsonUtils.intOrNull("sliding_window_max_weight", this)
                        ?: fallbackConfig.slidingWindowMaxWeight,
                    bandwidthOverride = JsonUtils.intOrNull("bandwidth_override", this)
                        ?: fallbackConfig.bandwidthOverride,
                    initialBitrateEstimateWifi = JsonUtils.longOrNull("initial_bitrate_estimate_wifi", this)
                        ?: fallbackConfig.initialBitrateEstimateWifi,
                    initialBitrateEstimate2G = JsonUtils.longOrNull("initial_bitrate_estimate_2g", this)
                        ?: fallbackConfig.initialBitrateEstimate2G,
                    initialBitrateEstimate3G = JsonUtils.longOrNull("initial_bitrate_estimate_3g", this)
                        ?: fallbackConfig.initialBitrateEstimate3G,
                    initialBitrateEstimateLte = JsonUtils.longOrNull("initial_bitrate_estimate_lte", this)
                        ?: fallbackConfig.initialBitrateEstimateLte,
                    initialBitrateEstimate5G = JsonUtils.longOrNull("initial_bitrate_estimate_5g", this)
                        ?: fallbackConfig.initialBitrateEstimate5G,
                    initialBitrateEstimate5GSa = JsonUtils.longOrNull("initial_bitrate_estimate_5g_sa", this)
                        ?: fallbackConfig.initialBitrateEstimate5GSa,
                    initialBitrateEstimate5GNsa = JsonUtils.longOrNull("initial_bitrate_estimate_5g_nsa", this)
                        ?: fallbackConfig.initialBitrateEstimate5GNsa,
                    initialBitrateEstimate5GMmWave = JsonUtils.longOrNull("initial_bitrate_estimate_5g_mmwave", this)
                        ?: fallbackConfig.initialBitrateEstimate5GMmWave,
                    liveTargetOffsetMs = JsonUtils.longOrNull("live_target_offset_ms", this)
                        ?: fallbackConfig.liveTargetOffsetMs,
                    liveMinOffsetMs = JsonUtils.longOrNull("live_min_offset_ms", this)
                        ?: fallbackConfig.liveMinOffsetMs,
                    liveMaxOffsetMs = JsonUtils.longOrNull("live_max_offset_ms", this)
                        ?: fallbackConfig.liveMaxOffsetMs,
                    ignoreDeviceScreenResolution = JsonUtils.booleanOrNull("ignore_device_screen_resolution", this)
                        ?: fallbackConfig.ignoreDeviceScreenResolution
                )
            }
        } catch (jsonException: JSONException) {
            // If a JSONException escapes any read, no partial result is kept: the whole fallback
            // is returned and the raw JSON text is included in the report.
            val error = "Can't mapTo() to AdaptiveConfig for input: $jsonObject"
            crashReporter.report(jsonException, error)
            fallbackConfig
        }
    }
}
