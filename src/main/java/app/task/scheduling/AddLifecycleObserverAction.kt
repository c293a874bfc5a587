/*
 * Wraps adding an application lifecycle listener to an owner's lifecycle as a no-argument
 * function, so the registration can be handed around and run later.
 */
package app.task.scheduling

import androidx.lifecycle.LifecycleOwner
import com.raltatia.sdk.domain.ApplicationLifecycleListener

internal class AddLifecycleObserverAction(
        private val lifecycleOwner: LifecycleOwner?,
        private val listener: ApplicationLifecycleListener): () -> Unit{

    /**
     * Does nothing when lifecycleOwner is null.
     */
    override fun invoke() {
        lifecycleOwner?.lifecycle?.addObserver(listener)
    }

}
