/*
 * Builds a MeasurementConfig from a served JSON object by laying each known section over the
 * matching part of the given defaults. The section helper decides per key whether a section
 * applies: an absent key keeps the default, and any non-object value fails in strict mode and is
 * otherwise ignored. Inside a section, each scalar field falls back to its default through the opt
 * getters and copy. A served list replaces the default list whole rather than merging with it.
 * Uploads, adaptive player options, video items and parser settings are handed to the injected
 * mappers.
 */
package serialization.converters

import app.config3.BackgroundConfig
import app.config3.ConnectivityAssistantConfig
import app.innertube.InnerTubeConfigMapper
import app.config3.DownloadTestEntry
import app.config3.MeasurementConfig
import app.config3.ScoreRule
import app.config3.ServerResponseTestServer
import app.config3.ThroughputTestConfig
import app.connectivity.ConnectivityAssistantResult
import app.connectivity.Field
import app.connectivity.Recipe
import app.mapping.SpeedTestConfigMapper
import app.sdk.AppStatusMode
import app.sync.DataUsageLimits
import location.internal.VideoConfigMapper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import speedtest.TestSize

/**
 * Reads the measurement part of a served config. Sections the server leaves out keep the values of
 * [MeasurementConfig] given as defaults.
 */
class MeasurementConfigMapper(
    private val uploadConfigConverter: UploadConfigConverter,
    private val speedTestConfigMapper: SpeedTestConfigMapper,
    private val videoConfigMapper: VideoConfigMapper,
    private val innerTubeConfigMapper: InnerTubeConfigMapper
) {

    /**
     * @param strict when true a section of the wrong JSON type fails the parse; otherwise it keeps its defaults
     */
    fun parse(json: JSONObject, defaults: MeasurementConfig, strict: Boolean): MeasurementConfig {
        // Each section's value stays null when the section is not applied, so the final copy can
        // fall back per section.
        val background = section(json, "background", strict)?.let { parseBackground(it, defaults.backgroundConfig) }
        val throughput = section(json, "throughput", strict)?.let { parseThroughput(it, defaults.throughputTestConfig) }
        // Fields absent from icmp keep icmpDefaults; a served destinations array replaces the
        // default list entirely.
        val icmp = section(json, "icmp", strict)?.let {
            val icmpDefaults = defaults.icmpTestConfig
            icmpDefaults.copy(
                destination = it.optString("destination", icmpDefaults.destination),
                destinations = it.optJSONArray("destinations")?.let { list -> (0 until list.length()).map(list::getString) } ?: icmpDefaults.destinations,
                count = it.optInt("count", icmpDefaults.count),
                interval = it.optInt("interval", icmpDefaults.interval),
                testTimeout = it.optLong("test_timeout", icmpDefaults.testTimeout),
                tracerouteEnabled = it.optBoolean("traceroute_enabled", icmpDefaults.tracerouteEnabled),
                maxHops = it.optInt("max_hops", icmpDefaults.maxHops),
                pingBinary = it.optString("ping_binary", icmpDefaults.pingBinary)
            )
        }
        // Each test server needs latitude, longitude and server. A missing one throws
        // JSONException even when strict is false, since leniency covers only whole sections.
        val serverResponse = section(json, "server_response", strict)?.let {
            val serverDefaults = defaults.serverResponseTestConfig
            serverDefaults.copy(
                testServers = it.optJSONArray("test_servers")?.let { list ->
                    objects(list).mapTo(ArrayList()) { server -> ServerResponseTestServer(server.getDouble("latitude"), server.getDouble("longitude"), server.getString("server")) }
                } ?: serverDefaults.testServers,
                packetCount = it.optInt("packet_count", serverDefaults.packetCount),
                timeoutMs = it.optLong("timeout_ms", serverDefaults.timeoutMs),
                packetDelayMs = it.optInt("packet_delay_ms", serverDefaults.packetDelayMs),
                testServerDefault = it.optString("test_server_default", serverDefaults.testServerDefault),
                port = it.optInt("port", serverDefaults.port)
            )
        }
        // player_options and parser_settings go to their mappers, possibly null, together with
        // their defaults. items goes to videoConfigMapper only when it is an array.
        val video = section(json, "video", strict)?.let {
            val videoDefaults = defaults.videoConfig
            videoDefaults.copy(
                playerOptions = speedTestConfigMapper.parseAdaptiveConfig(it.optJSONObject("player_options"), videoDefaults.playerOptions),
                items = it.optJSONArray("items")?.let(videoConfigMapper::fromJsonArray) ?: videoDefaults.items,
                minBufferMs = it.optInt("min_buffer_ms", videoDefaults.minBufferMs),
                maxBufferMs = it.optInt("max_buffer_ms", videoDefaults.maxBufferMs),
                bufferForPlaybackMs = it.optInt("buffer_for_playback_ms", videoDefaults.bufferForPlaybackMs),
                bufferForPlaybackAfterRebufferMs = it.optInt("buffer_for_playback_after_rebuffer_ms", videoDefaults.bufferForPlaybackAfterRebufferMs),
                testLength = it.optLong("test_length_ms", videoDefaults.testLength),
                globalTimeout = it.optLong("global_timeout_ms", videoDefaults.globalTimeout),
                initialisationTimeout = it.optLong("initialisation_timeout_ms", videoDefaults.initialisationTimeout),
                bufferingTimeout = it.optLong("buffering_timeout_ms", videoDefaults.bufferingTimeout),
                videoInfoRequestTimeout = it.optLong("video_info_request_timeout_ms", videoDefaults.videoInfoRequestTimeout),
                parserType = it.optInt("parser_type", videoDefaults.parserType),
                parserSettings = innerTubeConfigMapper.parse(it.optJSONObject("parser_settings"), videoDefaults.parserSettings),
                youtubeUrlFormat = it.optString("youtube_url_format", videoDefaults.youtubeUrlFormat),
                urlPattern = it.optString("url_pattern", videoDefaults.urlPattern),
                remoteUrlEndpoint = it.optString("remote_url_endpoint", videoDefaults.remoteUrlEndpoint)
            )
        }
        // short_distance_servers replaces only that list inside scoreConfig, and the other score
        // settings stay at their defaults. A server without a score gets 0 from optInt.
        val speedTest = section(json, "speed_test", strict)?.let {
            val speedDefaults = defaults.speedTestConfig
            speedDefaults.copy(
                durationMaxDownload = it.optInt("duration_max_download", speedDefaults.durationMaxDownload),
                mediaCountMaxDownload = it.optInt("media_count_max_download", speedDefaults.mediaCountMaxDownload),
                scoreConfig = speedDefaults.scoreConfig.copy(shortDistanceServers = it.optJSONArray("short_distance_servers")?.let { list ->
                    objects(list).map { server -> ScoreRule(server.getString("server"), server.optInt("score")) }
                } ?: speedDefaults.scoreConfig.shortDistanceServers)
            )
        }
        // No defaults are passed in for this section: a served section replaces the default
        // assistant config outright, and one without recipes gives an empty recipe list.
        val assistant = section(json, "connectivity_assistant", strict)?.let { parseConnectivityAssistant(it) }
        val limits = section(json, "data_usage_limits", strict)?.let { parseDataUsageLimits(it, defaults.sdkDataUsageLimits) }
        // Fields of MeasurementConfig not named here are carried over unchanged from defaults by
        // copy.
        return defaults.copy(
            backgroundConfig = background ?: defaults.backgroundConfig,
            throughputTestConfig = throughput ?: defaults.throughputTestConfig,
            icmpTestConfig = icmp ?: defaults.icmpTestConfig,
            serverResponseTestConfig = serverResponse ?: defaults.serverResponseTestConfig,
            videoConfig = video ?: defaults.videoConfig,
            speedTestConfig = speedTest ?: defaults.speedTestConfig,
            sdkDataUsageLimits = limits ?: defaults.sdkDataUsageLimits,
            connectivityAssistantConfig = assistant ?: defaults.connectivityAssistantConfig
        )
    }

    /**
     * Builds a new DataUsageLimits from three values; app_status_mode is converted through
     * AppStatusMode.fromValue only when the key is present.
     */
    private fun parseDataUsageLimits(json: JSONObject, defaults: DataUsageLimits): DataUsageLimits =
        DataUsageLimits(
            json.optLong("kilobytes", defaults.kilobytes),
            json.optLong("days", defaults.days),
            if (json.has("app_status_mode")) AppStatusMode.fromValue(json.getInt("app_status_mode")) else defaults.appStatusMode
        )

    /**
     * opt returns null only for an absent key. A JSON null comes back as JSONObject.NULL, which is
     * not an object, so strict mode rejects it and lenient mode drops it. For example, "video": []
     * throws with strict true, and with strict false videoConfig keeps its default.
     */
    private fun section(json: JSONObject, key: String, strict: Boolean): JSONObject? {
        val value = json.opt(key) ?: return null
        if (value !is JSONObject && strict) {
            throw JSONException("$key is not an object")
        }
        return value as? JSONObject
    }

    /**
     * Only these three fields are read; the rest of BackgroundConfig stays as in defaults.
     */
    private fun parseBackground(json: JSONObject, defaults: BackgroundConfig) = defaults.copy(
        ipCollectionEnabled = json.optBoolean("ip_collection_enabled", defaults.ipCollectionEnabled),
        ipLookupUrl = json.optString("ip_lookup_url", defaults.ipLookupUrl),
        maxReportsPerUpload = json.optInt("max_reports_per_upload", defaults.maxReportsPerUpload)
    )

    /**
     * download and upload each replace their default list only when served as arrays. An empty
     * array gives an empty list, not the defaults.
     */
    private fun parseThroughput(json: JSONObject, defaults: ThroughputTestConfig): ThroughputTestConfig {
        val download = json.optJSONArray("download")?.let { array ->
            objects(array).mapTo(ArrayList()) {
                // url is required. timeout_ms falls back to 25000, monitor_collection_rate_ms to
                // 0, and test_size to 0 before conversion, whatever the passed defaults hold.
                DownloadTestEntry(it.getString("url"), it.optLong("timeout_ms", 25000L), it.optLong("monitor_collection_rate_ms", 0L), TestSize.getTestSizeFromInt(it.optInt("test_size")))
            }
        }
        val upload = json.optJSONArray("upload")?.let { uploadConfigConverter.deserialise(it) }
        return ThroughputTestConfig(download ?: defaults.downloadConfigs, upload ?: defaults.uploadConfigs)
    }

    /** Each recipe: its conditions (all of and_fields, one of or_fields) and the result it gives when they hold. */
    private fun parseConnectivityAssistant(json: JSONObject) = ConnectivityAssistantConfig(
        objects(json.optJSONArray("recipes") ?: JSONArray()).map { recipe ->
            fun fields(key: String) = objects(recipe.optJSONArray(key) ?: JSONArray()).map { Field(it.getString("name"), it.getString("op"), it.get("expected_value")) }
            // type falls back to an empty string, while recipe_name and result are required.
            // expected_value is read with get and keeps its JSON type. result is reparsed from its
            // JSON text, and a null parse fails the whole config with JSONException.
            Recipe(recipe.optString("type"), recipe.getString("recipe_name"), fields("and_fields"), fields("or_fields"),
                ConnectivityAssistantResult.Parser.parse(recipe.getJSONObject("result").toString()) ?: throw JSONException("A recipe's result has no result_code"))
        }
    )

    /**
     * getJSONObject makes any non-object element throw, whatever the strict flag.
     */
    private fun objects(array: JSONArray): List<JSONObject> = (0 until array.length()).map { array.getJSONObject(it) }
}
