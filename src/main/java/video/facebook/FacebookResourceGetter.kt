/*
 * Turns a resource into a playable URL for the video test by formatting it into the given pattern
 * and wrapping the result in a ValueHolder.
 */
package video.facebook

import app.listeners.NetworkProvider
import app.listeners.ResultCallback
import app.network.detect.ConnectivityProbe
import video.measurement.ResourceGetter
import video.measurement.ValueHolder

/** Puts the resource into Facebook's video URL format. */
class FacebookResourceGetter(
    private val probe: ConnectivityProbe,
    private val settings: NetworkProvider,
    private val quality: String,
    private val extraSettings: ResultCallback
) : ResourceGetter {
    /**
     * For example, the format "id=%s" with the resource "42" gives "id=42".
     */
    override fun getResource(resource: String, format: String): ValueHolder =
        ValueHolder(String.format(format, resource))
}
