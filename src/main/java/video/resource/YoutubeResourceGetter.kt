package video.resource

import app.exoplayer.StreamType
import app.listeners.NetworkProvider
import app.listeners.ResultCallback
import app.network.detect.ConnectivityProbe
import app.telemetry.AppUtilsMapper
import java.net.URLDecoder
import org.json.JSONObject
import video.measurement.ResourceGetter
import video.measurement.ValueHolder

/**
 * Loads the page the platform's URL format gives for the resource (a video info answer whose
 * player_response, or the answer itself, is the player response) and takes the stream of the
 * asked quality from it. Null when the page cannot be had or names no stream.
 */
class YoutubeResourceGetter(
    private val probe: ConnectivityProbe,
    private val settings: NetworkProvider,
    private val quality: String,
    private val extras: StreamType,
    private val urlMapper: AppUtilsMapper,
    private val extraSettings: ResultCallback
) : ResourceGetter {
    override fun getResource(resource: String, format: String): ValueHolder? = try {
        val page = settings.load(String.format(format, resource))
        val response = if (page.trimStart().startsWith("{")) page else page.split('&')
            .firstOrNull { it.startsWith("player_response=") }
            ?.let { URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        response?.let { streamUrl(JSONObject(it), quality) }?.let { ValueHolder(urlMapper.map(it)) }
    } catch (e: Exception) {
        null
    }

    companion object {
        /** LIVE takes the HLS manifest, ADAPTIVE the DASH manifest, any other quality the format of that quality (else the first). */
        fun streamUrl(playerResponse: JSONObject, quality: String): String? {
            val streamingData = playerResponse.optJSONObject("streamingData") ?: return null
            val url = when {
                quality.contains("LIVE") -> streamingData.optString("hlsManifestUrl")
                quality.contains("ADAPTIVE") -> streamingData.optString("dashManifestUrl")
                else -> streamingData.optJSONArray("formats")?.let { formats ->
                    val all = (0 until formats.length()).map { formats.getJSONObject(it) }
                    (all.firstOrNull { quality.equals(it.optString("quality"), true) || quality.equals(it.optString("qualityLabel"), true) }
                        ?: all.firstOrNull())?.optString("url")
                }
            }
            return url?.takeIf { it.isNotEmpty() }
        }
    }
}
