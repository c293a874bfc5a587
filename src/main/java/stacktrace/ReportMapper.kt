/*
 * Turns collected device records into flat string-keyed maps and shortens long stack traces. toMap
 * chooses its input type from maxFrames. With 0 it casts the input to a DeviceSnapshot and copies
 * many nested groups into one HashMap, partly inline and partly through the add...Fields helpers,
 * each of which writes into the map passed to it. With any other value it casts the input to a
 * TracerouteResult and writes up to five keys. trimStackTrace keeps a head and a tail of a trace
 * longer than maxFrames, so the result has exactly maxFrames elements. The mapper keeps no state
 * besides the read-only maxFrames, so its methods can be called in any order.
 */
package stacktrace

import app.util2.AppUtils
import model.CdmaCellInfo
import model.DataTrafficInfo
import model.DeviceSnapshot
import model.DeviceStorageInfo
import model.DisplayInfo
import model.EsimInfo
import model.LightSensorInfo
import model.LteCellInfo
import model.LteSignalInfo
import model.PhysicalChannelInfo
import model.PublicIpInfo
import model.ScreenState
import model.SignalStrengthInfo
import model.SimInfo
import model.TracerouteResult
import model.ConnectionInfo

/**
 * maxFrames has two jobs: it caps the length that trimStackTrace returns, and whether it is 0
 * decides which input type toMap expects. An instance built with 0 therefore maps device snapshots
 * and also trims every non-empty stack trace to an empty array. For example, a 3-frame trace gives
 * a separator of 0, a zero-length array and two zero-length copies.
 */
class ReportMapper(val maxFrames: Int) : ReportTransformer, Mapper {
    /**
     * The no-argument constructor sets maxFrames to 1024, which sends toMap down the traceroute
     * branch.
     */
    constructor() : this(1024)

    /**
     * The unchecked cast at the end turns the Array<StackTraceElement?> made by arrayOfNulls into
     * the non-null array type. This holds because the two copies fill every slot: their lengths,
     * maxFrames - separator and separator, add up to maxFrames.
     */
    @Suppress("UNCHECKED_CAST")
    override fun trimStackTrace(stackTrace: Array<StackTraceElement>): Array<StackTraceElement> {
        // A trace that already fits is returned as the same array object, not a copy. This
        // includes an empty trace and one whose length equals maxFrames exactly.
        if (stackTrace.size <= maxFrames) return stackTrace
        // separator is the tail length, rounded down, and the head gets the rest. When maxFrames
        // is odd the head gets the extra frame: maxFrames 5 gives a head of 3 and a tail of 2.
        val separator = maxFrames / 2
        return arrayOfNulls<StackTraceElement>(maxFrames)
            .also {
                // The head copy takes the first maxFrames - separator frames into the start of the
                // new array. With maxFrames 1024 and a 1500-frame trace, separator is 512 and
                // frames 0 to 511 are copied.
                System.arraycopy(stackTrace, 0, it, 0, maxFrames - separator)
                // The tail copy takes the last separator frames, starting at size - separator, and
                // places them right after the head. In the 1500-frame example it copies frames 988
                // to 1499 into slots 512 to 1023, so the 476 middle frames are dropped and the
                // first and last frames stay at the two ends of the result.
                System.arraycopy(
                    stackTrace,
                    stackTrace.size - separator,
                    it, maxFrames - separator,
                    separator
                )
            } as Array<StackTraceElement>
    }

