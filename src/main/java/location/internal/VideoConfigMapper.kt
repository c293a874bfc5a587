package location.internal

import android.os.Bundle
import android.util.Log
import app.config.Item as ClientSpec
import app.config3.ConfigPayload
import app.crash.CrashReporter
import db.ConnectionRepository
import defaults.DefaultManifest
import events.EventReceiver
import logging.Logger
import logging.LoggerRegistrar
import remote.Session
import app.exoplayer.StreamType as VideoManifest

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.Locale

/**
 * One untyped delegate serves every role; each method casts it to the type its constructor stored,
 * and a mismatch throws ClassCastException.
 */
class VideoConfigMapper : SessionHolder, LoggerRegistrar, EventReceiver {

    @JvmField
    var delegate: Any? = null
    constructor()
    constructor(delegate: Any?) {
        this.delegate = delegate
    }

    constructor(deviceConnectionRepository: ConnectionRepository) {
        this.delegate = deviceConnectionRepository
    }

    constructor(crashReporter: CrashReporter) {
        this.delegate = crashReporter
    }


    @Synchronized
    override fun setSession(session: Session?) {
        // Handing back the same instance does nothing. Any other value closes the current session
        // first, if one is held.
        val current = delegate as Session?
        if (current !== session) {
            current?.close()
            delegate = session
        }
    }

    override fun setLogger(logger: Logger?) {
        delegate = logger
        Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
    }

    override fun logEvent(params: Bundle?, name: String?) {
        val logger = delegate as Logger?
        if (logger != null) {
            try {
                // Events are logged as the "$A$:" prefix followed by JSON. A JSONException drops
                // the event without logging anything.
                logger.log("\$A\$:" + eventToJson(params, name))
            } catch (ignored: JSONException) {  }
        }
    }



    fun toJsonArray(input: List<ClientSpec>): JSONArray {
        var jsonArray: JSONArray
        try {
            jsonArray = JSONArray()
            for (clientSpec in input) {
                jsonArray.put(VideoConfigMapper.toJson(clientSpec))
            }
        } catch (e: JSONException) {
            (delegate as CrashReporter).report(e)
            // A JSON error discards any partly built array and returns an empty one.
            return JSONArray()
        }
        return jsonArray
    }

    fun fromJsonArray(input: JSONArray): List<ClientSpec> {
        try {
            var clientSpecs = ArrayList<ClientSpec>()
            var length = input.length()
            // Without this check, the do-while would read index 0 of an empty array and throw.
            if (length > 0) {
                var i : Int = 0
                do {
                    clientSpecs.add(VideoConfigMapper.parseVideoConfig(input.getJSONObject(i)))
                    i++
                } while (i < length);
            }
            return clientSpecs
        } catch (e: JSONException) {
            (delegate as CrashReporter).report(e)
            // One bad element discards the whole list, not just that entry.
            return emptyList()
        }
    }

    @Synchronized
    override fun getSession (): Session? {
        return delegate as Session?
    }

    override fun clear() {}


    fun applyConfig(config: ConfigPayload) {
        "updateFeatures() called with: config = $config"
        // This runs on every applyConfig call. Enabled tracking acquires the repository and
        // disabled tracking releases it.
        if (config.measurementConfig.backgroundConfig.connectionTrackingEnabled) {
            (delegate as ConnectionRepository).acquire()
        } else {
            (delegate as ConnectionRepository).release()
        }
    }

    companion object {

        @JvmStatic
        fun parseVideoConfig(jsonObject: JSONObject): ClientSpec {
            // Only probability is optional and defaults to 0. A missing quality, resource or
            // routine throws JSONException.
            var optInt = jsonObject.optInt("probability", 0)
            var string = jsonObject.getString("quality")
            var string2 = jsonObject.getString("resource")
            var string3 = jsonObject.getString("routine")
            // Unknown or missing manifest names keep the default manifest
            var manifest: Any? = DefaultManifest.fallback
            try {
                // The name is upper-cased with the default locale before lookup, so lowercase
                // names in the JSON still match.
                manifest = enumValueOf<VideoManifest>(jsonObject.optString("manifest").uppercase(Locale.getDefault()))
            } catch (e: Exception) {
            }
            return ClientSpec(optInt, string, string2, string3, manifest as VideoManifest)
        }

        @JvmStatic
        fun toJson(spec: ClientSpec): JSONObject {
            var jsonObject = JSONObject()
            jsonObject.put("probability", spec.weight)
            jsonObject.put("quality", spec.quality)
            jsonObject.put("resource", spec.resource)
            jsonObject.put("routine", spec.platform)
            jsonObject.put("manifest", spec.extras)
            return jsonObject
        }

        @JvmStatic
        fun eventToJson(params: Bundle?, name: String?): String {
            val root = JSONObject()
            val paramsJson = JSONObject()

            // params must be non-null. Each value is put as-is, so its type decides how it
            // serializes.
            for (key in params!!.keySet()) {
                val value = params.get(key)
                paramsJson.put(key, value)
            }

            root.put("name", name)
            root.put("parameters", paramsJson)
            return root.toString()
        }
    }
}
