/*
 * Uploads a byte payload with an HTTPS POST and reports progress and outcome to an optional
 * UploadObserver as DownloadResult values. The calling thread is tagged for traffic stats during
 * the attempt and untagged in finally. Payloads under 4096 bytes are written at once, larger ones
 * in 4096-byte chunks with a flush and progress callback after each. Transient network errors are
 * retried by recursion.
 */
package transfer

import transfer.DownloadResult
import transfer.TrafficStatTagger
import transfer.Uploader
import upload.UploadObserver
import app.crash.CrashReporter
import java.io.BufferedOutputStream
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException

class HttpUploader(
    private val trafficStatTagger: TrafficStatTagger,
    private val crashReporter: CrashReporter
) : Uploader {

    /**
     * Stays null until setListener is called; uploads before then still run but report nothing.
     */
    private var listener: UploadObserver? = null

    override fun setListener(listener: UploadObserver) {
        this.listener = listener
    }

    override fun upload(
        url: String,
        payload: ByteArray,
        headers: HashMap<String, String>,
        retry: Int
    ) {
        try {
            val currentThread = Thread.currentThread()
            trafficStatTagger.tag(currentThread)
            try {
                // A non-https URL fails this cast; the ClassCastException reaches the last catch
                // branch, giving Error plus a crash report.
                val connection = URL(url).openConnection() as HttpsURLConnection
                connection.requestMethod = "POST"
                connection.connectTimeout = 60000
                connection.readTimeout = 60000
                connection.doOutput = true
                connection.doInput = true
                connection.useCaches = false
                headers.entries.forEach {
                    connection.setRequestProperty(it.key, it.value)
                }

                // Getting outputStream connects implicitly, so connection failures surface here
                // and go through the retry logic.
                BufferedOutputStream(connection.outputStream).use { bis ->

                    if (payload.size < DEFAULT_CHUNK_SIZE) {
                        bis.write(payload, 0, payload.size)
                        bis.flush()
                        listener?.onProgress(payload.size, payload.size)
                    } else {
                        var writtenLength = 0
                        while (writtenLength < payload.size) {
                            // last write (<DEFAULT_CHUNK_SIZE)
                            if (writtenLength + DEFAULT_CHUNK_SIZE > payload.size) {
                                bis.write(payload, writtenLength, payload.size - writtenLength)
                                bis.flush()
                                writtenLength = payload.size
                            } else {
                                bis.write(payload, writtenLength, DEFAULT_CHUNK_SIZE)
                                bis.flush()
                                writtenLength += DEFAULT_CHUNK_SIZE
                            }
                            listener?.onProgress(writtenLength, payload.size)
                        }
                    }
                }

                // Waits for the server's response before disconnecting.
                val responseCode = connection.responseCode

                connection.disconnect()
                // Codes of 400 and above report Failed; lower codes report Success with an empty
                // array, as the response body is never read.
                if (responseCode >= 400) {
                    listener?.onResult(DownloadResult.Failed)
                } else {
                    listener?.onResult(DownloadResult.Success(ByteArray(0)))
                }
            } catch (e: Exception) {
                // NoRouteToHostException subclasses SocketException, so it is excluded to reach
                // the non-retried Failed branch.
                if ((e is SocketException && e !is NoRouteToHostException) || e is SocketTimeoutException || e is SSLException || e is ConnectException) {
                    // From retry 0 this allows four attempts, each re-sending the whole payload.
                    if (retry == 3) {
                        listener?.onResult(DownloadResult.Failed)
                    } else {
                        upload(url, payload, headers, retry + 1)
                    }
                } else if (e is UnknownHostException || e is NoRouteToHostException) {
                    listener?.onResult(DownloadResult.Failed)
                } else if (e is IOException) {
                    listener?.onResult(DownloadResult.Error(e))
                } else {
                    listener?.onResult(DownloadResult.Error(e))
                    crashReporter.report(e, "Upload failed due to an unhandled error")
                }
            }
        } finally {
            val currentThread = Thread.currentThread()
            trafficStatTagger.untag(currentThread)
        }
    }

    companion object {
        private const val DEFAULT_CHUNK_SIZE = 4096
    }
}
