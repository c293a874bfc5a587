package app.device

import app.dispatch.DateTimeRepository
import app.storage.KeyValueRepository

/**
 * Counts the SDK's sessions: each start of the SDK is a new one, with its start time.
 */
class SessionRepository(private val keyValueRepository: KeyValueRepository, private val dateTimeRepository: DateTimeRepository) {

    fun startSession() {
        keyValueRepository.putLong(SESSION_INDEX, keyValueRepository.getLong(SESSION_INDEX, 0L) + 1)
        keyValueRepository.putLong(SESSION_START_TIME, dateTimeRepository.currentTimeMillis())
    }

    companion object {
        const val SESSION_INDEX = "session_index"
        const val SESSION_START_TIME = "session_start_time"
    }
}
