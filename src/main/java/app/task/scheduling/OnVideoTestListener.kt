package app.task.scheduling

import android.os.IBinder
import android.os.IInterface

/** The video test binder's caller-side listener (descriptor com.raltatia.sdk.data.task.OnVideoTestListener). */
interface OnVideoTestListener : IInterface {

    abstract class Stub {
        /** A listener in another process, reached through its binder. */
        class Proxy(private val remote: IBinder) : OnVideoTestListener {
            override fun asBinder(): IBinder = remote
        }
    }
}
