/*
 * Converts job results to and from JSON in one of two modes fixed at construction: mode 0 handles
 * public IP results and any other mode handles Wi-Fi scan results. Both directions start from the
 * base mapper. map writes the common fields and then adds the mode's own keys, while reverseMap
 * reads the common parts through parseBaseParts and then the mode's keys. The parse helpers and
 * the Wi-Fi write helper sit in the companion so they can be called without an instance.
 */
package app.result

import json.JsonUtils
import org.json.JSONObject
import q9.LocationInfo
import q9.PublicIpResult
import q9.WifiScanResult
import job.JobResult

/**
 * Maps public IP results when [mode] is 0 and Wi-Fi scan results otherwise.
 */
class IpWifiResultMapper(val mode: Int) : BaseResultMapper<JobResult>() {

    /**
     * The input must match the mode: mode 0 casts to PublicIpResult and other modes cast to
     * WifiScanResult, so a mismatched result fails with ClassCastException. For Wi-Fi, every key
     * of the scan object is copied onto the base object, so a scan key replaces a base key of the
     * same name.
     */
    override fun map(input: JobResult): JSONObject {
        return when (mode) {
            0 -> this.publicIpResultToJson((input as PublicIpResult))
            // The scan fields go onto the common ones, which reverseMap reads first.
            else -> super.map(input).also { json -> wifiScanResultToJson(input as WifiScanResult).let { scan -> scan.keys().forEach { json.put(it, scan.get(it)) } } }
        }
    }

    /**
     * The mode alone picks the parser; nothing checks that the JSON was written in the same mode.
     */
    override fun reverseMap(jsonObject: JSONObject): JobResult {
        return when (mode) {
            0 -> parsePublicIpResult(jsonObject)
            else -> parseWifiScanResult(jsonObject)
        }
    }

    /**
     * The public IP and local IPs are added after the base fields, both through putIfNotNull.
     */
    private fun publicIpResultToJson(publicIpResult: PublicIpResult): JSONObject {
        val json = super.map(publicIpResult)
        JsonUtils.putIfNotNull(json, "PUBLIC_IP", publicIpResult.publicIp)
        JsonUtils.putIfNotNull(json, "LOCAL_IPS", publicIpResult.localIps)
        return json
    }

    companion object {
        /**
         * PUBLIC_IP and LOCAL_IPS are read with optStringOrNull, so either may be absent, while
         * the base parts come from parseBaseParts.
         */
        fun parsePublicIpResult(jSONObject: JSONObject): PublicIpResult {
            val baseParts = BaseResultMapper.parseBaseParts(jSONObject)
            return PublicIpResult(baseParts.taskId, baseParts.jobId, baseParts.taskName, baseParts.taskType, baseParts.projectId, baseParts.timeMillis, JsonUtils.optStringOrNull("PUBLIC_IP", jSONObject), JsonUtils.optStringOrNull("LOCAL_IPS", jSONObject))
        }

        // Wi-Fi results are written without the base result parts.
        fun wifiScanResultToJson(wifiScanResult: WifiScanResult): JSONObject {
            val json = JSONObject()
            // The ten version and config keys from APP_VRS_CODE to CONFIG_HASH are put directly,
            // while the connection keys and wifi_ keys below go through putIfNotNull.
            json.put("APP_VRS_CODE", wifiScanResult.appVersion)
            json.put("DC_VRS_CODE", wifiScanResult.sdkVersionCode)
            json.put("DB_VRS_CODE", wifiScanResult.dbVersionCode)
            json.put("ANDROID_VRS", wifiScanResult.androidReleaseName)
            json.put("ANDROID_SDK", wifiScanResult.androidSdk)
            json.put("CLIENT_VRS_CODE", wifiScanResult.clientVersionCode)
            json.put("COHORT_ID", wifiScanResult.cohortId)
            json.put("REPORT_CONFIG_REVISION", wifiScanResult.reportConfigRevision)
            json.put("REPORT_CONFIG_ID", wifiScanResult.reportConfigId)
            json.put("CONFIG_HASH", wifiScanResult.configHash)
            JsonUtils.putIfNotNull(json, "CONNECTION_ID", wifiScanResult.connectionId)
            JsonUtils.putIfNotNull(json, "CONNECTION_START_TIME", wifiScanResult.connectionStartTime)
            JsonUtils.putIfNotNull(json, "wifi_bssid", wifiScanResult.bssid)
            JsonUtils.putIfNotNull(json, "wifi_ssid", wifiScanResult.ssid)
            JsonUtils.putIfNotNull(json, "wifi_rssi", wifiScanResult.rssi)
            JsonUtils.putIfNotNull(json, "wifi_frequency", wifiScanResult.frequency)
            JsonUtils.putIfNotNull(json, "wifi_capabilities", wifiScanResult.capabilities)
            JsonUtils.putIfNotNull(json, "wifi_channel_width", wifiScanResult.channelWidth)
            JsonUtils.putIfNotNull(json, "wifi_standard", wifiScanResult.wifiStandard)
            JsonUtils.putIfNotNull(json, "wifi_information_elements", wifiScanResult.informationElements)
            val scanLocation = wifiScanResult.scanLocation
            // The location is stored as the value its toJson returns, and a null location passes
            // null on.
            JsonUtils.putIfNotNull(json, "wifi_scan_location", scanLocation?.toJson())
            return json
        }

        private fun parseWifiScanResult(jSONObject: JSONObject): WifiScanResult {
            val baseParts = BaseResultMapper.parseBaseParts(jSONObject)
            // getString, getInt and getLong throw JSONException when a key is missing. That makes
            // the five wifi_ fields read here and the ten version and config keys required.
            // Channel width, standard, information elements, connection id and start time are
            // optional.
            val bssid = jSONObject.getString("wifi_bssid")
            val ssid = jSONObject.getString("wifi_ssid")
            val rssi = jSONObject.getInt("wifi_rssi")
            val frequency = jSONObject.getInt("wifi_frequency")
            val capabilities = jSONObject.getString("wifi_capabilities")
            val channelWidth = JsonUtils.optIntOrNull("wifi_channel_width", jSONObject)
            val wifiStandard = JsonUtils.optIntOrNull("wifi_standard", jSONObject)
            val informationElements = JsonUtils.optStringOrNull("wifi_information_elements", jSONObject)
            // The scan location is read back as a string, and optStringOrNull's result is handed
            // to WifiLocationParser.parse.
            val scanLocation = LocationInfo.WifiLocationParser.parse(JsonUtils.optStringOrNull("wifi_scan_location", jSONObject))
            return WifiScanResult(baseParts.taskId, baseParts.jobId, baseParts.taskName, baseParts.taskType, baseParts.projectId, baseParts.timeMillis, jSONObject.getString("APP_VRS_CODE"), jSONObject.getString("DC_VRS_CODE"), jSONObject.getInt("DB_VRS_CODE"), jSONObject.getString("ANDROID_VRS"), jSONObject.getInt("ANDROID_SDK"), jSONObject.getLong("CLIENT_VRS_CODE"), jSONObject.getString("COHORT_ID"), jSONObject.getInt("REPORT_CONFIG_REVISION"), jSONObject.getInt("REPORT_CONFIG_ID"), jSONObject.getString("CONFIG_HASH"), JsonUtils.optStringOrNull("CONNECTION_ID", jSONObject), JsonUtils.optLongOrNull("CONNECTION_START_TIME", jSONObject), bssid, ssid, rssi, frequency, capabilities, channelWidth, wifiStandard, informationElements, scanLocation)
        }
    }
}
