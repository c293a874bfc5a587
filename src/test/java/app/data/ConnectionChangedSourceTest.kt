/*
 * Checks the network-connection trigger against a shadow ConnectivityManager. The test builds a
 * real NetworkInfoProvider over the system services, wraps it in the trigger with a stabiliser,
 * and counts listener calls. Each report sets the active network and capabilities, invokes every
 * registered network callback, then advances the main looper. This shows that only a change of
 * connection fires, that start() fires on its own, and that dropping the listener unregisters the
 * callbacks.
 */
package app.data

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.TelephonyManager
import app.device.DeviceSdk
import app.ip.IpV4Obfuscator
import app.ip.IpV6Obfuscator
import app.monitor.TriggerMonitor
import app.network.NetworkCallbackMonitor
import app.stabiliser.NetworkEventStabiliser
import app.trigger2.NetworkConnectionTrigger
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
class ConnectionChangedSourceTest {

    @Test
    fun connectionChangedSourceFiresOnANewConnectionOnlyAndOnStart() {
        val app: Application = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val wifi = app.getSystemService(WifiManager::class.java)
        // A dynamic proxy answers true to every call, so every permission check passes.
        val permissions = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PermissionChecker::class.java)) { _, _, _ -> true } as PermissionChecker
        val repository = NetworkInfoProvider(DeviceSdk(), wifi, connectivity, NetworkCallbackMonitor(connectivity),
            permissions, IpV4Obfuscator(), IpV6Obfuscator(), CurrentWifiStatus(wifi))
        val source = NetworkConnectionTrigger(
            DeviceConnectionRepository(repository, wifi, app.getSystemService(TelephonyManager::class.java)),
            repository, NetworkEventStabiliser())
        var fired = 0
        source.listener = object : TriggerMonitor.Listener {
            override fun onTriggerDataChanged(dataSource: TriggerDataSource) {
                fired++
            }
        }

        // The state is set on the shadow first so that the trigger reads the new connection when
        // the callbacks reach it. Idling through 3 s of looper time lets delayed stabiliser work
        // run before the count is checked.
        fun report(type: Int, subtype: Int, transport: Int) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED))
            val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) }
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, caps)
            shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(3), caps) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        }

        report(ConnectivityManager.TYPE_WIFI, 0, NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals(1, fired)
        // The same connection reported again is no change.
        report(ConnectivityManager.TYPE_WIFI, 0, NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals(1, fired)
        // Wi-Fi then LTE is a change of connection, so the count goes from 1 to 2.
        report(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, NetworkCapabilities.TRANSPORT_CELLULAR)
        assertEquals(2, fired)

        // start() notifies the listener even though the connection is unchanged, taking the count
        // from 2 to 3.
        source.start()
        assertEquals(3, fired)

        // Clearing the listener is what unregisters the trigger's network callbacks.
        source.listener = null
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
    }
}
