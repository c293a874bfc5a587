/*
 * Combines scalar fields with one nested info object per subsystem. The scalars are time, version
 * codes, report config ids and connection type; the subsystems include radio cells, Wi-Fi,
 * battery, location and storage. Every property is nullable and defaults to null, so a partial
 * capture still builds and copy() can fill in parts later. The trailing getters return existing
 * properties under second names and store nothing of their own.
 */
package model

/** One row of device telemetry, as ReportMapper(0) flattens it. */
data class DeviceSnapshot(
    val id: Long? = null,
    val time: Long? = null,
    val name: String? = null,
    val androidSdk: Int? = null,
    val androidVrs: String? = null,
    val appVrsCode: Int? = null,
    val dcVrsCode: Int? = null,
    val dbVrsCode: Int? = null,
    val reportConfigRevision: Int? = null,
    val reportConfigId: Int? = null,
    val configHash: String? = null,
    val cohortId: String? = null,
    val networkConnectionType: Int? = null,
    val cellsInfo: String? = null,
    val networkSettings: NetworkSettingsInfo? = null,
    val serviceState: ServiceStateInfo? = null,
    val permissions: PermissionInfo? = null,
    val location: LocationInfo? = null,
    val locationSettings: LocationSettingsInfo? = null,
    val subscription: SubscriptionInfo? = null,
    val telephony: TelephonyInfo? = null,
    val appStandby: AppStandbyInfo? = null,
    val experimental: String? = null,
    val wifi: WifiInfo? = null,
    val dhcp: DhcpInfo? = null,
    val networkCapabilities: NetworkCapabilitiesInfo? = null,
    val battery: BatteryInfo? = null,
    val gsm: GsmCellInfo? = null,
    val lte: LteCellInfo? = null,
    val cdma: CdmaCellInfo? = null,
    val wcdma: WcdmaCellInfo? = null,
    val sim: SimInfo? = null,
    val lteSignal: LteSignalInfo? = null,
    val screen: ScreenState? = null,
    val esim: EsimInfo? = null,
    val signalStrength: SignalStrengthInfo? = null,
    val display: DisplayInfo? = null,
    val publicIp: PublicIpInfo? = null,
    val dataTraffic: DataTrafficInfo? = null,
    val physicalChannel: PhysicalChannelInfo? = null,
    val elapsedRealtime: Long? = null,
    val audioMode: Int? = null,
    val connection: ConnectionInfo? = null,
    val storage: DeviceStorageInfo? = null,
    val light: LightSensorInfo? = null
) {
    // The names the connectivity assistant's TelemetryMapper reads.
    val appVrs get() = appVrsCode
    // Returns dcVrsCode unchanged.
    val dcVrs get() = dcVrsCode
    // Returns dbVrsCode unchanged.
    val dbVrs get() = dbVrsCode
    // Differs from elapsedRealtime only in the capital T and returns the same value.
    val elapsedRealTime get() = elapsedRealtime
    // Returns the nested ScreenState object, which itself may be null.
    val screenState get() = screen
}
