/*
 * Converts assistant job results to and from JSON. serializeJob adds the toJson payload to the
 * base fields under JOB_RESULT_KEY. deserialize parses the base fields, then rebuilds each result
 * from that payload's array.
 */
package app.connectivity.assistant

import app.connectivity.ConnectivityAssistantResult
import json.JsonUtils
import org.json.JSONObject
import app.result.BaseResultMapper
import app.result.Converter

internal class ConnectivityAssistantJobResultSerializer(
    connectivityAssistantJobToBroadcastMapper: JsonUtils,
) : BaseResultMapper<ConnectivityAssistantJobResult>() {

    /**
     * The injected JsonUtils is used here only to read items back. Writing goes through toJson,
     * which uses the jsonUtils of SdkApplication.instance instead.
     */
    private val resultMapper: Converter<ConnectivityAssistantResult, JSONObject> =
        connectivityAssistantJobToBroadcastMapper

    override fun serializeJob(input: ConnectivityAssistantJobResult): JSONObject {
        return super.serializeJob(input).apply {
            JsonUtils.safePut(
                this,
                JOB_RESULT_KEY,
                ConnectivityAssistantJobResult.toJson(input.connectivityAssistantResults)
            )
        }
    }

    override fun deserialize(input: JSONObject): ConnectivityAssistantJobResult {
        val commonResultFields = parseCommonFields(input)

        // Requires the object serializeJob writes under JOB_RESULT_KEY, with its array. getJSONObject
        // and getJSONArray throw JSONException if a key is missing or holds another type.
        val results = input.getJSONObject(JOB_RESULT_KEY).getJSONArray("connectivity_assistant_results").let { array ->
            val results = mutableListOf<ConnectivityAssistantResult>()
            // Rebuilds the items in array order, so the recipe order from serialization is kept.
            for (i in 0 until array.length()) {
                results.add(resultMapper.deserialize(array.getJSONObject(i)))
            }
            results
        }

        return ConnectivityAssistantJobResult(
            id = commonResultFields.id,
            taskId = commonResultFields.taskId,
            taskName = commonResultFields.taskName,
            jobType = commonResultFields.jobType,
            dataEndpoint = commonResultFields.dataEndpoint,
            timeOfResult = commonResultFields.timeOfResult,
            connectivityAssistantResults = results
        )
    }

    companion object {
        /**
         * Must equal the key in ConnectivityAssistantJobResult, so that deserialize finds the
         * object written by either serializeJob or putIntoJson.
         */
        private const val JOB_RESULT_KEY = "CONNECTIVITY_ASSISTANT_JOB_RESULT"
    }
}
