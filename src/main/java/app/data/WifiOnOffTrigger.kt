/*
 * Wi-Fi on/off trigger that notifies its listener whenever the NetworkEventStabiliser calls back,
 * having registered itself as the stabiliser's on/off listener at construction.
 */
package app.data

import app.stabiliser.NetworkEventStabiliser
import app.stabiliser.StabilisedEventListener
import app.trigger2.DeviceEvent
import app.trigger2.TriggerDataSource
import app.trigger2.TriggerSource
import db.NetworkStateRepository

public class WifiOnOffTrigger(
  val networkStateRepository: NetworkStateRepository,
  networkEventStabiliser: NetworkEventStabiliser
) : TriggerDataSource(), StabilisedEventListener {
  init {
    networkEventStabiliser.wifiOnOffListener = this
  }

  override fun onStabilisedEvent() {
    notifyListener()
  }

  override val triggerType: TriggerSource
    get() = TriggerSource.WIFI_ON_OFF_TRIGGER

  override val supportedEvents: List<DeviceEvent>
    get() = listOf(DeviceEvent.WIFI_ON, DeviceEvent.WIFI_OFF)
}
