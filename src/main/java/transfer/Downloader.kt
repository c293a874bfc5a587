/*
 * Fetches a URL with headers and retries, reporting progress and a DownloadResult to the listener.
 */
package transfer

interface Downloader {

    interface DownloadListener {
        fun onResult(result: DownloadResult)
        fun onProgress(progress: Int)
    }

    fun setListener(listener: DownloadListener?)

    fun download(url: String, headers: HashMap<String, String>, retry: Int)
}
