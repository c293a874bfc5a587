/*
 * Bridges app visibility changes into the trigger monitor. It registers itself with the visibility
 * repository once a monitor listener is set and unregisters when the listener is cleared. It
 * forwards both visible and invisible transitions as one notification, and the lifecycle triggers
 * then read the current visibility themselves.
 */
package app.trigger2

import app.data.AppVisibilityRepository
import app.monitor.TriggerMonitor

class AppLifecycleDataSource(val appVisibilityRepository: AppVisibilityRepository):
    TriggerDataSource(), AppVisibilityRepository.AppVisibilityListener {

    override fun onAppVisible() {
        notifyListener()
    }

    override fun onAppInvisible() {
        notifyListener()
    }

    override var listener: TriggerMonitor.Listener? = null
        set(value) {
            field = value
            if (field == null) {
                appVisibilityRepository.removeListener(this)
            } else {
                // Locking the repository's listener collection around the contains check keeps
                // repeated non-null assignments from registering this source twice.
                synchronized(appVisibilityRepository.listeners) {
                    if (!appVisibilityRepository.listeners.contains(this)) {
                        appVisibilityRepository.listeners.add(this)
                    }
                }
            }
        }

    fun isAppVisible(): Boolean {
        appVisibilityRepository.let {
            "get App visible -> ${it.isAppVisible}"
            return it.isAppVisible
        }
    }

    override val triggerType = Companion.triggerType

    override val supportedEvents = supportedTypes

    companion object {
        val triggerType = TriggerSource.APP_LIFECYCLE_TRIGGER
        val supportedTypes = listOf(
            TriggerType.APP_LIFECYCLE,
            TriggerType.APP_BACKGROUND,
            TriggerType.APP_FOREGROUND
        )
    }
}
