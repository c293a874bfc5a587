/*
 * Creates the Downloader and Uploader implementations that transfers use.
 */
package transfer

interface TransferFactory {
    fun createDownloader(): Downloader
    fun createUploader(): Uploader
}
