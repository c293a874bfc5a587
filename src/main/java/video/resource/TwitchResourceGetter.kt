package video.resource

import app.listeners.NetworkProvider
import app.listeners.ResultCallback
import app.network.detect.ConnectivityProbe
import app.telemetry.AppUtilsMapper
import video.extras.ExtraResourceUrl
import video.measurement.ResourceGetter
import video.measurement.ValueHolder

/** The YouTube getter of parser type 4: the URL mapper takes the stream's URL out by pattern. */
class TwitchResourceGetter(
    private val probe: ConnectivityProbe,
    private val settings: NetworkProvider,
    private val quality: String,
    private val extras: String,
    private val urlMapper: AppUtilsMapper,
    private val extraResourceUrl: ExtraResourceUrl,
    private val parserScript: String,
    private val extraSettings: ResultCallback
) : ResourceGetter {
    override fun getResource(resource: String, format: String): ValueHolder =
        ValueHolder(urlMapper.map(String.format(format, resource)))
}
