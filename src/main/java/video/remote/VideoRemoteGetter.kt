package video.remote

import android.net.Uri
import app.common.LocationCallbackHelper
import app.config3.ApiSecret
import app.listeners.NetworkProvider
import app.listeners.ResultCallback
import app.network.detect.ConnectivityProbe
import app.telemetry.AppUtilsMapper
import live.stream.LiveStreamCheck
import org.json.JSONObject
import remote.RemoteResourceGetter
import video.measurement.ValueHolder

/**
 * Asks the remote URL resolver (the config's remote URL endpoint) which URL plays the resource
 * in the asked quality; the answer is JSON with the URL under "url". Null when it gives none.
 */
class VideoRemoteGetter(
    private val probe: ConnectivityProbe,
    private val settings: NetworkProvider,
    private val urlMapper: AppUtilsMapper,
    private val platformInfo: VideoPlatformInfo,
    private val remoteUrl: String,
    private val liveStreamCheck: LiveStreamCheck?,
    private val hostProvider: ApiSecret?,
    private val extraSettings: ResultCallback
) : RemoteResourceGetter {

    override fun getResource(resource: String, format: String): ValueHolder? {
        val query = Uri.parse(remoteUrl).buildUpon()
            .appendQueryParameter("platform", platformInfo.platform)
            .appendQueryParameter("quality", platformInfo.quality)
            .appendQueryParameter("resource", String.format(format, resource))
            .build().toString()
        return try {
            val connection = LocationCallbackHelper.openHttpConnection(query)
            try {
                val url = JSONObject(connection.inputStream.bufferedReader().readText()).optString("url")
                if (url.isEmpty()) null else ValueHolder(urlMapper.map(url))
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            // An unreachable resolver gives no URL, as an empty answer does.
            null
        }
    }
}
