/*
 * Holds the outcome of one assistant run: the common job fields plus the visible recipe results.
 * The companion's toJson builds the object {"connectivity_assistant_results": [...]}. putIntoJson
 * nests that object under the job key, and the job's broadcast also sends it.
 */
package app.connectivity.assistant

import app.connectivity.ConnectivityAssistantResult
import app.device.SdkApplication
import job.JobResult
import org.json.JSONArray
import org.json.JSONObject

internal data class ConnectivityAssistantJobResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val connectivityAssistantResults: List<ConnectivityAssistantResult>
) : JobResult() {

    override fun putIntoJson(jsonObject: JSONObject) {
        jsonObject.put(JOB_RESULT_KEY, toJson(connectivityAssistantResults))
    }

    companion object {
        private const val JOB_RESULT_KEY = "CONNECTIVITY_ASSISTANT_JOB_RESULT"

        /**
         * Each result is converted by the jsonUtils of SdkApplication.instance, so that instance
         * must exist before this is called. An empty list still yields the key, holding an empty
         * array.
         */
        fun toJson(connectivityAssistantResults: List<ConnectivityAssistantResult>): JSONObject {
            val connectivityAssistantJobResultJson = JSONObject()

            SdkApplication.instance.jsonUtils.let { mapper ->
                val connectivityAssistantResultsJsonArray = JSONArray()
                connectivityAssistantResults.forEach { connectivityAssistantResultsJsonArray.put(mapper.mapToJson(it)) }

                connectivityAssistantJobResultJson
                    .put(
                        "connectivity_assistant_results",
                        connectivityAssistantResultsJsonArray
                    )
            }

            return connectivityAssistantJobResultJson
        }
    }
}
