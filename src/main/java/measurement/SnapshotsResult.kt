package measurement

import job.JobResult

/** The device's state as a job recorded it: one snapshot for each connection it saw. */
data class SnapshotsResult(
    override val taskId: Long,
    override val id: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val snapshots: List<Snapshot>
) : JobResult() {
    data class Snapshot(val deviceId: Int, val connection: Connection?, val cell: Cell?, val wifi: Wifi?, val location: Location?)
    data class Connection(val isActive: Boolean)
    data class Cell(val cellId: Int, val label: String?)
    data class Wifi(val ipAddress: Int?, val bssid: String?)
    data class Location(val latitude: Double?, val longitude: Double?)
}
