package app.trigger2

import app.monitor.TriggerMonitor

/**
 * A source of device events of one family. It tells its listener when the events it supports may
 * have changed; the triggers built on it then decide whether they fire.
 */
abstract class TriggerDataSource {

    abstract val triggerType: TriggerSource

    abstract val supportedEvents: List<DeviceEvent>

    /** Sources that watch the system only while someone listens override the setter. */
    open var listener: TriggerMonitor.Listener? = null

    /** Sources that report their state at once when started override this. */
    open fun start() {}

    fun notifyListener() {
        listener?.onTriggerDataChanged(this)
    }
}
