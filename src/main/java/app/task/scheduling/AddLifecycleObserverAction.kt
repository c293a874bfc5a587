package app.task.scheduling

import androidx.lifecycle.v_2
import com.raltatia.sdk.domain.ApplicationLifecycleListener

internal class AddLifecycleObserverAction(
        private val lifecycleOwner: v_2?,
        private val listener: ApplicationLifecycleListener): () -> Unit{

    /**
     * Does nothing when lifecycleOwner or its q is null.
     */
    override fun invoke() {
        lifecycleOwner?.q?.a(listener)
    }

}
