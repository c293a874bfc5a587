package app.monitor

import app.trigger2.TriggerDataSource
import app.trigger2.TriggerSource
import app.trigger.TriggerSource as Trigger

/**
 * Watches the data sources of the registered triggers: it is their listener while their triggers
 * are registered, and tells [onTrigger] which family of events may have changed.
 */
class TriggerMonitor(private val onTrigger: (TriggerSource) -> Unit) {

    /** Told when a data source's events may have changed. */
    interface Listener {
        fun onTriggerDataChanged(dataSource: TriggerDataSource)
    }

    private val watched = mutableSetOf<TriggerDataSource>()

    /** Watches the data sources of these triggers and stops watching all others. */
    fun watch(triggers: List<Trigger>) {
        val dataSources = triggers.map { it.triggerDataSource }.toSet()
        synchronized(watched) {
            (watched - dataSources).forEach { it.listener = null }
            (dataSources - watched).forEach { it.listener = listener }
            watched.clear()
            watched.addAll(dataSources)
        }
    }

    fun stop() = watch(emptyList())

    private val listener = object : Listener {
        override fun onTriggerDataChanged(dataSource: TriggerDataSource) {
            onTrigger(dataSource.triggerType)
        }
    }
}
