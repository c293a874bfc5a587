/*
 * Tests for two Wi-Fi triggers built on a real NetworkInfoProvider, whose permission checker
 * answers true to every call. The on/off trigger is driven by WIFI_STATE_CHANGED broadcasts, and
 * the connected trigger by network callbacks on a shadow ConnectivityManager. After each event the
 * main looper is advanced 3 s so stabilised work runs. Listeners record the state the trigger's
 * repository reports at the moment of each notification.
 */
package app.data

import android.app.Application
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import app.config3.ConnectionState
import app.device.DeviceSdk
import app.ip.IpV4Obfuscator
import app.ip.IpV6Obfuscator
import app.monitor.TriggerMonitor
import app.network.NetworkCallbackMonitor
import app.stabiliser.NetworkEventStabiliser
import app.trigger2.TriggerDataSource
import com.raltatia.sdk.common.measurements.base.CurrentWifiStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import permission.api.PermissionChecker
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WifiTriggerSourceTest {

    /**
     * Capabilities that carry only the given transport, used to pose as a Wi-Fi or cellular
     * network.
     */
    private fun capabilities(transport: Int) = ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addTransportType(transport)
    }

    @Test
    fun wifiOnOffSourceFiresWhenTheRadioIsSwitched() {
        val app: Application = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val wifi = app.getSystemService(WifiManager::class.java)
        val permissions = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PermissionChecker::class.java)) { _, _, _ -> true } as PermissionChecker
        val repository = NetworkInfoProvider(DeviceSdk(), wifi, connectivity, NetworkCallbackMonitor(connectivity),
            permissions, IpV4Obfuscator(), IpV6Obfuscator(), CurrentWifiStatus(wifi))
        // This trigger's stabiliser is given the application, unlike the connected trigger's.
        val source = WifiOnOffTrigger(repository, NetworkEventStabiliser(app))
        val seen = mutableListOf<Boolean>()
        source.listener = object : TriggerMonitor.Listener {
            override fun onTriggerDataChanged(dataSource: TriggerDataSource) {
                seen.add((dataSource as WifiOnOffTrigger).networkStateRepository.isWifiEnabled())
            }
        }

        // The radio flag is set before the broadcast, so the listener reads the new state when it
        // is notified.
        wifi.isWifiEnabled = false
        app.sendBroadcast(android.content.Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        wifi.isWifiEnabled = true
        app.sendBroadcast(android.content.Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // One notification per broadcast, in order: disabled and then enabled.
        assertEquals(listOf(false, true), seen)
    }

    @Test
    fun wifiConnectedSourceFiresOnceAfterWifiSettlesAndNotForCellular() {
        val app: Application = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val wifi = app.getSystemService(WifiManager::class.java)
        val permissions = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PermissionChecker::class.java)) { _, _, _ -> true } as PermissionChecker
        val repository = NetworkInfoProvider(DeviceSdk(), wifi, connectivity, NetworkCallbackMonitor(connectivity),
            permissions, IpV4Obfuscator(), IpV6Obfuscator(), CurrentWifiStatus(wifi))
        val source = WifiConnectedTrigger(repository, NetworkEventStabiliser())
        val fired = mutableListOf<ConnectionState>()
        source.listener = object : TriggerMonitor.Listener {
            override fun onTriggerDataChanged(dataSource: TriggerDataSource) {
                fired.add((dataSource as WifiConnectedTrigger).networkStateRepository.getWifiState())
            }
        }
        // Setting the listener registered exactly one network callback, which the test then drives
        // by hand.
        assertEquals(1, shadowOf(connectivity).networkCallbacks.size)

        // The system brings up Wi-Fi; its callbacks come in a burst and the source fires once.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val wifiCaps = capabilities(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifiCaps)
        val wifiNetwork: Network = ShadowNetwork.newInstance(7)
        // Each registered callback gets the same capabilities change twice. The stabilised trigger
        // turns that burst into a single CONNECTED.
        shadowOf(connectivity).networkCallbacks.forEach {
            it.onCapabilitiesChanged(wifiNetwork, wifiCaps)
            it.onCapabilitiesChanged(wifiNetwork, wifiCaps)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf(ConnectionState.CONNECTED), fired)

        // A cellular network changing says nothing about Wi-Fi.
        shadowOf(connectivity).networkCallbacks.forEach {
            // A change on another, cellular-only network leaves the count at one.
            it.onCapabilitiesChanged(ShadowNetwork.newInstance(8), capabilities(NetworkCapabilities.TRANSPORT_CELLULAR))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1, fired.size)

        // Wi-Fi lost: the active network is now cellular, and the source fires again.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED))
        // The active network is switched to cellular before onLost. The trigger then reads
        // DISCONNECTED for Wi-Fi.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities(NetworkCapabilities.TRANSPORT_CELLULAR))
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(wifiNetwork) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf(ConnectionState.CONNECTED, ConnectionState.DISCONNECTED), fired)

        // Without a listener the source stops watching the system.
        source.listener = null
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
    }
}
