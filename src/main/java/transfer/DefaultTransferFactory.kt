/*
 * Creates a new downloader or uploader on each call, giving both the shared traffic stat tagger so
 * their threads get tagged; only the uploader also receives the crash reporter for unexpected
 * failures.
 */
package transfer

import app.crash.CrashReporter
import transfer.TrafficStatTagger
import transfer.TransferFactory

/**
 * Default [TransferFactory] implementation based on [HttpDownloader]
 * and [HttpUploader].
 */
class DefaultTransferFactory(
    private val trafficStatTagger: TrafficStatTagger,

    private val crashReporter: CrashReporter
) : TransferFactory {
    override fun createDownloader(): HttpDownloader {
        return HttpDownloader(
            trafficStatTagger = trafficStatTagger
        )
    }

    override fun createUploader() =
        HttpUploader(
            trafficStatTagger = trafficStatTagger,
            crashReporter = crashReporter
        )
}
