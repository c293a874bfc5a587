package transfer

/** How a download or upload ended. */
sealed class DownloadResult {
    class Success(val body: ByteArray) : DownloadResult()
    object NotModified : DownloadResult()
    object Failed : DownloadResult()
    class Error(val exception: Exception) : DownloadResult()
}
