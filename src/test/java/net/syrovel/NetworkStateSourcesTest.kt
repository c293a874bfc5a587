/*
 * Robolectric tests of two sources of network state, both fed by faked system services through
 * Robolectric shadows. NetworkLiveData is observed forever and each emitted value is flattened to
 * one string, so a check compares the latest emission; ContinuousNetworkDetector runs on its own
 * thread and reports through an EventSink whose calls are collected. setUp grants network and
 * phone-state permissions and sets the operator name that ends every NetworkLiveData string.
 */
package net.syrovel

import android.Manifest
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.AccessNetworkConstants
import android.telephony.NetworkRegistrationInfo
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import androidx.lifecycle.Observer
import app.common.ErrorLogger
import app.device.DeviceSdk
import app.network.detect.ConnectivityProbe
import app.network.detect.ContinuousNetworkDetector
import app.network.detect.NetworkStateReporter
import app.networkui.ConnectionType
import app.networkui.NetworkUiState
import app.state.ConnectionStateFlags
import com.raltatia.sdk.common.measurements.base.NrStateMatcher
import events.EventSink
import events.Metric
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import permission.fragment.FragmentPermissionChecker
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class NetworkStateSourcesTest {
    private lateinit var app: Application
    private lateinit var connectivity: ConnectivityManager
    private lateinit var telephony: TelephonyManager

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE)
        connectivity = app.getSystemService(ConnectivityManager::class.java)
        telephony = app.getSystemService(TelephonyManager::class.java)
        shadowOf(telephony).setNetworkOperatorName("Operator")
    }

    /**
     * A negative type means no active network at all (null NetworkInfo); otherwise a connected,
     * available network of the given type and subtype.
     */
    private fun setActiveNetwork(type: Int, subtype: Int) {
        shadowOf(connectivity).setActiveNetworkInfo(if (type < 0) null else ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED))
    }

    private fun observe(): Pair<NetworkLiveData, MutableList<String>> {
        val liveData = NetworkLiveData(
            app, telephony, connectivity, app.getSystemService(WifiManager::class.java), NrStateMatcher(),
            DeviceSdk(), NetworkUiState(), FragmentPermissionChecker(app, DeviceSdk()), ErrorLogger()
        )
        val seen = mutableListOf<String>()
        // observeForever makes the live data active without a lifecycle owner, so it starts
        // listening; fields are joined as connection type, transport type, subtype, SSID and
        // operator.
        liveData.observeForever(Observer {
            seen.add("${it.connectionType} ${it.transportType} ${it.networkSubtype} ${it.wifiSsid} ${it.operatorName}")
        })
        return liveData to seen
    }

    @Test
    fun networkLiveDataReportsWifiCellularWithNrAndNone() {
        val wifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(wifiInfo).setSSID("Home")
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifiInfo)
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN)
        setActiveNetwork(ConnectivityManager.TYPE_WIFI, 0)
        val (_, seen) = observe()

        // The connectivity broadcast prompts a new value and idling the main looper delivers it.
        // The transport field reads 1 for WiFi, 0 for mobile and -1 for none, matching
        // ConnectivityManager's TYPE_WIFI and TYPE_MOBILE values.
        app.sendBroadcast(android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("WIFI 1 0 Home Operator", seen.last())

        // A mobile network whose registration reports NR connected shows NR, not its LTE subtype.
        setActiveNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)
        // Blank connection info makes the SSID WifiManager's <unknown ssid> placeholder.
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(ShadowWifiInfo.newInstance())
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        shadowOf(telephony).setServiceState(ServiceState().apply {
            addNetworkRegistrationInfo(NetworkRegistrationInfo.Builder()
                .setDomain(NetworkRegistrationInfo.DOMAIN_PS)
                .setTransportType(AccessNetworkConstants.TRANSPORT_TYPE_WWAN)
                .setRegistrationState(NetworkRegistrationInfo.REGISTRATION_STATE_HOME)
                .build().apply { nrState = NetworkRegistrationInfo.NR_STATE_CONNECTED })
        })
        // No broadcast is sent here, so this emission comes from the service-state change alone.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("MOBILE 0 ${TelephonyManager.NETWORK_TYPE_NR} <unknown ssid> Operator", seen.last())

        // Without NR the telephony data network type is the subtype.
        shadowOf(telephony).setServiceState(ServiceState())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("MOBILE 0 ${TelephonyManager.NETWORK_TYPE_LTE} <unknown ssid> Operator", seen.last())

        setActiveNetwork(-1, 0)
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN)
        app.sendBroadcast(android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        // With no active network and an unknown data type the subtype falls to 0.
        assertEquals("NONE -1 0 <unknown ssid> Operator", seen.last())
    }

    @Test
    fun continuousDetectorReportsTheFirstNetworkThenEachChange() {
        setActiveNetwork(ConnectivityManager.TYPE_WIFI, 0)
        val events = CopyOnWriteArrayList<String>()
        // The sink is called on the detector's thread, hence the thread-safe list; each event
        // becomes its name followed by its entries.
        val sink = EventSink { name, entries, _ -> events.add(name + entries.joinToString { it.toString() }) }
        val flags = object : ConnectionStateFlags {
            override fun isReady() = true
            override fun isActive() = true
            override fun isEnabled() = true
            override fun isAvailable() = true
        }
        val detector = ContinuousNetworkDetector(ConnectivityProbe(flags, connectivity),
            object : NetworkStateReporter(sink) { override fun getElapsedMillis() = 5L })
        detector.start()
        try {
            // The first network seen is reported as NETWORK_DETECTED and later ones as
            // NETWORK_CHANGED; each wait polls because the detector works on its own thread.
            waitFor { events.size == 1 }
            setActiveNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)
            waitFor { events.size == 2 }
            setActiveNetwork(-1, 0)
            waitFor { events.size == 3 }
        } finally {
            // Stopped in finally, so a timed-out wait does not leave the thread running into later
            // tests.
            detector.stop()
        }
        // LTE shows as subtype 13, its TelephonyManager value; unlike NetworkLiveData, no network
        // reports subtype -1 here.
        assertEquals(listOf("NETWORK_DETECTEDTYPE=1, SUBTYPE=0", "NETWORK_CHANGEDTYPE=0, SUBTYPE=13",
            "NETWORK_CHANGEDTYPE=-1, SUBTYPE=-1"), events.toList())
        // stop must end the detector's thread; the join allows it two seconds.
        detector.thread.join(2000)
        assertEquals(false, detector.thread.isAlive)
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls every 20 ms for up to 5 seconds and returns silently on timeout, leaving the
        // following assertion to fail.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    }
}
