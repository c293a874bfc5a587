package video.resource

import app.config3.InnertubeContext
import app.listeners.NetworkProvider
import app.listeners.ResultCallback
import app.network.detect.ConnectivityProbe
import app.telemetry.AppUtilsMapper
import video.measurement.ResourceGetter
import video.measurement.ValueHolder

/** The YouTube getter of parser type 5: the same URL format, with the parser's settings at hand. */
class NetflixResourceGetter(
    private val probe: ConnectivityProbe,
    private val settings: NetworkProvider,
    private val quality: String,
    private val extras: String,
    private val urlMapper: AppUtilsMapper,
    private val parserSettings: InnertubeContext,
    private val extraSettings: ResultCallback
) : ResourceGetter {
    override fun getResource(resource: String, format: String): ValueHolder =
        ValueHolder(urlMapper.map(String.format(format, resource)))
}
