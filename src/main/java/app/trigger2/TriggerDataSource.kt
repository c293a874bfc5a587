package app.trigger2

/**
 * The source of the events a trigger reacts to.
 */
abstract class TriggerDataSource
