/*
 * Converts lists of test servers to and from JSON arrays of latitude, longitude and server
 * objects. In both directions a JSONException is reported to the crash reporter held in delegate,
 * and an empty result is returned instead of throwing.
 */
package app.telemetry

import app.config3.ServerResponseTestServer
import app.crash.CrashReporter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ServerListSerializer {
    /**
     * The field is typed as Any, and both methods cast it to CrashReporter when reporting.
     */
    @JvmField
    val delegate: Any

    constructor(crashReporter: CrashReporter) : super() {
        delegate = crashReporter
    }

    fun toJsonArray(input: ArrayList<ServerResponseTestServer>): JSONArray {
        return try {
            val outputJsonArray = JSONArray()

            input.forEach {
                val json = JSONObject()
                json.put("latitude", it.latitude)
                json.put("longitude", it.longitude)
                json.put("server", it.server)
                outputJsonArray.put(json)
            }
            outputJsonArray
        } catch (e: JSONException) {
            (delegate as CrashReporter).report(e)
            JSONArray()
        }
    }

    fun fromJsonArray(input: JSONArray): ArrayList<ServerResponseTestServer> {
        return try {
            val output = ArrayList<ServerResponseTestServer>()
            val length = input.length()
            var position = 0
            // The loop runs only for a non-empty array and stops once key reaches length. For
            // example, with length 3 it reads positions 0, 1 and 2, then breaks.
            while (length > 0) {
                val key = position + 1
                // A non-object element, or a missing or mistyped field, throws here, and the whole
                // list is then discarded.
                val obj = input.getJSONObject(position)
                output.add(
                    ServerResponseTestServer(
                        obj.getDouble("latitude"),
                        obj.getDouble("longitude"),
                        obj.getString("server")
                    )
                )
                if (key >= length) {
                    break
                } else {
                    position = key
                }
            }
            output
        } catch (e: JSONException) {
            (delegate as CrashReporter).report(e)
            ArrayList()
        }
    }
}
