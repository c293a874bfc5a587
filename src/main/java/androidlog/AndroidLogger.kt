/*
 * Koin logger that writes each message to the Android log under one fixed tag, with the Android
 * priority taken from the Koin level.
 */
package androidlog

import android.util.Log
import org.koin.core.logger.Level
import org.koin.core.logger.Logger

/**
 * Koin's log written to the Android log.
 */
class AndroidLogger(level: Level) : Logger(level) {

    override fun display(level: Level, msg: String) {
        // Any level without its own branch here is logged at verbose priority.
        when (level) {
            Level.DEBUG -> Log.d(TAG, msg)
            Level.INFO -> Log.i(TAG, msg)
            Level.WARNING -> Log.w(TAG, msg)
            Level.ERROR -> Log.e(TAG, msg)
            else -> Log.v(TAG, msg)
        }
    }

    private companion object {
        const val TAG = "[Koin]"
    }
}
