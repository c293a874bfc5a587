/*
 * A job result for one scanned access point: BSSID, SSID, signal level, frequency and
 * capabilities, with the app, SDK and config versions it was made under. The connection fields,
 * channel width, Wi-Fi standard, information elements and scan location are nullable and may be
 * absent.
 */
package q9

import job.JobResult

data class WifiScanResult(
    override val taskId: Long,
    override val id: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val appVersion: String,
    val sdkVersionCode: String,
    val dbVersionCode: Int,
    val androidReleaseName: String,
    val androidSdk: Int,
    val clientVersionCode: Long,
    val cohortId: String,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val connectionId: String?,
    val connectionStartTime: Long?,
    val bssid: String,
    val ssid: String,
    val rssi: Int,
    val frequency: Int,
    val capabilities: String,
    val channelWidth: Int?,
    val wifiStandard: Int?,
    val informationElements: String?,
    val scanLocation: LocationInfo?
) : JobResult()
