/*
 * Wi-Fi connection trigger that receives repository network-change callbacks and forwards them to
 * the NetworkEventStabiliser as WIFI_CONNECTED_STATE_UPDATED. The stabiliser then calls
 * onStabilisedEvent, which notifies the attached monitor listener. The init block registers the
 * trigger with the stabiliser for its whole lifetime.
 */
package app.data

import android.net.Network
import app.monitor.TriggerMonitor
import app.stabiliser.NetworkEventStabiliser
import app.stabiliser.NetworkEventType
import app.stabiliser.StabilisedEventListener
import app.trigger2.DeviceEvent
import app.trigger2.TriggerDataSource
import app.trigger2.TriggerSource
import db.NetworkStateRepository

public class WifiConnectedTrigger(
  val networkStateRepository: NetworkStateRepository,
  val networkEventStabiliser: NetworkEventStabiliser,
) : TriggerDataSource(), StabilisedEventListener, NetworkStateRepository.WifiChangeListener {
  init {
    networkEventStabiliser.wifiConnectedListener = this
  }

  override fun onStabilisedEvent() {
    notifyListener()
  }

  override val triggerType: TriggerSource
    get() = TriggerSource.WIFI_CONNECTED_STATE_TRIGGER

  override val supportedEvents: List<DeviceEvent>
    get() = listOf(
      DeviceEvent.WIFI_CONNECTED,
      DeviceEvent.WIFI_CONNECTED_TO_SSID, DeviceEvent.WIFI_DISCONNECTED
    )

  // Registers for network changes only while a listener is attached
  override var listener: TriggerMonitor.Listener? = null
    set(value) {
      field = value
      if (value == null) {
        // Setting null unregisters, so the repository stops calling onNetworkChanged.
        networkStateRepository.removeWifiListener(this)
      } else {
        networkStateRepository.addWifiListener(this)
      }
    }

  override fun onNetworkChanged(network: Network) {
    // The change is published rather than passed on directly, so the listener hears of it only
    // through the stabiliser's onStabilisedEvent callback.
    networkEventStabiliser.publish(NetworkEventType.WIFI_CONNECTED_STATE_UPDATED)
  }
}
