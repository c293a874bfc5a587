package app.jobresult

/** The view a job-result client hands the service's results to. */
interface JobResultListener {
    fun onTaskResult(taskId: String, jobId: String, result: String)
    fun onJobResult(taskId: String, jobId: String, result: String)
    fun onUpdate(type: String)
    fun onJobError(taskId: String, jobId: String, error: String)
    fun onStart(type: String)
    fun onTypeResult(type: String, result: String)
}
