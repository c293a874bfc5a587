/*
 * Flattens one of two record types into a string-keyed HashMap: a DeviceSnapshot when the mapper
 * is built with kind 0, or a ThroughputResponse for any other kind. For a snapshot,
 * deviceSnapshotToMap first writes the top-level fields. It then reads each nested section into a
 * local and writes its keys, and passes the remaining sections to public helper methods that add
 * their keys to the same map. Boolean fields become 1 or 0, and a null Boolean stays null, so no
 * flag is stored as true or false. The mapper keeps no state besides kind, so one instance can map
 * any number of inputs.
 */
package app.connectivity.assistant

import model.AppStandbyInfo
import model.BatteryInfo
import model.CdmaCellInfo
import model.ConnectionInfo
import model.DataTrafficInfo
import model.DeviceSnapshot
import model.DeviceStorageInfo
import model.DhcpInfo
import model.DisplayInfo
import model.EsimInfo
import model.GsmCellInfo
import model.LightSensorInfo
import model.LocationInfo
import model.LocationSettingsInfo as LocationSettings
import model.LteCellInfo
import model.LteSignalInfo
import model.NetworkCapabilitiesInfo as NetworkCapabilities2
import model.NetworkSettingsInfo as NetworkSettings
import model.PermissionInfo
import model.PhysicalChannelInfo
import model.PublicIpInfo
import model.ScreenState
import model.ServiceStateInfo
import model.SignalStrengthInfo
import model.SimInfo
import model.SubscriptionInfo as SubscriptionInfo2
import model.TelephonyInfo
import results.ThroughputResponse
import model.WcdmaCellInfo
import model.WifiInfo
import app.result.Mapper
import app.util2.AppUtils.Companion.putIfNotNull

// kind 0 maps a device snapshot, any other value maps a throughput server response
class TelemetryMapper(val kind: Int): Mapper<Any?, Any> {
    /**
     * Dispatches on kind alone, never on the runtime type of input. With kind 0, a
     * ThroughputResponse or a null input fails the cast to DeviceSnapshot. With any other kind, a
     * DeviceSnapshot fails the cast inside throughputResponseToMap. The caller receives the
     * HashMap built by the chosen method.
     */
    override fun toMap(input: Any?): Any {
        return when (kind) {
            0 -> deviceSnapshotToMap(input as DeviceSnapshot)
            else -> throughputResponseToMap(input)
        }
    }

