/*
 * Checks that the location-settings trigger reports the providers' combined enabled state while a
 * listener is attached, and stops once it is removed. All three providers start disabled. Setting
 * the listener and idling the main looper delivers the current state, and each provider switch is
 * observed through LocationLiveData on the main looper.
 */
package app.data

import android.app.Application
import android.location.LocationManager
import android.os.Looper
import app.location.LiveLocationSettingsRepository
import app.monitor.TriggerMonitor
import app.trigger2.TriggerDataSource
import net.syrovel.LocationLiveData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationSettingsSourceTest {

    @Test
    fun locationSettingsSourceFiresWhenAProviderIsSwitchedWhileListened() {
        val app: Application = RuntimeEnvironment.getApplication()
        val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))
        // Every provider is switched off first, so the first reading is false.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        locationManager.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false)
        val source = LocationSettingsTrigger(LiveLocationSettingsRepository(LocationLiveData(app)))
        val seen = mutableListOf<Boolean>()
        source.listener = object : TriggerMonitor.Listener {
            override fun onTriggerDataChanged(dataSource: TriggerDataSource) {
                seen.add((dataSource as LocationSettingsTrigger).locationSettingsRepository.settings().enabled)
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Attaching the listener alone delivers the current state once the main looper runs.
        assertEquals(listOf(false), seen)

        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false, true), seen)

        // With the listener cleared, switching GPS back off must add nothing to `seen`.
        source.listener = null
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false, true), seen)
    }
}
