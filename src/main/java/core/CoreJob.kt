/*
 * Each run builds one DeviceSnapshot from the network, location and telephony repositories and the
 * Wi-Fi system service. TelemetryMapper turns the snapshot into a JSONObject, and the job listener
 * receives it as a single-item CoreJobResult. The base runJob is called first and finishJob last,
 * so the work sits between them.
 */
package core

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.CellInfoLte
import app.connectivity.assistant.TelemetryMapper
import app.icmp.JobType
import app.telephony.TelephonyRepository
import app.telemetry.JobIdFactory
import db.LocationRepository
import db.NetworkStateRepository
import job.Endpoint
import model.DeviceSnapshot
import model.LocationInfo
import model.LteCellInfo
import model.TelephonyInfo
import model.WifiInfo
import org.json.JSONObject

/**
 * The CORE job: records the device's state (connection, cell, Wi-Fi, location) as one snapshot in
 * its telemetry form, as [TelemetryMapper] makes it, and reports it as a [CoreJobResult].
 */
class CoreJob(
    private val context: Context,
    private val networkStateRepository: NetworkStateRepository,
    private val locationRepository: LocationRepository,
    private val telephonyRepository: TelephonyRepository,
    jobIdFactory: JobIdFactory
) : Endpoint(jobIdFactory) {

    /**
     * The enum constant's name is both the key passed to the listener and the result's jobType, so
     * the two always match.
     */
    override val jobType = JobType.CORE.name

    /**
     * Covers WifiManager.connectionInfo, which newer Android deprecates.
     */
    @Suppress("DEPRECATION")
    override fun runJob(taskId: Long, taskName: String, dataEndpoint: String, dataSendingEnabled: Boolean) {
        super.runJob(taskId, taskName, dataEndpoint, dataSendingEnabled)
        // One timestamp serves as the snapshot time, the location age reference and the result
        // time, so all three agree.
        val now = System.currentTimeMillis()
        // The registered LTE cell; none without the location permission.
        val lte = telephonyRepository.getCellInfo().filterIsInstance<CellInfoLte>().firstOrNull { it.isRegistered }?.cellIdentity
        // Null when the service is unavailable or there is no connection info; the snapshot's wifi
        // is then null.
        val wifi = context.getSystemService(WifiManager::class.java)?.connectionInfo
        val snapshot = DeviceSnapshot(
            time = now,
            androidSdk = Build.VERSION.SDK_INT,
            androidVrs = Build.VERSION.RELEASE,
            networkConnectionType = networkStateRepository.getActiveNetworkType(),
            location = locationRepository.lastLocation()?.run {
                // Age is now minus receiveTime; for example, a location received at now minus 3000
                // gives 3000. Accuracy and speed are widened to Double.
                LocationInfo(latitude, longitude, altitude, accuracy.toDouble(), now - receiveTime, isFromMockProvider, speed.toDouble(), utcTime, provider)
            },
            telephony = telephonyRepository.telephonyManager?.let {
                // TelephonyInfo is built only when a TelephonyManager exists, but the operator id
                // and name come from the repository.
                TelephonyInfo(networkId = telephonyRepository.networkOperator(), networkName = telephonyRepository.networkOperatorName())
            },
            wifi = wifi?.run { WifiInfo(bssid = bssid, freq = frequency, ssid = ssid?.removeSurrounding("\""), linkSpeed = linkSpeed, rssi = rssi, ip = ipAddress.toString()) },
            lte = lte?.let { LteCellInfo(ci = it.ci, pci = it.pci, tac = it.tac) }
        )
        // The mapper's result is cast to Map so that JSONObject's map constructor can be used.
        val item = JSONObject(TelemetryMapper(0).toMap(snapshot) as Map<*, *>)
        // With no listener nothing is delivered, but the job still finishes on the next line.
        jobListener?.onJobResult(jobType, CoreJobResult(jobId(), taskId, taskName, jobType, dataEndpoint, now, listOf(item)))
        finishJob(taskName, taskId)
    }
}
