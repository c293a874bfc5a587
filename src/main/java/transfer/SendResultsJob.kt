package transfer

import app.icmp.JobType
import app.telemetry.JobIdFactory
import job.Endpoint
import org.json.JSONArray
import org.json.JSONObject
import upload.UploadObserver

/**
 * The SEND_RESULTS job: when the user lets the SDK send data, posts the results its task keeps (a
 * JSON array of their rows) to the task's data endpoint. An upload that fails fails the job, which
 * still ends, so its task does too.
 */
class SendResultsJob(private val uploader: Uploader, jobIdFactory: JobIdFactory) : Endpoint(jobIdFactory) {

    override val jobType = JobType.SEND_RESULTS.name

    override fun runJob(taskId: Long, taskName: String, dataEndpoint: String, dataSendingEnabled: Boolean) {
        super.runJob(taskId, taskName, dataEndpoint, dataSendingEnabled)
        val task = task
        val results = task?.results
        if (results != null && task.preferences.isEnabled()) {
            val rows = JSONArray(results.selectResults(taskName).map { JSONObject(it.json) })
            uploader.setListener(object : UploadObserver {
                override fun onProgress(written: Int, total: Int) {}

                override fun onResult(result: DownloadResult) {
                    if (result !is DownloadResult.Success) jobListener?.onError(jobType, "Results not sent to $dataEndpoint")
                }
            })
            // The uploader reports before it returns.
            uploader.upload(dataEndpoint, rows.toString().toByteArray(), hashMapOf("Content-Type" to "application/json"), 0)
        }
        finishJob(taskName, taskId)
    }
}
