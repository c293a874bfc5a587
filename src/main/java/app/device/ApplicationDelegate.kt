package app.device

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import app.task.scheduling.AddLifecycleObserverAction
import app.task.scheduling.RemoveLifecycleObserverAction
import com.raltatia.sdk.domain.ApplicationLifecycleListener

/**
 * Tells the SDK when the host app comes into view and leaves it, from the SDK's start until
 * collection stops. The process lifecycle is only touched on the main thread.
 */
class ApplicationDelegate(application: Application) {

    private val listener = ApplicationLifecycleListener(application)
    private val mainHandler = Handler(Looper.getMainLooper())

    fun attach() {
        mainHandler.post { AddLifecycleObserverAction(ProcessLifecycleOwner.get(), listener).invoke() }
    }

    fun release() {
        mainHandler.post { RemoveLifecycleObserverAction(ProcessLifecycleOwner.get(), listener).invoke() }
    }
}
