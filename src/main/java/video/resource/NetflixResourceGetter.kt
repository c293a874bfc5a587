package video.resource

import app.config3.InnertubeContext
import app.exoplayer.StreamType
import app.listeners.NetworkProvider
import app.listeners.ResultCallback
import app.network.detect.ConnectivityProbe
import app.telemetry.AppUtilsMapper
import org.json.JSONObject
import video.measurement.ResourceGetter
import video.measurement.ValueHolder

/**
 * The YouTube getter of parser type 5: asks the InnerTube player API of the parser settings for the
 * resource as their client, and takes the stream of the asked quality from the player response.
 * Null when the API cannot be had or names no stream.
 */
class NetflixResourceGetter(
    private val probe: ConnectivityProbe,
    private val settings: NetworkProvider,
    private val quality: String,
    private val extras: StreamType,
    private val urlMapper: AppUtilsMapper,
    private val parserSettings: InnertubeContext,
    private val extraSettings: ResultCallback
) : ResourceGetter {
    override fun getResource(resource: String, format: String): ValueHolder? = try {
        val client = JSONObject().put("clientName", parserSettings.clientName).put("clientVersion", parserSettings.clientVersion)
        val request = JSONObject().put("videoId", resource).put("context", JSONObject().put("client", client))
        val url = if (parserSettings.key.isEmpty()) parserSettings.url else "${parserSettings.url}?key=${parserSettings.key}"
        val response = JSONObject(settings.post(url, request.toString(), parserSettings.userAgent))
        YoutubeResourceGetter.streamUrl(response, quality)?.let { ValueHolder(urlMapper.map(it)) }
    } catch (e: Exception) {
        null
    }
}
