/*
 * Converts configuration and event data between objects, JSON and bytes, and which operation works
 * depends on the constructor used. The fields first and second are typed Any and are cast at the
 * start of each operation, so calling an operation on an instance built by a different constructor
 * fails with ClassCastException. The mapper pair serves parseConfig, the server mapper and crash
 * reporter serve toJson and fromJson, and the no-argument form serves encode. The JSON methods
 * report JSONExceptions and return a default, while parseConfig wraps every exception in a Failure
 * result.
 */
package app.config

import serialization.converters.MeasurementConfigMapper
import serialization.converters.TaskSchedulerConfigMapper
import serialization.converters.TestServerItemMapper
import app.crash.CrashReporter
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import app.config3.ApiConfig
import app.config3.ConfigPayload
import app.config3.ConfigResult
import app.config3.ConfigSettings
import app.config3.DefaultServers
import app.config3.DefaultSettings
import app.config3.MeasurementConfig
import app.config3.ServerItem
import model.SpeedTestNetworkInfo
import org.json.JSONException
import org.json.JSONObject
import app.sync.AppStatusDefaults
import app.sync.DataUsageLimits

/**
 * Holds two collaborators whose types depend on the constructor used;
 * each operation expects the pair built by its matching constructor.
 */
class ConfigCodec {
    /**
     * Holds the measurement config mapper, the test server mapper or the byte buffer, depending on
     * the constructor.
     */
    val first: Any
    /**
     * Holds the scheduler mapper, the crash reporter or a DataOutputStream that writes into the
     * buffer in first.
     */
    val second: Any

    /**
     * This pairing is the one parseConfig casts to.
     */
    constructor(
        measurementConfigMapper: MeasurementConfigMapper,
        taskSchedulerConfigMapper: TaskSchedulerConfigMapper
    ) {
        first = measurementConfigMapper
        second = taskSchedulerConfigMapper
    }

    /**
     * This pairing is the one toJson and fromJson cast to, and the reporter receives the
     * JSONExceptions those methods swallow.
     */
    constructor(testServerItemMapper: TestServerItemMapper, crashReporter: CrashReporter) {
        first = testServerItemMapper
        second = crashReporter
    }

    constructor() {
        // The 512-byte size is only the starting capacity, and the buffer grows for larger
        // records.
        val buffer = ByteArrayOutputStream(512)
        first = buffer
        // The stream writes into the same buffer held in first, so encode writes through second
        // and then reads the result from first.
        second = DataOutputStream(buffer)
    }

    /**
     * Serializes an [EventRecord] into bytes; strings are written null-terminated.
     */
    fun encode(entry: EventRecord): ByteArray {
        val buffer = first as ByteArrayOutputStream
        // Clears the previous record's bytes but keeps the capacity; without this, each call would
        // return every earlier record as well.
        buffer.reset()
        try {
            val outputStream = second as DataOutputStream
            // writeBytes keeps only the low eight bits of each char, so characters above 255 are
            // not preserved.
            outputStream.writeBytes(entry.key)
            outputStream.writeByte(0)
            // A null value is written as an empty string, so null and "" give identical bytes.
            outputStream.writeBytes(entry.value ?: "")
            outputStream.writeByte(0)
            // Each long is written as 8 big-endian bytes. For key "ab" and a null value, the
            // layout is a, b, 0, 0, then 16 bytes, so the output is 20 bytes plus the payload
            // length.
            outputStream.writeLong(entry.timestamp)
            outputStream.writeLong(entry.id)
            // The payload has no length prefix and runs to the end of the array.
            outputStream.write(entry.payload)
            outputStream.flush()
            // toByteArray returns a copy, so a later encode does not alter bytes already returned.
            return buffer.toByteArray()
        } catch (e: IOException) {
            // Wrapped so that callers do not have to handle a checked exception.
            throw RuntimeException(e)
        }
    }

    /**
     * Converts a [SpeedTestNetworkInfo] into its JSON representation.
     */
    fun toJson(input: SpeedTestNetworkInfo): JSONObject {
        // On any JSONException, an empty object is returned instead of a partly filled one.
        return try {
            val serverMapper = first as TestServerItemMapper
            JSONObject().apply {
                // These keys are the same ones fromJson reads, so output from this method can be
                // read back by it.
                put("server_selection_latency_threshold", input.latencyThreshold)
                put("server_selection_latency_threshold_2g", input.latencyThreshold2g)
                put("server_selection_latency_threshold_2gp", input.latencyThreshold2gp)
                put("server_selection_latency_threshold_3g", input.latencyThreshold3g)
                put("server_selection_latency_threshold_3gp", input.latencyThreshold3gp)
                put("server_selection_latency_threshold_4g", input.latencyThreshold4g)
                put("server_selection_method", input.selectionMethod)
                put("download_servers", serverMapper.toJsonArray(input.downloadServers))
                put("upload_servers", serverMapper.toJsonArray(input.uploadServers))
                put("latency_servers", serverMapper.toJsonArray(input.latencyServers))
            }
        } catch (e: JSONException) {
            (second as CrashReporter).report(e)
            JSONObject()
        }
    }

