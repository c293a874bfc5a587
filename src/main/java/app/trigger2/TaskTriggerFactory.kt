package app.trigger2

import app.trigger.TriggerSource

/**
 * Builds a task's triggers from their config names. Stands for the trigger module's TriggerFactory
 * (app/trigger2/TriggerFactory.kt) until its triggers are in the build: no trigger type has a class yet,
 * so every name gives none.
 */
class TriggerFactory {

    fun createTrigger(triggerType: TriggerType?): TriggerSource? = null

    fun createTriggers(rawTriggerValues: List<String>): ArrayList<TriggerSource> =
        rawTriggerValues.mapNotNullTo(arrayListOf()) { createTrigger(TriggerType.fromString(it)) }
}
