/*
 * Pairs an improved location and an expired one with their TriggerType.
 */
package app.trigger2

enum class LocationTriggerType(val triggerType: TriggerType) {
    LOCATION_HAS_IMPROVED(TriggerType.LOCATION_HAS_IMPROVED),
    LOCATION_EXPIRED(TriggerType.LOCATION_EXPIRED)
}
