package app.ping

import android.content.Context

/** The context the measurement engines read, set by the job before it runs them. */
object AppContextHolder {
    @Volatile
    var context: Context? = null
}
