/*
 * Converts reflection results to and from JSON. map lays the time, version and config keys and the
 * REFLECTION text over the base mapper's fields, and the companion's parser reads them back into a
 * ReflectionResult.
 */
package app.result

import org.json.JSONObject
import q9.ReflectionResult

class ReflectionResultMapper : BaseResultMapper<ReflectionResult>() {

    override fun map(input: ReflectionResult): JSONObject {
        return reflectionResultToJson(input)
    }

    override fun reverseMap(jsonObject: JSONObject): ReflectionResult {
        return parseReflectionResult(jsonObject)
    }

    private fun reflectionResultToJson(reflectionResult: ReflectionResult): JSONObject {
        val json = super.map(reflectionResult)
        // TIME is written here, but parseReflectionResult takes the time from parseBaseParts
        // rather than from this key.
        json.put("TIME", reflectionResult.timeMillis)
        json.put("APP_VRS_CODE", reflectionResult.appVersion)
        json.put("DC_VRS_CODE", reflectionResult.sdkVersionCode)
        json.put("DB_VRS_CODE", reflectionResult.dbVersionCode)
        json.put("ANDROID_VRS", reflectionResult.androidReleaseName)
        json.put("ANDROID_SDK", reflectionResult.androidSdk)
        json.put("CLIENT_VRS_CODE", reflectionResult.clientVersionCode)
        json.put("COHORT_ID", reflectionResult.cohortId)
        json.put("REPORT_CONFIG_REVISION", reflectionResult.reportConfigRevision)
        json.put("REPORT_CONFIG_ID", reflectionResult.reportConfigId)
        json.put("CONFIG_HASH", reflectionResult.configHash)
        json.put("REFLECTION", reflectionResult.reflection)
        return json
    }

    companion object {
        fun parseReflectionResult(jSONObject: JSONObject): ReflectionResult {
            val baseParts = BaseResultMapper.parseBaseParts(jSONObject)
            // Every key here is read with a get method, so a missing REFLECTION, version or config
            // key throws JSONException. Unlike the Wi-Fi parser, ANDROID_SDK is read as a string.
            val reflection = jSONObject.getString("REFLECTION")
            return ReflectionResult(baseParts.taskId, baseParts.jobId, baseParts.taskName, baseParts.taskType, baseParts.projectId, baseParts.timeMillis, jSONObject.getString("APP_VRS_CODE"), jSONObject.getString("DC_VRS_CODE"), jSONObject.getInt("DB_VRS_CODE"), jSONObject.getString("ANDROID_VRS"), jSONObject.getString("ANDROID_SDK"), jSONObject.getLong("CLIENT_VRS_CODE"), jSONObject.getString("COHORT_ID"), jSONObject.getInt("REPORT_CONFIG_REVISION"), jSONObject.getInt("REPORT_CONFIG_ID"), jSONObject.getString("CONFIG_HASH"), reflection)
        }
    }
}
