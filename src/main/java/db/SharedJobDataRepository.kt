package db

import app.storage.KeyValueRepository

/**
 * What one job leaves for the jobs after it: the last video host and IP and when they were seen.
 */
class SharedJobDataRepository(private val keyValueRepository: KeyValueRepository) {

    fun setHost(host: String?, time: Long) = put(HOST, host, time)

    fun setIp(ip: String?, time: Long) = put(IP, ip, time)

    private fun put(key: String, value: String?, time: Long) {
        if (value == null) {
            keyValueRepository.remove(key)
        } else {
            keyValueRepository.putString(key, value)
        }
        keyValueRepository.putLong("${key}_time", time)
    }

    companion object {
        const val HOST = "shared_video_host"
        const val IP = "shared_video_ip"
    }
}