    /**
     * Builds a fresh map on every call, so no keys carry over from one snapshot to the next. Keys
     * set by plain assignment (identity, time, version and config fields) are present even when
     * their value is null. All section fields go through putIfNotNull instead. Because the result
     * is a HashMap, the order of writes sets no iteration order; it only matters where a key is
     * written twice, and then the later write wins.
     */
    private fun deviceSnapshotToMap(snapshot: DeviceSnapshot): HashMap<String, Any?> {
        val map = hashMapOf<String, Any?>()
        map["_id"] = snapshot.id
        map["TIME"] = snapshot.time
        map["NAME"] = snapshot.name
        map["ANDROID_SDK"] = snapshot.androidSdk
        putIfNotNull(map, "ANDROID_VRS", snapshot.androidVrs)
        map["APP_VRS_CODE"] = snapshot.appVrs
        // CLIENT_VRS_CODE carries the same appVrs value as APP_VRS_CODE, so the two keys always
        // hold equal values.
        map["CLIENT_VRS_CODE"] = snapshot.appVrs
        map["APP_VRS_CODE"] = snapshot.appVrs
        map["DC_VRS_CODE"] = snapshot.dcVrs
        map["DB_VRS_CODE"] = snapshot.dbVrs
        map["REPORT_CONFIG_REVISION"] = snapshot.reportConfigRevision
        map["REPORT_CONFIG_ID"] = snapshot.reportConfigId
        map["CONFIG_HASH"] = snapshot.configHash
        map["COHORT_ID"] = snapshot.cohortId
        map["NETWORK_CONNECTION_TYPE"] = snapshot.networkConnectionType
        // The cells value is stored as the object it is, without flattening its contents into
        // separate keys.
        putIfNotNull(map, "CELLS_INFO", snapshot.cellsInfo)

        // Each section is read once into a nullable local. When a section is null, every safe call
        // on it yields null, so a missing section hands only nulls to putIfNotNull and never
        // throws.
        val networkSettings: NetworkSettings? = snapshot.networkSettings
        // Flags are encoded as integers: true becomes 1, false becomes 0, and a null flag stays
        // null instead of defaulting to 0, which keeps "unknown" distinct from "off". The same let
        // pattern is used for every Boolean below and in the helpers.
        putIfNotNull(map, "DATA_ENABLED", networkSettings?.dataEnabled?.let { if (it) 1 else 0 })
        putIfNotNull(map, "PREFERRED_NETWORK_MODE", networkSettings?.preferredNetworkMode)
        putIfNotNull(map, "ADAPTIVE_CONNECTIVITY_ENABLED", networkSettings?.adaptiveConnectivityEnabled?.let { if (it) 1 else 0 })
        putIfNotNull(map, "IS_AIRPLANE_MODE_ON", networkSettings?.isAirplaneModeOn?.let { if (it) 1 else 0 })
        putIfNotNull(map, "IS_TETHERING", networkSettings?.isTethering?.let { if (it) 1 else 0 })

        // Service-state keys carry the SS_ prefix. Two of them, isManual and isRoaming, and the
        // carrier aggregation flag are converted to 1 or 0. The bandwidth and registration values
        // are stored as the objects they are.
        val serviceState: ServiceStateInfo? = snapshot.serviceState
        putIfNotNull(map, "SS_IS_MANUAL", serviceState?.isManual?.let { if (it) 1 else 0 })
        putIfNotNull(map, "SS_OPERATOR_ALPHA_LNG", serviceState?.operatorAlphaLong)
        putIfNotNull(map, "SS_OPERATOR_NUM", serviceState?.operatorNum)
        putIfNotNull(map, "SS_ROAMING", serviceState?.isRoaming?.let { if (it) 1 else 0 } )
        putIfNotNull(map, "SS_STATE", serviceState?.state)
        putIfNotNull(map, "SS_IS_USING_CARRIER_AGGREGATION",  serviceState?.carrierAggregation?.let { if (it) 1 else 0 } )
        putIfNotNull(map, "SS_STRING_VALUE", serviceState?.stringValue)
        putIfNotNull(map, "SS_CELL_BANDWIDTHS", serviceState?.cellBandwidths)
        putIfNotNull(map, "SS_UPDATE_TIME", serviceState?.updateTime)
        putIfNotNull(map, "NETWORK_REGISTRATION_INFO", serviceState?.networkRegistrationInfo)

        // Permission values are passed through unconverted, unlike the Boolean flags in the other
        // sections.
        val permissions: PermissionInfo? = snapshot.permissions
        putIfNotNull(map, "PM_READ_PHONE_STATE", permissions?.readPhoneState)
        putIfNotNull(map, "PM_ACCESS_FINE_LOCATION", permissions?.accessFineLocation)
        putIfNotNull(map, "PM_ACCESS_COARSE_LOCATION", permissions?.accessCoarseLocation)
        putIfNotNull(map, "PM_ACCESS_BACKGROUND_LOCATION", permissions?.accessBackgroundLocation)

        // Location is only reported when both coordinates are known
        val location: LocationInfo? = snapshot.location
        // The first check also smart-casts location, because location?.latitude being non-null
        // implies location itself is non-null, so location.longitude needs no safe call. Example:
        // latitude 48.1 with longitude null skips the whole block, and no ALTITUDE, LOC_ACCURACY
        // or LOC_PROVIDER key is written even when those fields hold values.
        if (location?.latitude != null && location.longitude != null) {
            putIfNotNull(map, "ALTITUDE", location.altitude)
            putIfNotNull(map, "LATITUDE", location.latitude)
            putIfNotNull(map, "LONGITUDE", location.longitude)
            putIfNotNull(map, "LOC_ACCURACY", location.accuracy)
            putIfNotNull(map, "LOC_AGE", location.age)
            // The mocking flag follows the 1 or 0 encoding; the other location values are stored
            // as read.
            putIfNotNull(map, "LOC_MOCKING_ENABLED", location.mockingEnabled?.let { if (it) 1 else 0 })
            putIfNotNull(map, "LOC_SPEED", location.speed)
            putIfNotNull(map, "LOC_TIME", location.time)
            putIfNotNull(map, "LOC_PROVIDER", location.provider)
        }

        // This section is checked for null explicitly instead of with a safe call. Its only key is
        // LOC_ENABLED, which is encoded as 1 or 0.
        val locationSettings: LocationSettings? = snapshot.locationSettings
        if (locationSettings != null) {
            putIfNotNull(map, "LOC_ENABLED", locationSettings.enabled?.let { if (it) 1 else 0 } )
        }

        // Subscription keys carry the SB_ prefix. The SB_IS_ flags are converted to 1 or 0, while
        // SB_DATA_ROAMING, SB_MCCMNC_LIST and the ID fields are passed through unconverted.
        val subscription: SubscriptionInfo2? = snapshot.subscription
        putIfNotNull(map, "SB_ACTIVE_COUNT", subscription?.activeCount)
        putIfNotNull(map, "SB_CARRIER_NAME", subscription?.carrierName)
        putIfNotNull(map, "SB_DATA_ROAMING", subscription?.dataRoaming)
        putIfNotNull(map, "SB_DISPLAY_NAME", subscription?.displayName)
        putIfNotNull(map, "SB_ID", subscription?.id)
        putIfNotNull(map, "SB_IS_DATA_SIM", subscription?.isDataSim?.let { if (it) 1 else 0 })
        putIfNotNull(map, "SB_IS_DEFAULT_SIM", subscription?.isDefaultSim?.let { if (it) 1 else 0 })
        putIfNotNull(map, "SB_IS_SMS_SIM", subscription?.isSmsSim?.let { if (it) 1 else 0 })
        putIfNotNull(map, "SB_IS_VOICE_SIM", subscription?.isVoiceSim?.let { if (it) 1 else 0 })
        putIfNotNull(map, "SB_MCCMNC_LIST", subscription?.mccmncList)
        putIfNotNull(map, "SB_NETWORK_ID", subscription?.networkId)
        putIfNotNull(map, "SB_SLOT_INDEX", subscription?.slotIndex)
        putIfNotNull(map, "SB_CARD_ID", subscription?.cardId)
        putIfNotNull(map, "SB_IS_EMBEDDED", subscription?.isEmbedded?.let { if (it) 1 else 0 })
        putIfNotNull(map, "SB_ACTIVE_DATA_ID", subscription?.activeDataId)

        // Telephony keys have no prefix. NETWORK_ID and NETWORK_ID_SIM are separate keys from
        // SB_NETWORK_ID, so all three can appear in one map with different values.
        val telephony: TelephonyInfo? = snapshot.telephony
        putIfNotNull(map, "CALL_STATE", telephony?.callState)
        putIfNotNull(map, "DATA_ACTIVITY", telephony?.dataActivity)
        putIfNotNull(map, "DATA_STATE", telephony?.dataState)
        putIfNotNull(map, "IS_NETWORK_ROAMING", telephony?.isNetworkRoaming?.let { if (it) 1 else 0 })
        putIfNotNull(map, "CAPABILITY_SLICING_SUPPORTED", telephony?.capabilitySlicingSupported?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NETWORK_ID", telephony?.networkId)
        putIfNotNull(map, "NETWORK_ID_SIM", telephony?.networkIdSim)
        putIfNotNull(map, "NETWORK_NAME", telephony?.networkName)
        putIfNotNull(map, "NETWORK_NAME_SIM", telephony?.networkNameSim)
        putIfNotNull(map, "NETWORK_TYPE_INT", telephony?.networkTypeInt)
        putIfNotNull(map, "VOICE_NETWORK_TYPE_INT", telephony?.voiceNetworkTypeInt)
        putIfNotNull(map, "ACTIVE_MODEM_COUNT", telephony?.activeModemCount)
        putIfNotNull(map, "SUPPORTED_MODEM_COUNT", telephony?.supportedModemCount)
        putIfNotNull(map, "IS_DATA_CAPABLE", telephony?.isDataCapable?.let { if (it) 1 else 0 })
        putIfNotNull(map, "IS_DATA_CONNECTION_ALLOWED", telephony?.isDataConnectionAllowed?.let { if (it) 1 else 0 })
        putIfNotNull(map, "DATA_DISABLED_REASONS", telephony?.dataDisabledReasons)
        putIfNotNull(map, "EQUIVALENT_HOME_PLMNS", telephony?.equivalentHomePlmns)
        putIfNotNull(map, "IS_ACTIVE_NETWORK_METERED", telephony?.isActiveNetworkMetered?.let { if (it) 1 else 0 })
        putIfNotNull(map, "RESTRICT_BACKGROUND_STATUS", telephony?.restrictBackgroundStatus)
        putIfNotNull(map, "DNS_SERVERS", telephony?.dnsServers)

        // App standby and power flags are encoded as 1 or 0. APP_STANDBY_BUCKET is passed through
        // as read.
        val appStandby: AppStandbyInfo? = snapshot.appStandby
        putIfNotNull(map, "IS_APP_INACTIVE", appStandby?.isAppInactive?.let { if (it) 1 else 0 })
        putIfNotNull(map, "FOREGROUND_APP_PROCESS", appStandby?.foregroundAppProcess?.let { if (it) 1 else 0 })
        putIfNotNull(map, "IS_DEVICE_IDLE", appStandby?.isDeviceIdle?.let { if (it) 1 else 0 })
        putIfNotNull(map, "IS_POWER_SAVE_MODE", appStandby?.isPowerSaveMode?.let { if (it) 1 else 0 })
        putIfNotNull(map, "APP_STANDBY_BUCKET", appStandby?.appStandbyBucket)
        putIfNotNull(map, "IS_IGNORING_BATTERY_OPTIMIZATIONS", appStandby?.isIgnoringBatteryOptimizations?.let { if (it) 1 else 0 })

        // The experimental section is stored whole under one key rather than split into fields.
        putIfNotNull(map, "EXPERIMENTAL", snapshot.experimental)

        // Wi-Fi keys carry the WF_ prefix, except WIFI_ON. WF_FREQ and WF_FQ come from two
        // different fields, freq and fq, so each can be set without the other.
        val wifi: WifiInfo? = snapshot.wifi
        putIfNotNull(map, "WF_BSSID", wifi?.bssid)
        putIfNotNull(map, "WF_FREQ", wifi?.freq)
        putIfNotNull(map, "WF_SSID", wifi?.ssid)
        putIfNotNull(map, "WF_HIDDEN_SSID", wifi?.hiddenSsid?.let { if (it) 1 else 0 })
        putIfNotNull(map, "WF_LINK_SPD", wifi?.linkSpeed)
        putIfNotNull(map, "WF_RSSI", wifi?.rssi)
        putIfNotNull(map, "WF_IP", wifi?.ip)
        putIfNotNull(map, "WF_SUPPLICANT_STATE", wifi?.supplicantState)
        putIfNotNull(map, "WF_CAPABILITIES", wifi?.capabilities)
        putIfNotNull(map, "WF_CENTER_FQ_0", wifi?.centerFq0)
        putIfNotNull(map, "WF_CENTER_FQ_1", wifi?.centerFq1)
        putIfNotNull(map, "WF_CHANNEL_WD", wifi?.channelWidth)
        putIfNotNull(map, "WF_FQ", wifi?.fq)
        putIfNotNull(map, "WF_80211MC", wifi?.is80211mc?.let { if (it) 1 else 0 })
        putIfNotNull(map, "WF_PASSPOINT", wifi?.passpoint?.let { if (it) 1 else 0 })
        putIfNotNull(map, "WF_LEVEL", wifi?.level)
        putIfNotNull(map, "WF_OPERATOR_NAME", wifi?.operatorName)
        putIfNotNull(map, "WF_VENUE_NAME", wifi?.venueName)
        putIfNotNull(map, "WF_SCAN_AGE", wifi?.scanAge)
        putIfNotNull(map, "WIFI_ON", wifi?.wifiOn?.let { if (it) 1 else 0 })
        putIfNotNull(map, "WF_STANDARD", wifi?.standard)
        putIfNotNull(map, "WF_SUBSCRIPTION_ID", wifi?.subscriptionId)
        putIfNotNull(map, "WF_TX_LINK_SPEED_MBPS", wifi?.txLinkSpeedMbps)
        putIfNotNull(map, "WF_RX_LINK_SPEED_MBPS", wifi?.rxLinkSpeedMbps)
        putIfNotNull(map, "WF_PROVISIONER_CARRIER_NAME", wifi?.provisionerCarrierName)
        putIfNotNull(map, "WF_CURRENT_SECURITY_TYPE", wifi?.currentSecurityType)
        putIfNotNull(map, "WF_INFO_STRING", wifi?.infoString)
        putIfNotNull(map, "WF_OBTAINING_IP_ADDRESS_DURATION", wifi?.obtainingIpAddressDuration)
        putIfNotNull(map, "WF_AUTHENTICATION_DURATION", wifi?.authenticationDuration)

        // DHCP addresses and the lease duration are stored in the form the DhcpInfo fields hold
        // them; no conversion is applied here.
        val dhcp: DhcpInfo? = snapshot.dhcp
        putIfNotNull(map, "DHCP_DNS1", dhcp?.dns1)
        putIfNotNull(map, "DHCP_DNS2", dhcp?.dns2)
        putIfNotNull(map, "DHCP_GATEWAY", dhcp?.gateway)
        putIfNotNull(map, "DHCP_IP", dhcp?.ip)
        putIfNotNull(map, "DHCP_LEASE_DUR", dhcp?.leaseDuration)
        putIfNotNull(map, "DHCP_NETMASK", dhcp?.netmask)
        putIfNotNull(map, "DHCP_SERVER_ADDR", dhcp?.serverAddr)

        // Each capability and transport flag becomes a 1 or 0 NC_ key. The two bandwidth values
        // and the NC_CAPABILITIES value pass through as read.
        val networkCapabilities: NetworkCapabilities2? = snapshot.networkCapabilities
        putIfNotNull(map, "NC_IS_CAPTIVE_PORTAL", networkCapabilities?.captivePortal?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_CBS_AVAILABLE", networkCapabilities?.cbs?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_DUN_AVAILABLE", networkCapabilities?.dun?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_EIMS_AVAILABLE", networkCapabilities?.eims?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_FOREGROUND_APPS", networkCapabilities?.foregroundApps?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_FOTA_AVAILABLE", networkCapabilities?.fota?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_IA_AVAILABLE", networkCapabilities?.ia?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_IMS_AVAILABLE", networkCapabilities?.ims?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_INTERNET_AVAILABLE", networkCapabilities?.internet?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_MMS_AVAILABLE", networkCapabilities?.mms?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_RCS_AVAILABLE", networkCapabilities?.rcs?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_SUPL_AVAILABLE", networkCapabilities?.supl?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_WIFI_P2P_AVAILABLE", networkCapabilities?.wifiP2p?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_XCAP_AVAILABLE", networkCapabilities?.xcap?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_NOT_CONGESTED", networkCapabilities?.notCongested?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_NOT_METERED", networkCapabilities?.notMetered?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_NOT_RESTRICTED", networkCapabilities?.notRestricted?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_NOT_ROAMING", networkCapabilities?.notRoaming?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_NOT_SUSPENDED", networkCapabilities?.notSuspended?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_NOT_VPN", networkCapabilities?.notVpn?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_TRUSTED", networkCapabilities?.trusted?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_VALIDATED", networkCapabilities?.validated?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_TRANSPORT_BLUETOOTH", networkCapabilities?.transportBluetooth?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_TRANSPORT_CELLULAR", networkCapabilities?.transportCellular?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_TRANSPORT_ETHERNET", networkCapabilities?.transportEthernet?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_TRANSPORT_LOWPAN", networkCapabilities?.transportLowpan?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_TRANSPORT_VPN", networkCapabilities?.transportVpn?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_TRANSPORT_WIFI", networkCapabilities?.transportWifi?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_TRANSPORT_WIFI_AWARE", networkCapabilities?.transportWifiAware?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_UPSTREAM_BANDWIDTH_KBPS", networkCapabilities?.upstreamBandwidthKbps)
        putIfNotNull(map, "NC_DOWNSTREAM_BANDWIDTH_KBPS", networkCapabilities?.downstreamBandwidthKbps)
        putIfNotNull(map, "NC_IS_NETWORK_ENTERPRISE", networkCapabilities?.networkEnterprise?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_IS_CONNECTED_TO_HEAD_UNIT", networkCapabilities?.connectedToHeadUnit?.let { if (it) 1 else 0 })
        putIfNotNull(map, "NC_CAPABILITIES", networkCapabilities?.capabilities)

        // Battery level and scale are stored as two separate raw values; no percentage is computed
        // here. Only BT_PRESENT is converted to 1 or 0.
        val battery: BatteryInfo? = snapshot.battery
        putIfNotNull(map, "BT_LEVEL", battery?.level)
        putIfNotNull(map, "BT_SCALE", battery?.scale)
        putIfNotNull(map, "BT_HEALTH", battery?.health)
        putIfNotNull(map, "BT_PLUGGED", battery?.plugged)
        putIfNotNull(map, "BT_STATUS", battery?.status)
        putIfNotNull(map, "BT_TECH", battery?.tech)
        putIfNotNull(map, "BT_TEMP", battery?.temp)
        putIfNotNull(map, "BT_VOLT", battery?.volt)
        putIfNotNull(map, "BT_PRESENT", battery?.present?.let {  if (it) 1 else 0 })
        putIfNotNull(map, "BT_CURRENT_AVERAGE", battery?.currentAverage)
        putIfNotNull(map, "BT_CURRENT_NOW", battery?.currentNow)
        putIfNotNull(map, "BT_CHARGE_COUNTER", battery?.chargeCounter)
        putIfNotNull(map, "BT_ENERGY_COUNTER", battery?.energyCounter)

        // GSM cell identity goes under GSM_ keys, while its signal values go under CS_GSM_ keys.
        // The GSM_SIGNAL_STRENGTH key written by signalStrengthToMap is a separate key from
        // another source.
        val gsm: GsmCellInfo? = snapshot.gsm
        putIfNotNull(map, "GSM_CID", gsm?.cid)
        putIfNotNull(map, "GSM_LAC", gsm?.lac)
        putIfNotNull(map, "GSM_MCC", gsm?.mcc)
        putIfNotNull(map, "GSM_MNC", gsm?.mnc)
        putIfNotNull(map, "GSM_ARFCN", gsm?.arfcn)
        putIfNotNull(map, "GSM_BSIC", gsm?.bsic)
        putIfNotNull(map, "CS_GSM_ASU", gsm?.asu)
        putIfNotNull(map, "CS_GSM_DBM", gsm?.dbm)
        putIfNotNull(map, "CS_GSM_LEVEL", gsm?.level)

        // LTE identity goes under LTE_ keys and signal values under CS_LTE_ keys. CS_LTE_RSRQ and
        // CS_LTE_RSSNR here are distinct from LTE_RSRQ and LTE_RSSNR, which lteSignalToMap writes,
        // so both pairs can be present.
        val lte: LteCellInfo? = snapshot.lte
        putIfNotNull(map, "LTE_CI", lte?.ci)
        putIfNotNull(map, "LTE_PCI", lte?.pci)
        putIfNotNull(map, "LTE_TAC", lte?.tac)
        putIfNotNull(map, "LTE_MCC", lte?.mcc)
        putIfNotNull(map, "LTE_MNC", lte?.mnc)
        putIfNotNull(map, "LTE_EARFCN", lte?.earfcn)
        putIfNotNull(map, "CS_LTE_ASU", lte?.asu)
        putIfNotNull(map, "CS_LTE_RSRQ", lte?.rsrq)
        putIfNotNull(map, "CS_LTE_RSSNR", lte?.rssnr)
        putIfNotNull(map, "CS_LTE_DBM", lte?.dbm)
        putIfNotNull(map, "CS_LTE_LEVEL", lte?.level)
        putIfNotNull(map, "CS_LTE_TIMING_ADVANCE", lte?.timingAdvance)
        putIfNotNull(map, "LTE_CI_CONNECTION_STATUS", lte?.connectionStatus)

        // The remaining sections are delegated to the helpers, each writing into this same map. No
        // helper key matches any key written above or by another helper, so the order of these
        // calls does not change the result.
        cdmaToMap(snapshot.cdma, map)
        wcdmaToMap(snapshot.wcdma, map)
        simToMap(snapshot.sim, map)
        lteSignalToMap(snapshot.lteSignal, map)
        screenStateToMap(snapshot.screenState, map)
        esimToMap(snapshot.esim, map)
        signalStrengthToMap(snapshot.signalStrength, map)
        displayToMap(snapshot.display, map)
        publicIpToMap(snapshot.publicIp, map)
        dataTrafficToMap(snapshot.dataTraffic, map)
        physicalChannelToMap(snapshot.physicalChannel, map)
        putIfNotNull(map, "ELAPSED_REAL_TIME", snapshot.elapsedRealTime)
        putIfNotNull(map, "AUDIO_MODE", snapshot.audioMode)

        connectionToMap(snapshot.connection, map)
        storageAndRamToMap(snapshot.storage, map)
        lightToMap(snapshot.light, map)
        return map
    }

    /**
     * Writes CDMA cell identity and signal values into map. The signal values go under CS_CDMA_
     * and CS_EVDO_ keys, which stay separate from the CDMA_DBM and EVDO_ keys written by
     * signalStrengthToMap. A null cdma makes every value null.
     */
    fun cdmaToMap(cdma: CdmaCellInfo?, map: HashMap<String, Any?>) {
        putIfNotNull(map, "CDMA_BSID", cdma?.bsid)
        putIfNotNull(map, "CDMA_SYS_ID", cdma?.sysId)
        putIfNotNull(map, "CDMA_NET_ID", cdma?.netId)
        putIfNotNull(map, "CDMA_LAT", cdma?.lat)
        putIfNotNull(map, "CDMA_LNG", cdma?.lng)
        putIfNotNull(map, "CS_CDMA_ASU", cdma?.asu)
        putIfNotNull(map, "CS_CDMA_DBM", cdma?.dbm)
        putIfNotNull(map, "CS_CDMA_ECIO", cdma?.ecio)
        putIfNotNull(map, "CS_CDMA_LEVEL", cdma?.level)
        putIfNotNull(map, "CS_EVDO_DBM", cdma?.evdoDbm)
        putIfNotNull(map, "CS_EVDO_ECIO", cdma?.evdoEcio)
        putIfNotNull(map, "CS_EVDO_LEVEL", cdma?.evdoLevel)
        putIfNotNull(map, "CS_EVDO_SNR", cdma?.evdoSnr)
    }

    /**
     * Writes WCDMA identity fields and CS_WCDMA_ signal fields into map. A null wcdma makes every
     * value null.
     */
    fun wcdmaToMap(wcdma: WcdmaCellInfo?, map: HashMap<String, Any?>) {
        putIfNotNull(map, "WCDMA_CID", wcdma?.cid)
        putIfNotNull(map, "WCDMA_LAC", wcdma?.lac)
        putIfNotNull(map, "WCDMA_MCC", wcdma?.mcc)
        putIfNotNull(map, "WCDMA_MNC", wcdma?.mnc)
        putIfNotNull(map, "WCDMA_PSC", wcdma?.psc)
        putIfNotNull(map, "WCDMA_UARFCN", wcdma?.uarfcn)
        putIfNotNull(map, "CS_WCDMA_ASU", wcdma?.asu)
        putIfNotNull(map, "CS_WCDMA_DBM", wcdma?.dbm)
        putIfNotNull(map, "CS_WCDMA_LEVEL", wcdma?.level)
    }

    /**
     * The unprefixed fields of dataTraffic go under DT_DELTA_ keys, and the tot-prefixed fields go
     * under DT_TOT_ keys, so each counter is stored both as a delta and as a total. Example:
     * txBytesWifi feeds DT_DELTA_TX_BYTES_WIFI, while totTxBytesWifi feeds DT_TOT_TX_BYTES_WIFI.
     * No arithmetic happens here.
     */
    fun dataTrafficToMap(dataTraffic: DataTrafficInfo?, map: HashMap<String, Any?>) {
        putIfNotNull(map, "DT_DELTA_TX_BYTES_WIFI", dataTraffic?.txBytesWifi)
        putIfNotNull(map, "DT_DELTA_RX_BYTES_WIFI", dataTraffic?.rxBytesWifi)
        putIfNotNull(map, "DT_DELTA_TX_BYTES_CELL", dataTraffic?.txBytesCell)
        putIfNotNull(map, "DT_DELTA_RX_BYTES_CELL", dataTraffic?.rxBytesCell)
        putIfNotNull(map, "DT_DELTA_INTERVAL", dataTraffic?.interval)
        putIfNotNull(map, "DT_DELTA_TX_DROPS_WIFI", dataTraffic?.txDropsWifi)
        putIfNotNull(map, "DT_DELTA_TX_PACKETS_WIFI", dataTraffic?.txPacketsWifi)
        putIfNotNull(map, "DT_DELTA_TX_DROPS_CELL", dataTraffic?.txDropsCell)
        putIfNotNull(map, "DT_DELTA_TX_PACKETS_CELL", dataTraffic?.txPacketsCell)
        putIfNotNull(map, "DT_DELTA_RX_DROPS_WIFI", dataTraffic?.rxDropsWifi)
        putIfNotNull(map, "DT_DELTA_RX_PACKETS_WIFI", dataTraffic?.rxPacketsWifi)
        putIfNotNull(map, "DT_DELTA_RX_DROPS_CELL", dataTraffic?.rxDropsCell)
        putIfNotNull(map, "DT_DELTA_RX_PACKETS_CELL", dataTraffic?.rxPacketsCell)

        // Total counters follow, taken as read from the tot fields without being summed from the
        // delta values above.
        putIfNotNull(map, "DT_TOT_TX_DROPS_WIFI", dataTraffic?.totTxDropsWifi)
        putIfNotNull(map, "DT_TOT_TX_PACKETS_WIFI", dataTraffic?.totTxPacketsWifi)
        putIfNotNull(map, "DT_TOT_TX_DROPS_CELL", dataTraffic?.totTxDropsCell)
        putIfNotNull(map, "DT_TOT_TX_PACKETS_CELL", dataTraffic?.totTxPacketsCell)
        putIfNotNull(map, "DT_TOT_RX_DROPS_WIFI", dataTraffic?.totRxDropsWifi)
        putIfNotNull(map, "DT_TOT_RX_PACKETS_WIFI", dataTraffic?.totRxPacketsWifi)
        putIfNotNull(map, "DT_TOT_RX_DROPS_CELL", dataTraffic?.totRxDropsCell)
        putIfNotNull(map, "DT_TOT_RX_PACKETS_CELL", dataTraffic?.totRxPacketsCell)
        putIfNotNull(map, "DT_TOT_RX_BYTES_CELL", dataTraffic?.totRxBytesCell)
        putIfNotNull(map, "DT_TOT_RX_BYTES_WIFI", dataTraffic?.totRxBytesWifi)
        putIfNotNull(map, "DT_TOT_TX_BYTES_CELL", dataTraffic?.totTxBytesCell)
        putIfNotNull(map, "DT_TOT_TX_BYTES_WIFI", dataTraffic?.totTxBytesWifi)
    }

    /**
     * Writes the screen-on and screen-locked flags as 1 or 0. A null screenState writes nothing
     * but null values.
     */
    fun screenStateToMap(screenState: ScreenState?, map: HashMap<String, Any?>) {
        putIfNotNull(map, "SCREEN_ON", screenState?.screenOn?.let { if (it) 1 else 0 })
        putIfNotNull(map, "SCREEN_LOCKED", screenState?.screenLocked?.let { if (it) 1 else 0 })
    }

    /**
     * Copies the connection id and start time. A null connection yields nulls for both keys.
     */
    fun connectionToMap(connection: ConnectionInfo?, map: HashMap<String, Any?>) {
        putIfNotNull(map, "CONNECTION_ID", connection?.id)
        putIfNotNull(map, "CONNECTION_START_TIME", connection?.startTime)
    }

    /**
     * Each storage or RAM field goes under a DEVICE_..._BYTES key. Values are copied without any
     * unit conversion in this method.
     */
    fun storageAndRamToMap(storage: DeviceStorageInfo?, map : HashMap<String, Any?>) {
        putIfNotNull(map, "DEVICE_STORAGE_FREE_BYTES", storage?.freeStorage)
        putIfNotNull(map, "DEVICE_STORAGE_USED_BYTES", storage?.usedStorage)
        putIfNotNull(map, "DEVICE_RAM_FREE_BYTES", storage?.freeRam)
        putIfNotNull(map, "DEVICE_RAM_USED_BYTES", storage?.usedRam)
    }

    /**
     * Stores the light reading and its accuracy as two separate keys.
     */
    fun lightToMap(light: LightSensorInfo?, map: HashMap<String, Any?>) {
        putIfNotNull(map, "LIGHT", light?.light)
        putIfNotNull(map, "LIGHT_ACC", light?.accuracy)
    }

    /**
     * Encodes the eSIM enabled flag as 1 or 0 and copies the OS version and default eUICC card id
     * as read.
     */
    fun esimToMap(esim: EsimInfo?, map: HashMap<String, Any?>) {
        putIfNotNull(map, "IS_ESIM_ENABLED", esim?.isEnabled?.let {  if (it) 1 else 0 })
        putIfNotNull(map, "ESIM_OS_VERSION", esim?.osVersion)
        putIfNotNull(map, "ESIM_CARD_ID_FOR_DEFAULT_EUICC", esim?.cardIdForDefaultEuicc)
    }

    /**
     * Writes the LTE_ signal keys from the separate lteSignal section. These keys differ from the
     * CS_LTE_ keys that come from the lte cell section.
     */
    fun lteSignalToMap(lteSignal: LteSignalInfo?, map: HashMap<String, Any?>) {
        putIfNotNull(map, "LTE_RSRP", lteSignal?.rsrp)
        putIfNotNull(map, "LTE_RSRQ", lteSignal?.rsrq)
        putIfNotNull(map, "LTE_RSSNR", lteSignal?.rssnr)
        putIfNotNull(map, "LTE_CQI", lteSignal?.cqi)
    }

    /**
     * The signalStrength field of the section feeds GSM_SIGNAL_STRENGTH. The CDMA and EVDO values
     * here get unprefixed keys, so they do not overwrite the CS_CDMA_ and CS_EVDO_ keys from
     * cdmaToMap.
     */
    fun signalStrengthToMap(signalStrength: SignalStrengthInfo?, map: HashMap<String, Any?>) {
        putIfNotNull(map, "GSM_SIGNAL_STRENGTH", signalStrength?.signalStrength)
        putIfNotNull(map, "GSM_BIT_ERROR_RATE", signalStrength?.bitErrorRate)
        putIfNotNull(map, "CDMA_DBM", signalStrength?.cdmaDbm)
        putIfNotNull(map, "CDMA_ECIO", signalStrength?.cdmaEcio)
        putIfNotNull(map, "EVDO_DBM", signalStrength?.evdoDbm)
        putIfNotNull(map, "EVDO_ECIO", signalStrength?.evdoEcio)
        putIfNotNull(map, "EVDO_SNR", signalStrength?.evdoSnr)
        putIfNotNull(map, "SIGNAL_STRENGTH_STRING", signalStrength?.stringValue)
        putIfNotNull(map, "SIGNAL_STRENGTH_TIME", signalStrength?.time)
    }

    /**
     * Stores the last single public IP with its timestamp, plus the ips collection under the
     * plural key LAST_PUBLIC_IPS.
     */
    fun publicIpToMap(publicIp: PublicIpInfo?, map: HashMap<String, Any?>) {
        putIfNotNull(map, "LAST_PUBLIC_IP", publicIp?.lastPublicIp)
        putIfNotNull(map, "LAST_PUBLIC_IP_TIMESTAMP", publicIp?.timestamp)
        putIfNotNull(map, "LAST_PUBLIC_IPS", publicIp?.ips)
    }

    /**
     * Copies SIM carrier, state and group fields under SIM_ keys, plus the access point name under
     * ACCESS_POINT_NAME. A null sim yields null for each key.
     */
    fun simToMap(sim: SimInfo?, map : HashMap<String, Any?>) {
        putIfNotNull(map, "SIM_CARRIER_ID", sim?.carrierId)
        putIfNotNull(map, "SIM_CARRIER_NAME", sim?.carrierName)
        putIfNotNull(map, "SIM_SPECIFIC_CARRIER_ID", sim?.specificCarrierId)
        putIfNotNull(map, "SIM_SPECIFIC_CARRIER_NAME", sim?.specificCarrierName)
        putIfNotNull(map, "SIM_STATE", sim?.state)
        putIfNotNull(map, "SIM_GROUP_ID_LEVEL1", sim?.groupIdLevel1)
        putIfNotNull(map, "ACCESS_POINT_NAME", sim?.accessPointName)
    }

    /**
     * Stores the display network type, the override type and their update time under DISPLAY_
     * keys.
     */
    fun displayToMap(display: DisplayInfo?, map : HashMap<String, Any?>) {
        putIfNotNull(map, "DISPLAY_NETWORK_TYPE_INT", display?.networkType)
        putIfNotNull(map, "DISPLAY_OVERRIDE_NETWORK_TYPE_INT", display?.overrideNetworkType)
        putIfNotNull(map, "DISPLAY_NETWORK_TYPE_UPDATE_TIME", display?.updateTime)
    }

    /**
     * Copies the physical channel config string and its timestamp as read.
     */
    fun physicalChannelToMap(physicalChannel: PhysicalChannelInfo?, map: HashMap<String, Any?>) {
        putIfNotNull(map, "PHYSICAL_CHANNEL_CONFIG_STRING", physicalChannel?.configString)
        putIfNotNull(map, "PHYSICAL_CHANNEL_CONFIG_TIMESTAMP", physicalChannel?.configTimestamp)
    }

    /**
     * Takes Any? and casts it itself, so toMap can forward the input untouched; a null input, or
     * an input that is not a ThroughputResponse, throws at the cast. Latency, jitter, packet and
     * config keys are set by plain assignment and are present even when null. The test server,
     * time lists, received packets and events go through putIfNotNull.
     */
    private fun throughputResponseToMap(input: Any?): HashMap<String, Any?> {
        val input2 = input as ThroughputResponse
        val map = hashMapOf<String, Any?>()
        map["THROUGHPUT_SERVER_RESPONSE_MIN_LATENCY"] = input2.minLatency
        map["THROUGHPUT_SERVER_RESPONSE_MAX_LATENCY"] = input2.maxLatency
        map["THROUGHPUT_SERVER_RESPONSE_AVG_LATENCY"] = input2.avgLatency
        map["THROUGHPUT_SERVER_RESPONSE_MIN_JITTER"] = input2.minJitter
        map["THROUGHPUT_SERVER_RESPONSE_MAX_JITTER"] = input2.maxJitter
        map["THROUGHPUT_SERVER_RESPONSE_AVG_JITTER"] = input2.avgJitter
        map["THROUGHPUT_SERVER_RESPONSE_PACKETS_SENT"] = input2.packetsSent
        map["THROUGHPUT_SERVER_RESPONSE_PACKETS_DISCARDED"] = input2.packetsDiscarded
        // The discard and loss percentages are copied from the response, not computed here from
        // the packet counts.
        map["THROUGHPUT_SERVER_RESPONSE_PACKETS_DISCARD_PERCENTAGE"] =
            input2.packetsDiscardPercentage
        map["THROUGHPUT_SERVER_RESPONSE_PACKETS_LOST"] = input2.packetsLost
        map["THROUGHPUT_SERVER_RESPONSE_PACKETS_LOST_PERCENTAGE"] = input2.packetsLostPercentage
        putIfNotNull(map, "THROUGHPUT_SERVER_RESPONSE_TEST_SERVER", input2.testServer)
        map["THROUGHPUT_SERVER_RESPONSE_CONFIG_NUMBER_OF_PACKETS"] =
            input2.configNumberOfPackets
        map["THROUGHPUT_SERVER_RESPONSE_CONFIG_PACKET_SIZE"] = input2.configPacketSize
        map["THROUGHPUT_SERVER_RESPONSE_CONFIG_PACKET_DELAY"] = input2.configPacketDelay
        // The test status and DNS lookup time are also set by plain assignment, so these keys
        // appear even for a failed or incomplete test.
        map["THROUGHPUT_SERVER_RESPONSE_TEST_STATUS"] = input2.testStatus
        map["THROUGHPUT_SERVER_RESPONSE_DNS_LOOKUP_TIME"] = input2.dnsLookupTime
        // The sent and received time collections are stored whole under single keys, without being
        // split into separate entries.
        putIfNotNull(map, "THROUGHPUT_SERVER_RESPONSE_SENT_TIMES", input2.sentTimes)
        putIfNotNull(map, "THROUGHPUT_SERVER_RESPONSE_RECEIVED_TIMES", input2.receivedTimes)
        putIfNotNull(
            map,
            "THROUGHPUT_SERVER_RESPONSE_RECEIVED_PACKETS",
            input2.receivedPackets
        )
        putIfNotNull(map, "THROUGHPUT_SERVER_RESPONSE_EVENTS", input2.events)
        return map
    }
}