    /**
     * Parses a JSON string into a ConfigResult.
     *
     * @param input The raw JSON string to parse
     * @return ConfigResult.Success with the parsed ConfigPayload,
     *         or ConfigResult.Failure if parsing fails
     */
    fun parseConfig(input: String): ConfigResult {
        // Whitespace-only or empty input fails here without being handed to the JSON parser.
        if (input.isBlank()) {
            return ConfigResult.Failure(
                IllegalArgumentException("Cannot construct config from blank string")
            )
        }

        return try {
            val root = JSONObject(input)
            // getJSONObject throws when "content" or "config" is missing, and the catch below
            // turns that into a Failure.
            val contentObject = root.getJSONObject("content")
            val configObject = contentObject.getJSONObject("config")

            // Defaults
            val configDefaults = MeasurementConfig.Defaults.createDefault()
            // These defaults are rebuilt on every call and handed only to the scheduler mapper.
            val settings = DefaultSettings(0)
            val servers: List<ServerItem> = DefaultServers.items
            val schedulerDefaults = ConfigSettings(settings, servers, true)

            // Parse config components
            val measurementConfig = (first as MeasurementConfigMapper).parse(
                configObject,
                configDefaults,
                true
            )

            // This step takes the measurementConfig parsed just above, so measurement parsing must
            // run first.
            val taskScheduler = (second as TaskSchedulerConfigMapper).parse(
                configObject,
                schedulerDefaults,
                measurementConfig,
                DataUsageLimits(0L, 0L, AppStatusDefaults.defaultMode)
            )

            // Parse metadata
            val lastModifiedAt = contentObject.getString("lastModifiedAt")
            // getInt and getString throw when a key is missing, giving a Failure, whereas
            // optString for cohort_id yields an empty string.
            val metaId = contentObject.getInt("metaId")
            val configId = contentObject.getInt("config_id")
            val configHash = contentObject.getString("config_hash")
            val cohortId = contentObject.optString("cohort_id")

            // The raw input string is stored in the payload. The endpoint is empty when either the
            // "api" object or its key is absent.
            ConfigResult.Success(
                ConfigPayload(
                    lastModifiedAt,
                    metaId,
                    configId,
                    configHash,
                    cohortId,
                    measurementConfig,
                    taskScheduler,
                    input,
                    ApiConfig(configObject.optJSONObject("api")?.optString("public_ip_endpoint").orEmpty())
                )
            )
        } catch (e: Exception) {
            // Mapper errors are also caught here, so this method reports every failure through its
            // result and never throws.
            ConfigResult.Failure(e)
        }
    }

    /**
     * Reads a [SpeedTestNetworkInfo] from JSON, taking missing values from [fallbackConfig].
     * Returns [fallbackConfig] when the input is null or cannot be parsed.
     */
    fun fromJson(input: JSONObject?, fallbackConfig: SpeedTestNetworkInfo): SpeedTestNetworkInfo {
        // A null input returns the fallback object itself.
        if (input == null) {
            return fallbackConfig
        }
        return try {
            // optInt falls back when the key is absent or the value can't be read as a number; a
            // numeric string such as "120" yields 120.
            val latencyThreshold = input.optInt("server_selection_latency_threshold", fallbackConfig.latencyThreshold)
            val latencyThreshold2g = input.optInt("server_selection_latency_threshold_2g", fallbackConfig.latencyThreshold2g)
            val latencyThreshold2gp = input.optInt("server_selection_latency_threshold_2gp", fallbackConfig.latencyThreshold2gp)
            val latencyThreshold3g = input.optInt("server_selection_latency_threshold_3g", fallbackConfig.latencyThreshold3g)
            val latencyThreshold3gp = input.optInt("server_selection_latency_threshold_3gp", fallbackConfig.latencyThreshold3gp)
            val latencyThreshold4g = input.optInt("server_selection_latency_threshold_4g", fallbackConfig.latencyThreshold4g)
            // A present value that is not a string is returned in its string form rather than
            // falling back.
            val selectionMethod = input.optString("server_selection_method", fallbackConfig.selectionMethod)
            // When the key exists but does not hold an array, getJSONArray throws, so the whole
            // result becomes the fallback.
            val downloadServers = if (input.has("download_servers")) {
                (first as TestServerItemMapper).fromJsonArray(input.getJSONArray("download_servers"))
            } else {
                fallbackConfig.downloadServers
            }
            val uploadServers = if (input.has("upload_servers")) {
                (first as TestServerItemMapper).fromJsonArray(input.getJSONArray("upload_servers"))
            } else {
                fallbackConfig.uploadServers
            }
            val latencyServers = if (input.has("latency_servers")) {
                (first as TestServerItemMapper).fromJsonArray(input.getJSONArray("latency_servers"))
            } else {
                fallbackConfig.latencyServers
            }
            SpeedTestNetworkInfo(
                latencyThreshold,
                latencyThreshold2g,
                latencyThreshold2gp,
                latencyThreshold3g,
                latencyThreshold3gp,
                latencyThreshold4g,
                selectionMethod,
                downloadServers,
                uploadServers,
                latencyServers
            )
        } catch (e: JSONException) {
            (second as CrashReporter).report(e)
            // Values already read are discarded, and the fallback is returned whole rather than
            // merged.
            fallbackConfig
        }
    }
}
