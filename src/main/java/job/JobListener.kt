package job

/**
 * Told of a job's results: its progress result before the job finishes and its final one after.
 * The other names are those the jobs call them by.
 */
interface JobListener {
    fun onProgress(jobType: String, result: JobResult)

    fun onJobResult(jobType: String, result: JobResult)

    /** A job that ends with no result tells why. */
    fun onError(jobType: String, error: String) {}

    fun onResult(jobType: String, result: JobResult) = onProgress(jobType, result)

    fun onTaskProgress(jobType: String, result: JobResult) = onProgress(jobType, result)

    fun onComplete(jobType: String, result: JobResult) = onJobResult(jobType, result)

    fun onTaskCompleted(jobType: String, result: JobResult) = onJobResult(jobType, result)
}
