/*
 * Exercises the execution triggers end to end. configure applies a config with one task per
 * trigger name; each task has a job that cannot be built. The tests then fake the system event: a
 * broadcast, a shadow service state, network callbacks or a location fix. assertRan reports which
 * tasks recorded a last execution time. Each test passes every trigger name it configured to
 * assertRan, so one check shows both the tasks that ran and those that did not. Several tests
 * reach system services through objects the locator already holds rather than through the current
 * application.
 */
package app.trigger2

import android.telephony.SubscriptionManager
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSubscriptionManager
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.location.Location
import android.media.AudioManager
import android.location.LocationManager
import android.os.Looper
import android.os.PowerManager
import android.telephony.TelephonyManager
import app.device.BaseSdkApplication
import app.device.SdkApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TriggersTest {

    private val locator get() = SdkApplication.getInstance()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        app.contentResolver.acquireContentProviderClient(BaseSdkApplication.providerAuthority(app))!!.close()
        locator.preferenceFlagRepository().setEnabled(true)
        // The locator outlives each test's host: start from no watched data source.
        locator.taskScheduler().triggerMonitor.stop()
    }

    /** Applies a config with one task per trigger name, each task named after its trigger. */
    private fun configure(vararg triggers: String) {
        // The task objects are joined with commas to form the JSON tasks array. Each task starts
        // with no initial delay and repeats hourly, up to 3 times.
        val tasks = triggers.joinToString(",") {
            """{"id":"$it","name":"$it","endpoint":"https://data-api.example.test/results",
               "schedule":{"initial_delay":0,"repeat_period":3600000,"repeat_count":3},"jobs":["NO_SUCH_JOB"],"execution_triggers":["$it"]}"""
        }
        // The config hash is the joined trigger names, so configs with different triggers carry
        // different hashes.
        locator.configSyncer().applyConfig(
            """{"content":{"lastModifiedAt":"2026-12-01T00:00:00Z","metaId":1,"config_id":7,"config_hash":"${triggers.joinToString()}",
               "cohort_id":"c1","config":{"tasks":[$tasks]}}}""")
    }

    /** Asserts which of the tasks have run, waiting briefly for those started on the executor. */
    private fun assertRan(expected: List<String>, vararg triggers: String) {
        // Moves the main looper 3 s ahead, so posted and delayed work on it runs before any task
        // state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // A task counts as run when its stored lastExecutionTime is above 0; a missing task or
        // output counts as 0. The result keeps the order of triggers, so expected must list names
        // in that same order.
        fun started() = triggers.filter { (locator.taskRepository().findTask(it)?.output?.lastExecutionTime ?: 0) > 0 }
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 20 ms for up to 5 s. After the deadline, the assertion below reports the
        // list actually seen.
        while (started() != expected && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(expected, started())
    }

    @Test
    fun everyConfigNameBuildsItsTriggerAndAFamilySharesOneDataSource() {
        // Each TriggerType must build a trigger whose result is that same type; the !! fails the
        // test for a type with no trigger.
        TriggerType.values().forEach {
            assertEquals(it, locator.triggerFactory().createTrigger(it)!!.getTriggerResult())
        }
        // An unknown name is dropped, and the remaining triggers keep their input order.
        val triggers = locator.triggerFactory().createTriggers(listOf("POWER_CONNECTED", "NO_SUCH_TRIGGER", "POWER_DISCONNECTED"))
        assertEquals(listOf(TriggerType.POWER_CONNECTED, TriggerType.POWER_DISCONNECTED), triggers.map { it.getTriggerResult() })
        // An identity check: both power triggers are expected to hold the very same data source
        // object.
        assertTrue(triggers[0].triggerDataSource === triggers[1].triggerDataSource)
    }

    @Test
    fun powerBatteryAndScreenTasksRunOnTheirBroadcastOnlyWhileTheStateHolds() {
        val all = arrayOf("POWER_CONNECTED", "BATTERY_LOW", "SCREEN_OFF")
        // Sends a sticky broadcast, so later reads of ACTION_BATTERY_CHANGED see these values; a
        // level of 80 on a scale of 100 is 80 %.
        fun battery(plugged: Int, level: Int) = app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100))
        // Starts unplugged at 80 %, so neither the power state nor the low-battery state holds
        // when the tasks are configured.
        battery(0, 80)
        configure(*all)
        assertRan(emptyList<String>(), *all)

        // The screen goes off (the system says so by broadcast); a battery-low broadcast while the
        // battery is at 80 % runs nothing.
        shadowOf(app.getSystemService(PowerManager::class.java)).turnScreenOn(false)
        assertRan(listOf("SCREEN_OFF"), *all)
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_LOW))
        assertRan(listOf("SCREEN_OFF"), *all)

        // Plugged in on AC at 10 %, so both states hold when their broadcasts below arrive.
        battery(BatteryManager.BATTERY_PLUGGED_AC, 10)
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_LOW))
        // SCREEN_OFF still counts from its earlier run, because its lastExecutionTime stays above
        // 0.
        assertRan(all.toList(), *all)
    }

    @Test
    fun bootShutdownAndScanTasksRunOnlyOnTheirOwnEvent() {
        val all = arrayOf("DEVICE_BOOT", "DEVICE_SHUTDOWN", "WIFI_SCAN")
        configure(*all)
        assertRan(emptyList<String>(), *all)
        // A scan result broadcast runs only WIFI_SCAN; boot and shutdown tasks wait for their own
        // broadcasts.
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        assertRan(listOf("WIFI_SCAN"), *all)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        app.sendBroadcast(Intent(Intent.ACTION_SHUTDOWN))
        assertRan(all.toList(), *all)
    }

    @Test
    fun callAndAudioTasksFollowThePhoneStateAndTheAudioMode() {
        val all = arrayOf("ON_CALL", "NOT_ON_CALL", "AUDIO_ON_VOIP_CALL", "AUDIO_ON_TELEPHONY_CALL")
        // The audio source is built on this test's audio manager.
        locator.audioStateTriggerDataSource = null
        configure(*all)
        // An off-hook phone state counts as on a call, so NOT_ON_CALL is not expected to run.
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK))
        assertRan(listOf("ON_CALL"), *all)
        // MODE_IN_COMMUNICATION counts as a VoIP call, not a telephony call.
        app.getSystemService(AudioManager::class.java).mode = AudioManager.MODE_IN_COMMUNICATION
        assertRan(listOf("ON_CALL", "AUDIO_ON_VOIP_CALL"), *all)
    }

    @Test
    fun appLifecycleTasksFollowTheAppsVisibility() {
        val all = arrayOf("APP_FOREGROUND", "APP_BACKGROUND", "APP_LIFECYCLE")
        configure(*all)
        // As the SDK's SET_APP_VISIBLE command reports the app coming to the foreground.
        val visibility = locator.appVisibilityRepository()
        visibility.isAppVisible = true
        visibility.hasBeenVisible = true
        // The listener list is copied under its lock and the listeners are called outside it. A
        // listener that changes the list therefore cannot disturb the iteration.
        synchronized(visibility.listeners) { visibility.listeners.toList() }.forEach { it.onAppVisible() }
        // The app became visible, so APP_BACKGROUND is not expected to run.
        assertRan(listOf("APP_FOREGROUND", "APP_LIFECYCLE"), *all)
    }

    @Test
    fun networkTasksRunWhenTheDeviceConnectsToLte() {
        val all = arrayOf("NETWORK_CONNECTED", "CELLULAR_CONNECTED", "FOUR_G_CONNECTED", "THREE_G_CONNECTED", "WIFI_CONNECTED")
        configure(*all)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE)
        connectToLte()
        // An LTE mobile connection runs the generic, cellular and 4G tasks but not the 3G or Wi-Fi
        // ones.
        assertRan(listOf("NETWORK_CONNECTED", "CELLULAR_CONNECTED", "FOUR_G_CONNECTED"), *all)
    }

    @Test
    fun networkTasksRunWhenThePhoneStateMayNotBeRead() {
        val all = arrayOf("CELLULAR_CONNECTED", "FOUR_G_CONNECTED")
        configure(*all)
        // Read phone state permission is turned off on the telephony manager the locator holds.
        shadowOf(locator.telephonyRepository().telephonyInfo.telephonyManager).setReadPhoneStatePermission(false)
        connectToLte()
        // The network type counts as unknown, so the connection is not 4G.
        assertRan(listOf("CELLULAR_CONNECTED"), *all)
    }

    @Test
    fun theTelephonyRepositoryReadsTheSimThatCarriesMobileData() {
        // The locator keeps the host it started with.
        val host = locator.application
        shadowOf(host).grantPermissions(android.Manifest.permission.READ_PHONE_STATE)
        val subscriptions = shadowOf(host.getSystemService(SubscriptionManager::class.java))
        subscriptions.setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo(),
            SubscriptionInfoBuilder.newBuilder().setId(2).buildSubscriptionInfo())
        // Subscription 2 is made the default for mobile data, so its operator is the one expected
        // below.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(2)
        // Each subscription id gets its own TelephonyManager, each reporting a different network
        // operator.
        for ((id, operator) in listOf(1 to "23410", 2 to "23415")) {
            shadowOf(host.getSystemService(TelephonyManager::class.java)).setTelephonyManagerForSubscriptionId(id,
                Shadow.newInstanceOf(TelephonyManager::class.java).also { shadowOf(it).setNetworkOperator(operator) })
        }
        try {
            // Expects the operator of subscription 2, the default data subscription, rather than
            // that of subscription 1.
            assertEquals("23415", locator.taskFactory().createDefaultTelephonyTask().networkOperator())
        } finally {
            // Clears the subscriptions even when the assertion fails, so later tests see none.
            subscriptions.setActiveSubscriptionInfos()
        }
    }

    private fun connectToLte() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // The device starts with no connection, whatever connection an earlier test left the SDK seeing.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Reports network 5 with empty capabilities to every registered callback, so the SDK sees
        // no transport before the LTE connection.
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(5), ShadowNetworkCapabilities.newInstance()) }
        // The locator keeps the telephony manager of the host it started with.
        shadowOf(locator.telephonyRepository().telephonyInfo.telephonyManager).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        // The active network becomes a connected TYPE_MOBILE network with the LTE subtype.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED))
        val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR) }
        // The active network's capabilities include cellular transport.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, caps)
        // The callbacks then receive the cellular capabilities for the same network 5.
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(5), caps) }
    }

    @Test
    fun cellTasksRunWhenTheRadioReportsTheirCell() {
        val all = arrayOf("LTE_CELL", "GSM_CELL")
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        configure(*all)
        // Only an LTE cell is reported, so GSM_CELL is not expected to run.
        shadowOf(locator.telephonyRepository().telephonyInfo.telephonyManager).setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder().build()))
        assertRan(listOf("LTE_CELL"), *all)
    }

    @Test
    fun locationTasksRunOnANewFixAndOnceItExpires() {
        val all = arrayOf("LOCATION_HAS_IMPROVED", "LOCATION_EXPIRED")
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        configure(*all)
        // As the SDK's START_COLLECTION command starts it: on this test's host.
        locator.locationRepository().start()
        assertRan(emptyList<String>(), *all)

        // The tasks have no last location, so a fresh fix counts as moved.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // A fix at the current time, so it counts as fresh when it is delivered.
            latitude = 51.5; longitude = -0.1; time = System.currentTimeMillis()
        })
        assertRan(listOf("LOCATION_HAS_IMPROVED"), *all)

        // No newer fix within the config's maximum age (10 minutes).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11))
        assertRan(all.toList(), *all)
        // Stops location updates, so they do not carry over into later tests.
        locator.locationRepository().stop()
    }
}
