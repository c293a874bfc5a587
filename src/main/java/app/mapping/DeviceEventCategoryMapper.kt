/*
 * Sorts individual device events into coarser event groups. The generic map entry point casts its
 * input and hands it to toEventGroup, which returns one group for each family of related events
 * and null for any event it does not list.
 */
package app.mapping

import app.event.EventGroup
import app.result.Mapper
import app.trigger2.DeviceEvent

class DeviceEventCategoryMapper : Mapper<Any, EventGroup?> {

    /**
     * Input must be a DeviceEvent; anything else fails the cast with a ClassCastException before
     * any mapping happens.
     */
    override fun map(input: Any): EventGroup? {
        return toEventGroup(input as DeviceEvent)
    }

    fun toEventGroup(input: DeviceEvent): EventGroup? {
        return when (input) {
            DeviceEvent.POWER_CONNECTED, DeviceEvent.POWER_DISCONNECTED -> EventGroup.POWER_STATE
            DeviceEvent.DEVICE_SHUTDOWN -> EventGroup.DEVICE_SHUTDOWN
            DeviceEvent.BATTERY_LOW, DeviceEvent.BATTERY_OK -> EventGroup.BATTERY_STATE
            DeviceEvent.SCREEN_ON, DeviceEvent.SCREEN_OFF -> EventGroup.SCREEN_STATE
            DeviceEvent.ON_CALL, DeviceEvent.NOT_ON_CALL -> EventGroup.CALL_STATE
            // All mobile-generation, cellular, Wi-Fi and generic network connect or disconnect
            // events fold into one radio group, so callers cannot tell them apart by group alone.
            DeviceEvent.TWO_G_CONNECTED,
            DeviceEvent.TWO_G_DISCONNECTED,
            DeviceEvent.THREE_G_CONNECTED,
            DeviceEvent.THREE_G_DISCONNECTED,
            DeviceEvent.FOUR_G_CONNECTED,
            DeviceEvent.FOUR_G_DISCONNECTED,
            DeviceEvent.FIVE_G_CONNECTED,
            DeviceEvent.FIVE_G_DISCONNECTED,
            DeviceEvent.FIVE_G_AVAILABLE,
            DeviceEvent.FIVE_G_MMWAVE_ENABLED,
            DeviceEvent.FIVE_G_MMWAVE_DISABLED,
            DeviceEvent.FIVE_G_STANDALONE_CONNECTED,
            DeviceEvent.FIVE_G_STANDALONE_DISCONNECTED,
            DeviceEvent.CELLULAR_CONNECTED,
            DeviceEvent.CELLULAR_DISCONNECTED,
            DeviceEvent.WIFI_ON,
            DeviceEvent.WIFI_OFF,
            DeviceEvent.WIFI_CONNECTED,
            DeviceEvent.NETWORK_CONNECTED,
            DeviceEvent.WIFI_CONNECTED_TO_SSID,
            DeviceEvent.NETWORK_DISCONNECTED,
            DeviceEvent.WIFI_DISCONNECTED -> EventGroup.RADIO_STATE
            DeviceEvent.WIFI_SCAN -> EventGroup.WIFI_SCAN
            else -> {
                // Events with no listed group yield null, so callers of map must handle a missing
                // group.
                null
            }
        }
    }
}
