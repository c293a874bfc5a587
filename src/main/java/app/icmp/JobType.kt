/*
 * Names the SDK's job types; fromName matches a config name exactly, case included, and gives null
 * for any unknown name.
 */
package app.icmp

enum class JobType {
    CONNECTIVITY_ASSISTANT, CORE, DOWNLOAD_SPEED, JOB_RESULT, LATENCY, PUBLIC_IP, SEND_RESULTS, THROUGHPUT_DOWNLOAD,
    THROUGHPUT_ICMP, THROUGHPUT_SERVER_RESPONSE, THROUGHPUT_UPLOAD, UPLOAD_SPEED, VIDEO;

    companion object {
        @JvmStatic
        fun fromName(name: String): JobType? = values().firstOrNull { it.name == name }
    }
}
