package app.result

import job.JobResult
import org.json.JSONObject
import q9.WifiScanResult

/** Maps Wi-Fi scan results through the Wi-Fi mode of [ipWifiResultMapper]. */
class WifiScanResultMapper(val ipWifiResultMapper: IpWifiResultMapper) : BaseResultMapper<WifiScanResult>() {

    override fun map(input: WifiScanResult): JSONObject = ipWifiResultMapper.map(input as JobResult)

    override fun reverseMap(jsonObject: JSONObject): WifiScanResult = ipWifiResultMapper.reverseMap(jsonObject) as WifiScanResult
}
