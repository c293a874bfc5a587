/*
 * Builds a WifiConnectedTrigger of type CONNECTED_TO_SSID by hand on a NetworkInfoProvider over
 * the current application's Wi-Fi and connectivity managers. It then checks shouldTrigger for one
 * task whose last ServerItem argument is "Home". The test expects the SSID to match that value in
 * full, and the active network to be Wi-Fi rather than mobile, for the trigger to fire.
 */
package app.trigger2

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import app.config3.ScheduleConfig
import app.config3.ServerItem
import app.data.NetworkInfoProvider
import app.device.BaseSdkApplication
import app.device.DeviceSdk
import app.device.SdkApplication
import app.ip.IpV4Obfuscator
import app.ip.IpV6Obfuscator
import app.network.NetworkCallbackMonitor
import app.stabiliser.NetworkEventStabiliser
import app.style.StyleResources
import app.sync.DataUsageLimits
import com.raltatia.sdk.common.measurements.base.CurrentWifiStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import permission.api.PermissionChecker
import java.lang.reflect.Proxy
import app.data.WifiConnectedTrigger as WifiConnectedDataSource

@RunWith(RobolectricTestRunner::class)
class WifiSsidTriggerTest {

    @Test
    fun ssidTriggerFiresOnlyWhenConnectedToAnSsidTheTaskPatternFullyMatches() {
        val app = RuntimeEnvironment.getApplication()
        app.contentResolver.acquireContentProviderClient(BaseSdkApplication.providerAuthority(app))!!.close()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val wifi = app.getSystemService(WifiManager::class.java)
        // A dynamic proxy that answers true to every call, so each permission check it receives
        // passes.
        val permissions = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PermissionChecker::class.java)) { _, _, _ -> true } as PermissionChecker
        val repository = NetworkInfoProvider(DeviceSdk(), wifi, connectivity, NetworkCallbackMonitor(connectivity),
            permissions, IpV4Obfuscator(), IpV6Obfuscator(), CurrentWifiStatus(wifi))
        val trigger = WifiConnectedTrigger(WifiConnectedTriggerType.CONNECTED_TO_SSID,
            WifiConnectedDataSource(repository, NetworkEventStabiliser()), StyleResources())
        // The task has no jobs and one execution trigger, WIFI_CONNECTED_TO_SSID.
        val task = SdkApplication.getInstance().taskItemConfigMapper().createTask(
            ServerItem("ssid", "ssid", "", ScheduleConfig(0L), emptyList(), listOf("WIFI_CONNECTED_TO_SSID"),
                emptyList(), DataUsageLimits(), true, false, "", false, emptyList(), 0, "Home")
        )
        fun connectTo(ssid: String, type: Int) {
            // The connection type is the only thing that varies here. The subtype is 0, and the
            // network is connected and available.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
            // The SSID is set on a fresh WifiInfo that the shadowed Wi-Fi manager reports as its
            // connection.
            shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(ssid) })
        }

        // "Home-5G" only starts with "Home", so it must not trigger.
        connectTo("Home-5G", ConnectivityManager.TYPE_WIFI)
        val partial = trigger.shouldTrigger(task)
        connectTo("Home", ConnectivityManager.TYPE_WIFI)
        val full = trigger.shouldTrigger(task)
        // The same SSID with a mobile active network must not trigger.
        connectTo("Home", ConnectivityManager.TYPE_MOBILE)
        val onCellular = trigger.shouldTrigger(task)
        // The three results are compared as one list, so a failure shows every case at once.
        assertEquals(listOf(false, true, false), listOf(partial, full, onCellular))
    }
}
