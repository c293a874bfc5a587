package app.compat

import android.app.job.JobInfo
import android.os.Build
import android.os.Bundle
import android.annotation.TargetApi

object JobInfoHelper {
    /** Attaches the task's bundle to the job; transient extras need Oreo. */
    @TargetApi(Build.VERSION_CODES.O)
    @JvmStatic
    fun putExtras(builder: JobInfo.Builder, bundle: Bundle) {
        builder.setTransientExtras(bundle)
    }
}
