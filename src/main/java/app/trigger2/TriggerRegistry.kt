package app.trigger2

import app.trigger.TriggerSource

/**
 * Holds at most one trigger per TriggerType, so adding a second trigger of the same type replaces
 * the first. Every access locks the map.
 */
class TriggerRegistry(val application: Any) {

    /** Told the registered triggers after each update, so their data sources can be watched. */
    var onTriggersUpdated: ((List<TriggerSource>) -> Unit)? = null

    private val triggers = mutableMapOf<TriggerType, TriggerSource>()

    fun add(trigger: TriggerSource) {
        synchronized(triggers) { triggers[trigger.getTriggerResult()] = trigger }
    }

    /**
     * Matches by trigger type, not by instance.
     */
    operator fun contains(trigger: TriggerSource): Boolean {
        return synchronized(triggers) { triggers[trigger.getTriggerResult()] != null }
    }

    /**
     * Returns a copy, so callers iterate without holding the lock.
     */
    fun list(): List<TriggerSource> = synchronized(triggers) { triggers.values.toList() }

    fun remove(trigger: TriggerSource) {
        synchronized(triggers) { triggers.remove(trigger.getTriggerResult()) }
    }

    fun lock(): Any = triggers

    /** Starts a new registration: the triggers registered before are dropped. */
    fun beginUpdate() {
        synchronized(triggers) { triggers.clear() }
    }

    fun endUpdate() {
        onTriggersUpdated?.invoke(list())
    }

    companion object {
        fun registerTriggers(registry: TriggerRegistry, triggers: List<TriggerSource>) {
            triggers.forEach { registry.add(it) }
        }
    }
}
