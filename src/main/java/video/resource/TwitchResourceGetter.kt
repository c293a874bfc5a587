package video.resource

import app.exoplayer.StreamType
import app.listeners.NetworkProvider
import app.listeners.ResultCallback
import app.network.detect.ConnectivityProbe
import app.telemetry.AppUtilsMapper
import org.json.JSONObject
import video.extras.ExtraResourceUrl
import video.measurement.ResourceGetter
import video.measurement.ValueHolder

/**
 * The YouTube getter of parser type 4: loads the video's page and the URL mapper takes the player
 * response out of it by pattern; the stream of the asked quality comes from that. Null when the
 * page cannot be had or names no stream.
 */
class TwitchResourceGetter(
    private val probe: ConnectivityProbe,
    private val settings: NetworkProvider,
    private val quality: String,
    private val extras: StreamType,
    private val urlMapper: AppUtilsMapper,
    private val extraResourceUrl: ExtraResourceUrl,
    private val parserScript: String,
    private val extraSettings: ResultCallback
) : ResourceGetter {
    override fun getResource(resource: String, format: String): ValueHolder? = try {
        val page = settings.load(String.format(format, resource))
        YoutubeResourceGetter.streamUrl(JSONObject(urlMapper.map(page)), quality)?.let { ValueHolder(it) }
    } catch (e: Exception) {
        null
    }
}
