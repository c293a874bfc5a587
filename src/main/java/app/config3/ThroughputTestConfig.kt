/*
 * Holds the lists of download and upload entries for the throughput test.
 */
package app.config3

data class ThroughputTestConfig(
    val downloadConfigs: ArrayList<DownloadTestEntry>,
    val uploadConfigs: ArrayList<UploadTestEntry>
)
