/*
 * Callback that NetworkEventStabiliser runs once a burst of events has settled.
 */
package app.stabiliser

interface StabilisedEventListener {
    fun onStabilisedEvent()
}