    /**
     * Each call builds and returns a new HashMap<String, Any?>, and nothing is kept between calls.
     * The cast at the start of each branch throws if the input is null or of the other type. A
     * caller must therefore pass the input type that matches this instance's maxFrames.
     */
    @Suppress("LongMethod")
    override fun toMap(input: Any?): Any? {
        // The constructor value also selects the input type: 0 maps a device snapshot, anything else a traceroute result.
        when (maxFrames) {
            0 -> {
                // A TracerouteResult or a null passed here fails this cast with an exception
                // before any key is written.
                val deviceSnapshot = input as DeviceSnapshot
                // apply makes the new map the receiver, so the bare put calls and the helper calls
                // that pass this all write into the same map. Because it is a HashMap, iterating
                // the result does not follow the order of these calls.
                return HashMap<String, Any?>().apply {
                    // These leading keys are written with plain put, so each one is present in the
                    // map even when its value is null.
                    put("_id", deviceSnapshot.id)
                    put("TIME", deviceSnapshot.time)
                    put("NAME", deviceSnapshot.name)
                    put("ANDROID_SDK", deviceSnapshot.androidSdk)
                    AppUtils.putIfNotNull(this, "ANDROID_VRS", deviceSnapshot.androidVrs)
                    // The version code is read once and written under more than one key, so
                    // CLIENT_VRS_CODE and APP_VRS_CODE always hold the same value.
                    val appVersion = deviceSnapshot.appVrsCode
                    put("APP_VRS_CODE", appVersion)
                    put("CLIENT_VRS_CODE", appVersion)
                    put("APP_VRS_CODE", appVersion)
                    put("DC_VRS_CODE", deviceSnapshot.dcVrsCode)
                    put("DB_VRS_CODE", deviceSnapshot.dbVrsCode)
                    put("REPORT_CONFIG_REVISION", deviceSnapshot.reportConfigRevision)
                    put("REPORT_CONFIG_ID", deviceSnapshot.reportConfigId)
                    put("CONFIG_HASH", deviceSnapshot.configHash)
                    put("COHORT_ID", deviceSnapshot.cohortId)
                    put("NETWORK_CONNECTION_TYPE", deviceSnapshot.networkConnectionType)
                    // The cells info value is handed over as it is; this mapper does not flatten
                    // or convert it.
                    AppUtils.putIfNotNull(this, "CELLS_INFO", deviceSnapshot.cellsInfo)

                    // Each nested group is read once into a local. If the group itself is null,
                    // every ?. chain on it yields null, so each of its keys is offered null
                    // instead of the code throwing.
                    val networkSettings = deviceSnapshot.networkSettings
                    // Booleans are stored as 1 or 0 through let. A null Boolean skips let and
                    // stays null: dataEnabled true gives 1, false gives 0, and null gives null.
                    // The same pattern is used for every flag in this method and in the helpers.
                    AppUtils.putIfNotNull(this, "DATA_ENABLED", networkSettings?.dataEnabled?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "PREFERRED_NETWORK_MODE", networkSettings?.preferredNetworkMode)
                    AppUtils.putIfNotNull(this, "ADAPTIVE_CONNECTIVITY_ENABLED", networkSettings?.adaptiveConnectivityEnabled?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "IS_AIRPLANE_MODE_ON", networkSettings?.isAirplaneModeOn?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "IS_TETHERING", networkSettings?.isTethering?.let { if (it) 1 else 0 })

                    val serviceState = deviceSnapshot.serviceState
                    // Service-state flags use the same 1/0 encoding. The operator names, state,
                    // cell bandwidths, update time and registration info pass through unchanged.
                    AppUtils.putIfNotNull(this, "SS_IS_MANUAL", serviceState?.isManual?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "SS_OPERATOR_ALPHA_LNG", serviceState?.operatorAlphaLong)
                    AppUtils.putIfNotNull(this, "SS_OPERATOR_NUM", serviceState?.operatorNumeric)
                    AppUtils.putIfNotNull(this, "SS_ROAMING", serviceState?.roaming?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "SS_STATE", serviceState?.state)
                    AppUtils.putIfNotNull(this, "SS_IS_USING_CARRIER_AGGREGATION", serviceState?.isUsingCarrierAggregation?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "SS_STRING_VALUE", serviceState?.stringValue)
                    AppUtils.putIfNotNull(this, "SS_CELL_BANDWIDTHS", serviceState?.cellBandwidths)
                    AppUtils.putIfNotNull(this, "SS_UPDATE_TIME", serviceState?.updateTime)
                    AppUtils.putIfNotNull(this, "NETWORK_REGISTRATION_INFO", serviceState?.networkRegistrationInfo)

                    val permissionInfo = deviceSnapshot.permissions
                    // Permission values are written as read, without the 1/0 conversion used for
                    // the flags.
                    AppUtils.putIfNotNull(this, "PM_READ_PHONE_STATE", permissionInfo?.readPhoneState)
                    AppUtils.putIfNotNull(this, "PM_READ_BASIC_PHONE_STATE", permissionInfo?.readBasicPhoneState)
                    AppUtils.putIfNotNull(this, "PM_ACCESS_FINE_LOCATION", permissionInfo?.accessFineLocation)
                    AppUtils.putIfNotNull(this, "PM_ACCESS_COARSE_LOCATION", permissionInfo?.accessCoarseLocation)
                    AppUtils.putIfNotNull(this, "PM_ACCESS_BACKGROUND_LOCATION", permissionInfo?.accessBackgroundLocation)

                    // Location keys are written only when both latitude and longitude are
                    // non-null. A fix with one coordinate or none adds no location keys at all,
                    // even if its altitude, accuracy or provider are set.
                    deviceSnapshot.location?.let { location ->
                        if (location.latitude != null && location.longitude != null) {
                            AppUtils.putIfNotNull(this, "ALTITUDE", location.altitude)
                            AppUtils.putIfNotNull(this, "LATITUDE", location.latitude)
                            AppUtils.putIfNotNull(this, "LONGITUDE", location.longitude)
                            AppUtils.putIfNotNull(this, "LOC_ACCURACY", location.accuracy)
                            AppUtils.putIfNotNull(this, "LOC_AGE", location.age)
                            AppUtils.putIfNotNull(this, "LOC_MOCKING_ENABLED", location.mockingEnabled?.let { if (it) 1 else 0 })
                            AppUtils.putIfNotNull(this, "LOC_SPEED", location.speed)
                            AppUtils.putIfNotNull(this, "LOC_TIME", location.time)
                            AppUtils.putIfNotNull(this, "LOC_PROVIDER", location.provider)
                        }
                    }
                    // Location settings are handled apart from the coordinate check above, so
                    // LOC_ENABLED can appear in a map that has no LATITUDE or LONGITUDE.
                    deviceSnapshot.locationSettings?.let { locationSettings ->
                        AppUtils.putIfNotNull(this, "LOC_ENABLED", locationSettings.enabled?.let { if (it) 1 else 0 })
                    }

                    // Subscription keys mix raw values and 1/0 flags. SB_DATA_ROAMING is passed
                    // without conversion, while the SB_IS_ fields are encoded as 1 or 0.
                    val subscriptionInfo = deviceSnapshot.subscription
                    AppUtils.putIfNotNull(this, "SB_ACTIVE_COUNT", subscriptionInfo?.activeCount)
                    AppUtils.putIfNotNull(this, "SB_CARRIER_NAME", subscriptionInfo?.carrierName)
                    AppUtils.putIfNotNull(this, "SB_DATA_ROAMING", subscriptionInfo?.dataRoaming)
                    AppUtils.putIfNotNull(this, "SB_DISPLAY_NAME", subscriptionInfo?.displayName)
                    AppUtils.putIfNotNull(this, "SB_ID", subscriptionInfo?.id)
                    AppUtils.putIfNotNull(this, "SB_IS_DATA_SIM", subscriptionInfo?.isDataSim?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "SB_IS_DEFAULT_SIM", subscriptionInfo?.isDefaultSim?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "SB_IS_SMS_SIM", subscriptionInfo?.isSmsSim?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "SB_IS_VOICE_SIM", subscriptionInfo?.isVoiceSim?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "SB_MCCMNC_LIST", subscriptionInfo?.mccmncList)
                    AppUtils.putIfNotNull(this, "SB_NETWORK_ID", subscriptionInfo?.networkId)
                    AppUtils.putIfNotNull(this, "SB_SLOT_INDEX", subscriptionInfo?.slotIndex)
                    AppUtils.putIfNotNull(this, "SB_CARD_ID", subscriptionInfo?.cardId)
                    AppUtils.putIfNotNull(this, "SB_IS_EMBEDDED", subscriptionInfo?.isEmbedded?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "SB_ACTIVE_DATA_ID", subscriptionInfo?.activeDataId)

                    // Telephony state, network identifiers, modem counts and DNS servers are
                    // copied as read. Only the IS_ and CAPABILITY_ flags are converted to 1 or 0.
                    val telephonyInfo = deviceSnapshot.telephony
                    AppUtils.putIfNotNull(this, "CALL_STATE", telephonyInfo?.callState)
                    AppUtils.putIfNotNull(this, "DATA_ACTIVITY", telephonyInfo?.dataActivity)
                    AppUtils.putIfNotNull(this, "DATA_STATE", telephonyInfo?.dataState)
                    AppUtils.putIfNotNull(this, "IS_NETWORK_ROAMING", telephonyInfo?.isNetworkRoaming?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "CAPABILITY_SLICING_SUPPORTED", telephonyInfo?.capabilitySlicingSupported?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NETWORK_ID", telephonyInfo?.networkId)
                    AppUtils.putIfNotNull(this, "NETWORK_ID_SIM", telephonyInfo?.networkIdSim)
                    AppUtils.putIfNotNull(this, "NETWORK_NAME", telephonyInfo?.networkName)
                    AppUtils.putIfNotNull(this, "NETWORK_NAME_SIM", telephonyInfo?.networkNameSim)
                    AppUtils.putIfNotNull(this, "NETWORK_TYPE_INT", telephonyInfo?.networkTypeInt)
                    AppUtils.putIfNotNull(this, "VOICE_NETWORK_TYPE_INT", telephonyInfo?.voiceNetworkTypeInt)
                    AppUtils.putIfNotNull(this, "ACTIVE_MODEM_COUNT", telephonyInfo?.activeModemCount)
                    AppUtils.putIfNotNull(this, "SUPPORTED_MODEM_COUNT", telephonyInfo?.supportedModemCount)
                    AppUtils.putIfNotNull(this, "IS_DATA_CAPABLE", telephonyInfo?.isDataCapable?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "IS_DATA_CONNECTION_ALLOWED", telephonyInfo?.isDataConnectionAllowed?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "DATA_DISABLED_REASONS", telephonyInfo?.dataDisabledReasons)
                    AppUtils.putIfNotNull(this, "EQUIVALENT_HOME_PLMNS", telephonyInfo?.equivalentHomePlmns)
                    AppUtils.putIfNotNull(this, "IS_ACTIVE_NETWORK_METERED", telephonyInfo?.isActiveNetworkMetered?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "RESTRICT_BACKGROUND_STATUS", telephonyInfo?.restrictBackgroundStatus)
                    AppUtils.putIfNotNull(this, "DNS_SERVERS", telephonyInfo?.dnsServers)

                    // App standby flags are encoded as 1 or 0, and the bucket value is passed
                    // through under APP_STANDBY_BUCKET.
                    val appStandbyInfo = deviceSnapshot.appStandby
                    AppUtils.putIfNotNull(this, "IS_APP_INACTIVE", appStandbyInfo?.isAppInactive?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "FOREGROUND_APP_PROCESS", appStandbyInfo?.foregroundAppProcess?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "IS_DEVICE_IDLE", appStandbyInfo?.isDeviceIdle?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "IS_POWER_SAVE_MODE", appStandbyInfo?.isPowerSaveMode?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "APP_STANDBY_BUCKET", appStandbyInfo?.bucket)
                    AppUtils.putIfNotNull(this, "IS_IGNORING_BATTERY_OPTIMIZATIONS", appStandbyInfo?.isIgnoringBatteryOptimizations?.let { if (it) 1 else 0 })

                    // The experimental value is stored as it is, under a single key.
                    AppUtils.putIfNotNull(this, "EXPERIMENTAL", deviceSnapshot.experimental)

                    // Wi-Fi keys mostly use the WF_ prefix, but the on/off flag is written as
                    // WIFI_ON. WF_FREQ and WF_FQ come from two different fields, freq and freqMhz,
                    // so they are two separate entries.
                    val wifiInfo = deviceSnapshot.wifi
                    AppUtils.putIfNotNull(this, "WF_BSSID", wifiInfo?.bssid)
                    AppUtils.putIfNotNull(this, "WF_FREQ", wifiInfo?.freq)
                    AppUtils.putIfNotNull(this, "WF_SSID", wifiInfo?.ssid)
                    AppUtils.putIfNotNull(this, "WF_HIDDEN_SSID", wifiInfo?.hiddenSsid?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "WF_LINK_SPD", wifiInfo?.linkSpeed)
                    AppUtils.putIfNotNull(this, "WF_RSSI", wifiInfo?.rssi)
                    AppUtils.putIfNotNull(this, "WF_IP", wifiInfo?.ip)
                    AppUtils.putIfNotNull(this, "WF_SUPPLICANT_STATE", wifiInfo?.supplicantState)
                    AppUtils.putIfNotNull(this, "WF_CAPABILITIES", wifiInfo?.capabilities)
                    AppUtils.putIfNotNull(this, "WF_CENTER_FQ_0", wifiInfo?.centerFreq0)
                    AppUtils.putIfNotNull(this, "WF_CENTER_FQ_1", wifiInfo?.centerFreq1)
                    AppUtils.putIfNotNull(this, "WF_CHANNEL_WD", wifiInfo?.channelWidth)
                    AppUtils.putIfNotNull(this, "WF_FQ", wifiInfo?.freqMhz)
                    AppUtils.putIfNotNull(this, "WF_80211MC", wifiInfo?.is80211mc?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "WF_PASSPOINT", wifiInfo?.passpoint?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "WF_LEVEL", wifiInfo?.level)
                    AppUtils.putIfNotNull(this, "WF_OPERATOR_NAME", wifiInfo?.operatorName)
                    AppUtils.putIfNotNull(this, "WF_VENUE_NAME", wifiInfo?.venueName)
                    AppUtils.putIfNotNull(this, "WF_SCAN_AGE", wifiInfo?.scanAge)
                    AppUtils.putIfNotNull(this, "WIFI_ON", wifiInfo?.wifiOn?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "WF_STANDARD", wifiInfo?.standard)
                    AppUtils.putIfNotNull(this, "WF_SUBSCRIPTION_ID", wifiInfo?.subscriptionId)
                    AppUtils.putIfNotNull(this, "WF_TX_LINK_SPEED_MBPS", wifiInfo?.txLinkSpeedMbps)
                    AppUtils.putIfNotNull(this, "WF_RX_LINK_SPEED_MBPS", wifiInfo?.rxLinkSpeedMbps)
                    AppUtils.putIfNotNull(this, "WF_PROVISIONER_CARRIER_NAME", wifiInfo?.provisionerCarrierName)
                    AppUtils.putIfNotNull(this, "WF_CURRENT_SECURITY_TYPE", wifiInfo?.currentSecurityType)
                    AppUtils.putIfNotNull(this, "WF_INFO_STRING", wifiInfo?.infoString)
                    AppUtils.putIfNotNull(this, "WF_OBTAINING_IP_ADDRESS_DURATION", wifiInfo?.obtainingIpAddressDuration)
                    AppUtils.putIfNotNull(this, "WF_AUTHENTICATION_DURATION", wifiInfo?.authenticationDuration)

                    // DHCP addresses and the lease duration are copied without formatting or
                    // conversion.
                    val dhcp = deviceSnapshot.dhcp
                    AppUtils.putIfNotNull(this, "DHCP_DNS1", dhcp?.dns1)
                    AppUtils.putIfNotNull(this, "DHCP_DNS2", dhcp?.dns2)
                    AppUtils.putIfNotNull(this, "DHCP_GATEWAY", dhcp?.gateway)
                    AppUtils.putIfNotNull(this, "DHCP_IP", dhcp?.ip)
                    AppUtils.putIfNotNull(this, "DHCP_LEASE_DUR", dhcp?.leaseDuration)
                    AppUtils.putIfNotNull(this, "DHCP_NETMASK", dhcp?.netmask)
                    AppUtils.putIfNotNull(this, "DHCP_SERVER_ADDR", dhcp?.serverAddress)

                    // Each network capability flag becomes its own 1/0 key. The two bandwidth
                    // values and the raw capabilities field pass through unchanged, so the flags
                    // and the raw field can both appear in one map.
                    val networkCapabilities = deviceSnapshot.networkCapabilities
                    AppUtils.putIfNotNull(this, "NC_IS_CAPTIVE_PORTAL", networkCapabilities?.isCaptivePortal?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_CBS_AVAILABLE", networkCapabilities?.isCbsAvailable?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_DUN_AVAILABLE", networkCapabilities?.isDunAvailable?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_EIMS_AVAILABLE", networkCapabilities?.isEimsAvailable?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_FOREGROUND_APPS", networkCapabilities?.isForegroundApps?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_FOTA_AVAILABLE", networkCapabilities?.isFotaAvailable?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_IA_AVAILABLE", networkCapabilities?.isIaAvailable?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_IMS_AVAILABLE", networkCapabilities?.isImsAvailable?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_INTERNET_AVAILABLE", networkCapabilities?.isInternetAvailable?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_MMS_AVAILABLE", networkCapabilities?.isMmsAvailable?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_RCS_AVAILABLE", networkCapabilities?.isRcsAvailable?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_SUPL_AVAILABLE", networkCapabilities?.isSuplAvailable?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_WIFI_P2P_AVAILABLE", networkCapabilities?.isWifiP2pAvailable?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_XCAP_AVAILABLE", networkCapabilities?.isXcapAvailable?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_NOT_CONGESTED", networkCapabilities?.isNotCongested?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_NOT_METERED", networkCapabilities?.isNotMetered?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_NOT_RESTRICTED", networkCapabilities?.isNotRestricted?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_NOT_ROAMING", networkCapabilities?.isNotRoaming?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_NOT_SUSPENDED", networkCapabilities?.isNotSuspended?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_NOT_VPN", networkCapabilities?.isNotVpn?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_TRUSTED", networkCapabilities?.isTrusted?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_VALIDATED", networkCapabilities?.isValidated?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_TRANSPORT_BLUETOOTH", networkCapabilities?.isTransportBluetooth?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_TRANSPORT_CELLULAR", networkCapabilities?.isTransportCellular?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_TRANSPORT_ETHERNET", networkCapabilities?.isTransportEthernet?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_TRANSPORT_LOWPAN", networkCapabilities?.isTransportLowpan?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_TRANSPORT_VPN", networkCapabilities?.isTransportVpn?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_TRANSPORT_WIFI", networkCapabilities?.isTransportWifi?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_TRANSPORT_WIFI_AWARE", networkCapabilities?.isTransportWifiAware?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_UPSTREAM_BANDWIDTH_KBPS", networkCapabilities?.upstreamBandwidthKbps)
                    AppUtils.putIfNotNull(this, "NC_DOWNSTREAM_BANDWIDTH_KBPS", networkCapabilities?.downstreamBandwidthKbps)
                    AppUtils.putIfNotNull(this, "NC_IS_NETWORK_ENTERPRISE", networkCapabilities?.isNetworkEnterprise?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_IS_CONNECTED_TO_HEAD_UNIT", networkCapabilities?.isConnectedToHeadUnit?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "NC_CAPABILITIES", networkCapabilities?.capabilities)

                    // Battery level and scale are written as two separate raw values; no
                    // percentage is computed here. present is the only battery flag converted to 1
                    // or 0.
                    val batteryInfo = deviceSnapshot.battery
                    AppUtils.putIfNotNull(this, "BT_LEVEL", batteryInfo?.level)
                    AppUtils.putIfNotNull(this, "BT_SCALE", batteryInfo?.scale)
                    AppUtils.putIfNotNull(this, "BT_HEALTH", batteryInfo?.health)
                    AppUtils.putIfNotNull(this, "BT_PLUGGED", batteryInfo?.plugged)
                    AppUtils.putIfNotNull(this, "BT_STATUS", batteryInfo?.status)
                    AppUtils.putIfNotNull(this, "BT_TECH", batteryInfo?.technology)
                    AppUtils.putIfNotNull(this, "BT_TEMP", batteryInfo?.temperature)
                    AppUtils.putIfNotNull(this, "BT_VOLT", batteryInfo?.voltage)
                    AppUtils.putIfNotNull(this, "BT_PRESENT", batteryInfo?.present?.let { if (it) 1 else 0 })
                    AppUtils.putIfNotNull(this, "BT_CURRENT_AVERAGE", batteryInfo?.currentAverage)
                    AppUtils.putIfNotNull(this, "BT_CURRENT_NOW", batteryInfo?.currentNow)
                    AppUtils.putIfNotNull(this, "BT_CHARGE_COUNTER", batteryInfo?.chargeCounter)
                    AppUtils.putIfNotNull(this, "BT_ENERGY_COUNTER", batteryInfo?.energyCounter)

                    // GSM identity keys and the CS_GSM_ signal keys both come from the single gsm
                    // object. LTE and CDMA, which follow, are written by helper methods instead.
                    val gsmCellInfo = deviceSnapshot.gsm
                    AppUtils.putIfNotNull(this, "GSM_CID", gsmCellInfo?.cid)
                    AppUtils.putIfNotNull(this, "GSM_LAC", gsmCellInfo?.lac)
                    AppUtils.putIfNotNull(this, "GSM_MCC", gsmCellInfo?.mcc)
                    AppUtils.putIfNotNull(this, "GSM_MNC", gsmCellInfo?.mnc)
                    AppUtils.putIfNotNull(this, "GSM_ARFCN", gsmCellInfo?.arfcn)
                    AppUtils.putIfNotNull(this, "GSM_BSIC", gsmCellInfo?.bsic)
                    AppUtils.putIfNotNull(this, "CS_GSM_ASU", gsmCellInfo?.asu)
                    AppUtils.putIfNotNull(this, "CS_GSM_DBM", gsmCellInfo?.dbm)
                    AppUtils.putIfNotNull(this, "CS_GSM_LEVEL", gsmCellInfo?.level)

                    // These helper calls pass this, the map being built, so their keys land in the
                    // same result. Because a HashMap keeps one value per key, a helper that wrote
                    // a key already present would replace the earlier value.
                    addLteFields(deviceSnapshot.lte, this)
                    addCdmaFields(deviceSnapshot.cdma, this)

                    // WCDMA is written inline with the same layout as GSM: identity keys, then
                    // CS_WCDMA_ signal keys.
                    val wcdmaCellInfo = deviceSnapshot.wcdma
                    AppUtils.putIfNotNull(this, "WCDMA_CID", wcdmaCellInfo?.cid)
                    AppUtils.putIfNotNull(this, "WCDMA_LAC", wcdmaCellInfo?.lac)
                    AppUtils.putIfNotNull(this, "WCDMA_MCC", wcdmaCellInfo?.mcc)
                    AppUtils.putIfNotNull(this, "WCDMA_MNC", wcdmaCellInfo?.mnc)
                    AppUtils.putIfNotNull(this, "WCDMA_PSC", wcdmaCellInfo?.psc)
                    AppUtils.putIfNotNull(this, "WCDMA_UARFCN", wcdmaCellInfo?.uarfcn)
                    AppUtils.putIfNotNull(this, "CS_WCDMA_ASU", wcdmaCellInfo?.asu)
                    AppUtils.putIfNotNull(this, "CS_WCDMA_DBM", wcdmaCellInfo?.dbm)
                    AppUtils.putIfNotNull(this, "CS_WCDMA_LEVEL", wcdmaCellInfo?.level)

                    // The remaining groups go through helpers, which also accept a null group.
                    addSimFields(deviceSnapshot.sim, this)
                    addLteSignalFields(deviceSnapshot.lteSignal, this)
                    addScreenFields(deviceSnapshot.screen, this)
                    addEsimFields(deviceSnapshot.esim, this)
                    addSignalStrengthFields(deviceSnapshot.signalStrength, this)
                    addDisplayFields(deviceSnapshot.display, this)
                    addPublicIpFields(deviceSnapshot.publicIp, this)
                    addDataTrafficFields(deviceSnapshot.dataTraffic, this)
                    addPhysicalChannelFields(deviceSnapshot.physicalChannel, this)

                    // Elapsed realtime and audio mode are top-level snapshot values, written
                    // between two runs of helper calls.
                    AppUtils.putIfNotNull(this, "ELAPSED_REAL_TIME", deviceSnapshot.elapsedRealtime)
                    AppUtils.putIfNotNull(this, "AUDIO_MODE", deviceSnapshot.audioMode)

                    // The connection, storage and light sensor helpers are the last writers into
                    // the snapshot map.
                    addConnectionFields(deviceSnapshot.connection, this)
                    addStorageFields(deviceSnapshot.storage, this)
                    addLightFields(deviceSnapshot.light, this)
                }
            }

            else -> {
                // This branch writes only TIME and up to four traceroute keys; none of the
                // snapshot keys appear in it.
                val tracerouteResult = input as TracerouteResult
                return HashMap<String, Any?>().also {
                    // TIME is set by index assignment, so like the plain put calls above it is
                    // present even when null.
                    it["TIME"] = tracerouteResult.time
                    // Traceroute and events are stored as their toString() text, not as objects.
                    // The ?. keeps a null field null rather than producing the text "null".
                    AppUtils.putIfNotNull(it, "TRACEROUTE", tracerouteResult.traceroute?.toString())
                    AppUtils.putIfNotNull(it, "TR_EVENTS", tracerouteResult.events?.toString())
                    // Endpoint and IP address are stored without conversion.
                    AppUtils.putIfNotNull(it, "TR_ENDPOINT", tracerouteResult.endpoint)
                    AppUtils.putIfNotNull(it, "TR_IP_ADDRESS", tracerouteResult.ipAddress)
                }
            }
        }
    }


    /**
     * Writes the connection id and start time. Because it is public and takes the target map as an
     * argument, it can fill any map, not only one built by toMap. A null connectionInfo offers
     * null for both keys.
     */
    fun addConnectionFields(
        connectionInfo: ConnectionInfo?,
        hashMap: HashMap<String, Any?>
    ) {
        AppUtils.putIfNotNull(hashMap, "CONNECTION_ID", connectionInfo?.id)
        AppUtils.putIfNotNull(hashMap, "CONNECTION_START_TIME", connectionInfo?.startTime)
    }

    /**
     * Copies the free and used figures for storage and RAM as given; no totals or ratios are
     * derived.
     */
    fun addStorageFields(storageInfo: DeviceStorageInfo?, hashMap: HashMap<String, Any?>) {
        AppUtils.putIfNotNull(hashMap, "DEVICE_STORAGE_FREE_BYTES", storageInfo?.storageFreeBytes)
        AppUtils.putIfNotNull(hashMap, "DEVICE_STORAGE_USED_BYTES", storageInfo?.storageUsedBytes)
        AppUtils.putIfNotNull(hashMap, "DEVICE_RAM_FREE_BYTES", storageInfo?.ramFreeBytes)
        AppUtils.putIfNotNull(hashMap, "DEVICE_RAM_USED_BYTES", storageInfo?.ramUsedBytes)
    }

    /**
     * Copies Wi-Fi and cellular traffic counters in two sets, DT_DELTA_ keys and DT_TOT_ keys. The
     * DT_DELTA_ keys read fields without a delta prefix, for example DT_DELTA_TX_BYTES_WIFI reads
     * txBytesWifi. Which values count as deltas therefore depends on how DataTrafficInfo fills
     * those fields. DT_DELTA_INTERVAL reads interval.
     */
    fun addDataTrafficFields(dtInfo: DataTrafficInfo?, hashMap: HashMap<String, Any?>) {
        AppUtils.putIfNotNull(hashMap, "DT_DELTA_TX_BYTES_WIFI", dtInfo?.txBytesWifi)
        AppUtils.putIfNotNull(hashMap, "DT_DELTA_RX_BYTES_WIFI", dtInfo?.rxBytesWifi)
        AppUtils.putIfNotNull(hashMap, "DT_DELTA_TX_BYTES_CELL", dtInfo?.txBytesCell)
        AppUtils.putIfNotNull(hashMap, "DT_DELTA_RX_BYTES_CELL", dtInfo?.rxBytesCell)
        AppUtils.putIfNotNull(hashMap, "DT_DELTA_INTERVAL", dtInfo?.interval)
        AppUtils.putIfNotNull(hashMap, "DT_DELTA_TX_DROPS_WIFI", dtInfo?.txDropsWifi)
        AppUtils.putIfNotNull(hashMap, "DT_DELTA_TX_PACKETS_WIFI", dtInfo?.txPacketsWifi)
        AppUtils.putIfNotNull(hashMap, "DT_DELTA_TX_DROPS_CELL", dtInfo?.txDropsCell)
        AppUtils.putIfNotNull(hashMap, "DT_DELTA_TX_PACKETS_CELL", dtInfo?.txPacketsCell)
        AppUtils.putIfNotNull(hashMap, "DT_DELTA_RX_DROPS_WIFI", dtInfo?.rxDropsWifi)
        AppUtils.putIfNotNull(hashMap, "DT_DELTA_RX_PACKETS_WIFI", dtInfo?.rxPacketsWifi)
        AppUtils.putIfNotNull(hashMap, "DT_DELTA_RX_DROPS_CELL", dtInfo?.rxDropsCell)
        AppUtils.putIfNotNull(hashMap, "DT_DELTA_RX_PACKETS_CELL", dtInfo?.rxPacketsCell)
        AppUtils.putIfNotNull(hashMap, "DT_TOT_TX_DROPS_WIFI", dtInfo?.totTxDropsWifi)
        AppUtils.putIfNotNull(hashMap, "DT_TOT_TX_PACKETS_WIFI", dtInfo?.totTxPacketsWifi)
        AppUtils.putIfNotNull(hashMap, "DT_TOT_TX_DROPS_CELL", dtInfo?.totTxDropsCell)
        AppUtils.putIfNotNull(hashMap, "DT_TOT_TX_PACKETS_CELL", dtInfo?.totTxPacketsCell)
        AppUtils.putIfNotNull(hashMap, "DT_TOT_RX_DROPS_WIFI", dtInfo?.totRxDropsWifi)
        AppUtils.putIfNotNull(hashMap, "DT_TOT_RX_PACKETS_WIFI", dtInfo?.totRxPacketsWifi)
        AppUtils.putIfNotNull(hashMap, "DT_TOT_RX_DROPS_CELL", dtInfo?.totRxDropsCell)
        AppUtils.putIfNotNull(hashMap, "DT_TOT_RX_PACKETS_CELL", dtInfo?.totRxPacketsCell)
        AppUtils.putIfNotNull(hashMap, "DT_TOT_RX_BYTES_CELL", dtInfo?.totRxBytesCell)
        AppUtils.putIfNotNull(hashMap, "DT_TOT_RX_BYTES_WIFI", dtInfo?.totRxBytesWifi)
        AppUtils.putIfNotNull(hashMap, "DT_TOT_TX_BYTES_CELL", dtInfo?.totTxBytesCell)
        AppUtils.putIfNotNull(hashMap, "DT_TOT_TX_BYTES_WIFI", dtInfo?.totTxBytesWifi)
    }

    /**
     * Writes LTE cell identity and CS_LTE_ signal values from one LteCellInfo. Its RSRQ and RSSNR
     * go to CS_LTE_RSRQ and CS_LTE_RSSNR, which differ from the LTE_RSRQ and LTE_RSSNR written by
     * addLteSignalFields, so both sets can sit in one map.
     */
    fun addLteFields(
        ci: LteCellInfo?,
        hashMap: HashMap<String, Any?>
    ) {
        AppUtils.putIfNotNull(hashMap, "LTE_CI", ci?.ci)
        AppUtils.putIfNotNull(hashMap, "LTE_PCI", ci?.pci)
        AppUtils.putIfNotNull(hashMap, "LTE_TAC", ci?.tac)
        AppUtils.putIfNotNull(hashMap, "LTE_MCC", ci?.mcc)
        AppUtils.putIfNotNull(hashMap, "LTE_MNC", ci?.mnc)
        AppUtils.putIfNotNull(hashMap, "LTE_EARFCN", ci?.earfcn)
        AppUtils.putIfNotNull(hashMap, "CS_LTE_ASU", ci?.asu)
        AppUtils.putIfNotNull(hashMap, "CS_LTE_RSRQ", ci?.rsrq)
        AppUtils.putIfNotNull(hashMap, "CS_LTE_RSSNR", ci?.rssnr)
        AppUtils.putIfNotNull(hashMap, "CS_LTE_DBM", ci?.dbm)
        AppUtils.putIfNotNull(hashMap, "CS_LTE_LEVEL", ci?.level)
        AppUtils.putIfNotNull(hashMap, "CS_LTE_TIMING_ADVANCE", ci?.timingAdvance)
        AppUtils.putIfNotNull(hashMap, "LTE_CI_CONNECTION_STATUS", ci?.connectionStatus)
    }

    /**
     * Writes CDMA base station identity and position, plus CDMA and EVDO signal values under CS_
     * keys. These keys do not collide with CDMA_DBM, CDMA_ECIO and the EVDO_ keys written by
     * addSignalStrengthFields.
     */
    fun addCdmaFields(
        ci: CdmaCellInfo?,
        hashMap: HashMap<String, Any?>
    ) {
        AppUtils.putIfNotNull(hashMap, "CDMA_BSID", ci?.bsid)
        AppUtils.putIfNotNull(hashMap, "CDMA_SYS_ID", ci?.sysId)
        AppUtils.putIfNotNull(hashMap, "CDMA_NET_ID", ci?.netId)
        AppUtils.putIfNotNull(hashMap, "CDMA_LAT", ci?.lat)
        AppUtils.putIfNotNull(hashMap, "CDMA_LNG", ci?.lng)
        AppUtils.putIfNotNull(hashMap, "CS_CDMA_ASU", ci?.asu)
        AppUtils.putIfNotNull(hashMap, "CS_CDMA_DBM", ci?.dbm)
        AppUtils.putIfNotNull(hashMap, "CS_CDMA_ECIO", ci?.ecio)
        AppUtils.putIfNotNull(hashMap, "CS_CDMA_LEVEL", ci?.level)
        AppUtils.putIfNotNull(hashMap, "CS_EVDO_DBM", ci?.evdoDbm)
        AppUtils.putIfNotNull(hashMap, "CS_EVDO_ECIO", ci?.evdoEcio)
        AppUtils.putIfNotNull(hashMap, "CS_EVDO_LEVEL", ci?.evdoLevel)
        AppUtils.putIfNotNull(hashMap, "CS_EVDO_SNR", ci?.evdoSnr)
    }

    /**
     * GSM_SIGNAL_STRENGTH and GSM_BIT_ERROR_RATE are read from the generically named
     * signalStrength and bitErrorRate fields. The string form and the time are stored beside them.
     */
    fun addSignalStrengthFields(
        ss: SignalStrengthInfo?,
        hashMap: HashMap<String, Any?>
    ) {
        AppUtils.putIfNotNull(hashMap, "GSM_SIGNAL_STRENGTH", ss?.signalStrength)
        AppUtils.putIfNotNull(hashMap, "GSM_BIT_ERROR_RATE", ss?.bitErrorRate)
        AppUtils.putIfNotNull(hashMap, "CDMA_DBM", ss?.cdmaDbm)
        AppUtils.putIfNotNull(hashMap, "CDMA_ECIO", ss?.cdmaEcio)
        AppUtils.putIfNotNull(hashMap, "EVDO_DBM", ss?.evdoDbm)
        AppUtils.putIfNotNull(hashMap, "EVDO_ECIO", ss?.evdoEcio)
        AppUtils.putIfNotNull(hashMap, "EVDO_SNR", ss?.evdoSnr)
        AppUtils.putIfNotNull(hashMap, "SIGNAL_STRENGTH_STRING", ss?.stringValue)
        AppUtils.putIfNotNull(hashMap, "SIGNAL_STRENGTH_TIME", ss?.time)
    }

    /**
     * ACCESS_POINT_NAME has no SIM_ prefix but is read from the same SimInfo as the other keys in
     * this group.
     */
    fun addSimFields(si: SimInfo?, hashMap: HashMap<String, Any?>) {
        AppUtils.putIfNotNull(hashMap, "SIM_CARRIER_ID", si?.carrierId)
        AppUtils.putIfNotNull(hashMap, "SIM_CARRIER_NAME", si?.carrierName)
        AppUtils.putIfNotNull(hashMap, "SIM_SPECIFIC_CARRIER_ID", si?.specificCarrierId)
        AppUtils.putIfNotNull(hashMap, "SIM_SPECIFIC_CARRIER_NAME", si?.specificCarrierName)
        AppUtils.putIfNotNull(hashMap, "SIM_STATE", si?.state)
        AppUtils.putIfNotNull(hashMap, "SIM_GROUP_ID_LEVEL1", si?.groupIdLevel1)
        AppUtils.putIfNotNull(hashMap, "ACCESS_POINT_NAME", si?.accessPointName)
    }

    /**
     * The network type, the override type and their update time are written unchanged under
     * DISPLAY_ keys.
     */
    fun addDisplayFields(di: DisplayInfo?, hashMap: HashMap<String, Any?>) {
        AppUtils.putIfNotNull(hashMap, "DISPLAY_NETWORK_TYPE_INT", di?.networkType)
        AppUtils.putIfNotNull(
            hashMap,
            "DISPLAY_OVERRIDE_NETWORK_TYPE_INT",
            di?.overrideNetworkType
        )
        AppUtils.putIfNotNull(hashMap, "DISPLAY_NETWORK_TYPE_UPDATE_TIME", di?.updateTime)
    }

    /**
     * Only the enabled flag is encoded as 1 or 0. The OS version and the card id for the default
     * eUICC pass through as read.
     */
    fun addEsimFields(esimInfo: EsimInfo?, hashMap: HashMap<String, Any?>) {
        AppUtils.putIfNotNull(hashMap, "IS_ESIM_ENABLED", esimInfo?.enabled?.let { if (it) 1 else 0 })
        AppUtils.putIfNotNull(hashMap, "ESIM_OS_VERSION", esimInfo?.osVersion)
        AppUtils.putIfNotNull(
            hashMap,
            "ESIM_CARD_ID_FOR_DEFAULT_EUICC",
            esimInfo?.cardIdForDefaultEuicc
        )
    }

    /**
     * Writes the light reading and its accuracy as two raw values.
     */
    fun addLightFields(lightInfo: LightSensorInfo?, hashMap: HashMap<String, Any?>) {
        AppUtils.putIfNotNull(hashMap, "LIGHT", lightInfo?.light)
        AppUtils.putIfNotNull(hashMap, "LIGHT_ACC", lightInfo?.accuracy)
    }

    /**
     * Stores the latest single public IP with its timestamp, and the ips value under
     * LAST_PUBLIC_IPS, all as given.
     */
    fun addPublicIpFields(piInfo: PublicIpInfo?, hashMap: HashMap<String, Any?>) {
        AppUtils.putIfNotNull(hashMap, "LAST_PUBLIC_IP", piInfo?.ip)
        AppUtils.putIfNotNull(hashMap, "LAST_PUBLIC_IP_TIMESTAMP", piInfo?.timestamp)
        AppUtils.putIfNotNull(hashMap, "LAST_PUBLIC_IPS", piInfo?.ips)
    }

    /**
     * Writes the LTE signal measures under LTE_ keys. These are kept apart from the CS_LTE_ values
     * that addLteFields writes.
     */
    fun addLteSignalFields(lInfo: LteSignalInfo?, hashMap: HashMap<String, Any?>) {
        AppUtils.putIfNotNull(hashMap, "LTE_RSRP", lInfo?.rsrp)
        AppUtils.putIfNotNull(hashMap, "LTE_RSRQ", lInfo?.rsrq)
        AppUtils.putIfNotNull(hashMap, "LTE_RSSNR", lInfo?.rssnr)
        AppUtils.putIfNotNull(hashMap, "LTE_CQI", lInfo?.cqi)
    }

    /**
     * Copies the physical channel configuration string and its timestamp without parsing the
     * string.
     */
    fun addPhysicalChannelFields(piInfo: PhysicalChannelInfo?, hashMap: HashMap<String, Any?>) {
        AppUtils.putIfNotNull(hashMap, "PHYSICAL_CHANNEL_CONFIG_STRING", piInfo?.configString)
        AppUtils.putIfNotNull(hashMap, "PHYSICAL_CHANNEL_CONFIG_TIMESTAMP", piInfo?.configTimestamp)
    }

    /**
     * Screen on and locked are each encoded as 1 or 0. A null ScreenState offers null for both
     * keys.
     */
    fun addScreenFields(sInfo: ScreenState?, hashMap: HashMap<String, Any?>) {
        AppUtils.putIfNotNull(hashMap, "SCREEN_ON", sInfo?.on?.let { if (it) 1 else 0 })
        AppUtils.putIfNotNull(hashMap, "SCREEN_LOCKED", sInfo?.locked?.let { if (it) 1 else 0 })
    }

}
