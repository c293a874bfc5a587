/*
 * Downloads a URL with a GET request and reports NotModified, Success with the body bytes, Failed
 * or Error to an optional listener. download tags the calling thread for traffic stats, opens the
 * connection, reads the body in 1024-byte chunks with progress callbacks, and untags the thread in
 * finally. Transient socket, timeout, SSL and connect errors are retried by recursion.
 */
package transfer

import transfer.DownloadResult
import transfer.Downloader
import transfer.Downloader.DownloadListener
import transfer.TrafficStatTagger
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException

class HttpDownloader(
    private val trafficStatTagger: TrafficStatTagger
) : Downloader {

    /**
     * With null, download still runs but reports nothing.
     */
    private var listener: DownloadListener? = null

    override fun setListener(listener: DownloadListener?) {
        this.listener = listener
    }

    override fun download(url: String, headers: HashMap<String, String>, retry: Int) {
        try {
            val currentThread = Thread.currentThread()
            trafficStatTagger.tag(currentThread)
            val connection = openConnection(url, headers)

            // A 304 response has no body, so reading is skipped.
            if (connection.responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                listener?.onResult(DownloadResult.NotModified)
            } else {
                val response = readResponse(connection)
                listener?.onResult(DownloadResult.Success(response.toByteArray()))
            }
        } catch (error: Exception) {
            // NoRouteToHostException is a SocketException subclass, so it is excluded here and
            // falls into the non-retried branch below.
            if (
                (error is SocketException && error !is NoRouteToHostException) ||
                error is SocketTimeoutException ||
                error is SSLException ||
                error is ConnectException
            ) {
                // Starting from retry 0 this gives four attempts before Failed; each nested call
                // tags and untags the thread in its own finally.
                if (retry == 3) {
                    listener?.onResult(DownloadResult.Failed)
                } else {
                    download(url, headers, retry + 1)
                }
            } else if (
                error is UnknownHostException ||
                error is NoRouteToHostException
            ) {
                listener?.onResult(DownloadResult.Failed)
            } else {
                listener?.onResult(DownloadResult.Error(error))
            }
        } finally {
            val currentThread = Thread.currentThread()
            trafficStatTagger.untag(currentThread)
        }
    }

    private fun openConnection(
        url: String,
        headers: HashMap<String, String>
    ) = run {
        val connection = URL(url).openConnection()
        // Both branches give an HttpURLConnection; a URL with another scheme fails the cast, and
        // the ClassCastException is reported as Error.
        val httpConnection = when(url.startsWith("https")) {
            true -> connection as HttpsURLConnection
            else -> connection as HttpURLConnection
        }
        httpConnection.apply {
            requestMethod = "GET"
            connectTimeout = 60000 // 1 minute
            readTimeout = 60000 // 1 minute
            headers.entries.forEach { header ->
                setRequestProperty(header.key, header.value)
            }
            connect()
        }
    }

    private fun readResponse(connection: HttpURLConnection) =
        run {
            val outputStream = ByteArrayOutputStream()
            val inputStream = connection.inputStream
            // use closes the input stream even if a read throws; disconnect below runs only after
            // a full read.
            BufferedInputStream(inputStream).use { input ->
                val available = input.available()
                val buffer = ByteArray(1024)
                do {
                    val size = input.read(buffer)

                    if (size > 0) {
                        outputStream.write(buffer, 0, size)
                    }
                    // Reports the cumulative byte count, once more after the final -1 read, so the
                    // last callback equals the body size.
                    listener?.onProgress(outputStream.size())
                } while (size != -1)
            }
            connection.disconnect()
            outputStream
        }
}
