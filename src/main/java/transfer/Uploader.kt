/*
 * Posts bytes to a URL and reports to the UploadObserver set before the upload.
 */
package transfer

import upload.UploadObserver

interface Uploader {

    fun setListener(listener: UploadObserver)

    fun upload(url: String, payload: ByteArray, headers: HashMap<String, String>, retry: Int)
}
