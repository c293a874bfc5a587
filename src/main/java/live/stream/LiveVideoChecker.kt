/*
 * Decides whether a stream URL still counts as live video. It first opens an HTTP connection
 * (tagged for traffic stats) to read the status code and headers. It returns false unless the
 * content type is a DASH manifest and the response is not a redirect. It then asks the shared
 * downloader for the body and waits up to two seconds for the listener to give its verdict.
 */
package live.stream

import app.common.LocationCallbackHelper
import java.net.HttpURLConnection
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import network.HttpResponse
import transfer.DownloadResult
import transfer.Downloader
import transfer.TrafficStatTagger

class LiveVideoChecker(val downloader: Downloader, val connectionDetailsFetcher: LocationCallbackHelper) : LiveStreamCheck {

    override fun isLiveVideo(url: String): Boolean {

        // Starts true and only the download listener can set it false, so a download that never
        // reports back leaves the video counted as live.
        var isItLiveVideo = true

        var urlConnection: HttpURLConnection? = null
        // Any failure while connecting becomes HttpResponse(null, null), whose missing headers
        // give "Unknown" and so fail the content-type check below.
        val httpResponse: HttpResponse = try {
            (connectionDetailsFetcher.target as TrafficStatTagger).tag(Thread.currentThread())
            urlConnection = LocationCallbackHelper.openHttpConnection(url)
            HttpResponse(urlConnection.responseCode, urlConnection.headerFields)
        } catch (ex: Exception) {
            HttpResponse(null, null)
        } finally {
            urlConnection?.disconnect()
            (connectionDetailsFetcher.target as TrafficStatTagger).untag(Thread.currentThread())
        }

        //check header content type
        val headerContentType = httpResponse.headers?.get("content-type")?.get(0) ?: "Unknown"
        if (headerContentType == "application/dash+xml") {

        } else {
            "Facebook live video wrong response content type: $headerContentType"
            return false
        }

        //check header response code
        val respCode = httpResponse.statusCode
        // For example, 301, 302 or 303 each return false here, even though the content type
        // already matched.
        if (respCode == HttpURLConnection.HTTP_MOVED_TEMP || respCode == HttpURLConnection.HTTP_MOVED_PERM || respCode == HttpURLConnection.HTTP_SEE_OTHER) {
            "Facebook live video redirected with response code: $respCode"
            return false
        }

        //mpd content check for "FBWasLive" keyword
        val latch = CountDownLatch(1)

        // Every path through onResult counts the latch down exactly once: the marker string, an
        // Error or a Failed result each set false, and any other result keeps true.
        val downloadListener = object : Downloader.DownloadListener {
            override fun onResult(result: DownloadResult) {
                if (result is DownloadResult.Success) {
                    val body = result.body
                    val bodyText = String(body, Charsets.UTF_8)
                    if (bodyText.contains("FBWasLive")) {
                        isItLiveVideo = false
                        latch.countDown()
                        return
                    }
                } else if (result is DownloadResult.Error || result is DownloadResult.Failed) {
                    isItLiveVideo = false
                }
                latch.countDown()
            }

            override fun onProgress(progress: Int) {

            }
        }

        downloader.setListener(downloadListener)
        try {
            downloader.download(url, HashMap(), 0)
        } catch (ex: Exception) {

        }
        // A timeout just returns the current value; it does not cancel the download.
        latch.await(2000L, TimeUnit.MILLISECONDS)
        // Clearing the listener keeps late callbacks from reaching this call's latch and flag.
        downloader.setListener(null)
        return isItLiveVideo
    }
}
