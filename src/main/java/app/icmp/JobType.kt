package app.icmp

/**
 * The kinds of job a task runs; a job's name is its constant's name.
 */
enum class JobType {
    THROUGHPUT_ICMP,
    THROUGHPUT_SERVER_RESPONSE,
    THROUGHPUT_DOWNLOAD,
    THROUGHPUT_UPLOAD,
    VIDEO,
    CONNECTIVITY_ASSISTANT,
    SEND_RESULTS,
    LATENCY,
    DOWNLOAD_SPEED,
    UPLOAD_SPEED,
    JOB_RESULT;

    companion object {
        /** The type of the given job name, or null for a name no job has. */
        fun fromName(name: String): JobType? = values().firstOrNull { it.name == name }
    }
}
