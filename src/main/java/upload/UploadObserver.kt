/*
 * Gets an upload's written and total byte counts, and how it ended.
 */
package upload

import transfer.DownloadResult

interface UploadObserver {
    fun onProgress(written: Int, total: Int)
    fun onResult(result: DownloadResult)
}
