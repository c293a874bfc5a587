package app.innertube

import app.config3.InnertubeContext
import org.json.JSONObject

/** Reads the video config's InnerTube parser settings; keys the server leaves out keep their defaults. */
class InnerTubeConfigMapper {
    fun parse(json: JSONObject?, defaults: InnertubeContext): InnertubeContext = json?.let {
        InnertubeContext(
            it.optString("url", defaults.url),
            it.optString("key", defaults.key),
            it.optString("client_name", defaults.clientName),
            it.optString("client_version", defaults.clientVersion),
            it.optString("user_agent", defaults.userAgent)
        )
    } ?: defaults
}
