package video.resource

import app.listeners.NetworkProvider
import app.listeners.ResultCallback
import app.network.detect.ConnectivityProbe
import app.telemetry.AppUtilsMapper
import video.measurement.ResourceGetter
import video.measurement.ValueHolder

/** Puts the resource into the platform's URL format and maps it to the URL the player plays. */
class YoutubeResourceGetter(
    private val probe: ConnectivityProbe,
    private val settings: NetworkProvider,
    private val quality: String,
    private val extras: String,
    private val urlMapper: AppUtilsMapper,
    private val extraSettings: ResultCallback
) : ResourceGetter {
    override fun getResource(resource: String, format: String): ValueHolder =
        ValueHolder(urlMapper.map(String.format(format, resource)))
}
