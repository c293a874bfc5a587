/*
 * Checks that CellServiceStateDetector reports the first service state it sees as detected, later
 * differing states as changed, and nothing after stop. nrState builds the states that the shadow
 * TelephonyManager delivers, and each callback records its kind and NR state in seen. The
 * detector's handler-thread looper is idled after start and after the updates, so its queued work
 * runs before the checks.
 */
package app.network.detect

import android.app.Application
import android.telephony.AccessNetworkConstants
import android.telephony.NetworkRegistrationInfo
import android.telephony.ServiceState
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import app.device.ApplicationInfo2
import app.device.DeviceSdk
import com.raltatia.sdk.common.measurements.base.MeasurementContext
import device.util.CompositeSchedule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceStateDetectorTest {

    /**
     * A ServiceState with a single home-registered packet-switched cellular registration that
     * carries the given NR state, the part the detector reports.
     */
    private fun nrState(state: Int) = ServiceState().apply {
        addNetworkRegistrationInfo(NetworkRegistrationInfo.Builder()
            .setDomain(NetworkRegistrationInfo.DOMAIN_PS)
            .setTransportType(AccessNetworkConstants.TRANSPORT_TYPE_WWAN)
            .setRegistrationState(NetworkRegistrationInfo.REGISTRATION_STATE_HOME)
            .build().apply { nrState = state })
    }

    @Test
    fun reportsServiceStateWithItsNrStateOnceDetectedThenOnlyChanges() {
        val app = RuntimeEnvironment.getApplication() as Application
        val telephony = app.getSystemService(TelephonyManager::class.java)
        val sdk = DeviceSdk()
        val detector = CellServiceStateDetector(telephony, true, "cell", MeasurementContext(), CompositeSchedule(sdk),
            sdk, null, ApplicationInfo2(app, sdk))
        val seen = mutableListOf<String>()
        // Only the service-state callbacks record anything; display-info callbacks are ignored.
        detector.callback = object : ServiceStateCallback {
            override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {}
            override fun onDisplayInfoDetected2(telephonyDisplayInfo: TelephonyDisplayInfo) {}
            override fun onServiceStateChanged(s: InternalServiceState) { seen.add("changed ${s.nrState}") }
            override fun onServiceStateDetected(s: InternalServiceState) { seen.add("detected ${s.nrState}") }
        }
        detector.start2(app)
        // Runs the start-up work queued on the detector's own thread, so the listener is
        // registered before states are set.
        shadowOf(detector.handlerThread.looper).idle()

        // Two equal CONNECTED states and then NONE: the first is reported as detected, the repeat
        // adds nothing and NONE is reported as a change, which gives exactly the two entries
        // below.
        shadowOf(telephony).setServiceState(nrState(NetworkRegistrationInfo.NR_STATE_CONNECTED))
        shadowOf(telephony).setServiceState(nrState(NetworkRegistrationInfo.NR_STATE_CONNECTED))
        shadowOf(telephony).setServiceState(nrState(NetworkRegistrationInfo.NR_STATE_NONE))
        // Delivery happens on the detector's thread, so its queue is drained before seen is
        // checked.
        shadowOf(detector.handlerThread.looper).idle()
        assertEquals(listOf("detected ${NetworkRegistrationInfo.NR_STATE_CONNECTED}",
            "changed ${NetworkRegistrationInfo.NR_STATE_NONE}"), seen)

        // Once stopped, the listener is gone and the thread ends.
        detector.stop()
        // Waits up to 5 s for the handler thread to end after stop.
        detector.handlerThread.join(5000)
        shadowOf(telephony).setServiceState(nrState(NetworkRegistrationInfo.NR_STATE_CONNECTED))
        // A state set after stop adds nothing, so seen still holds the two earlier entries.
        assertEquals(2, seen.size)
    }
}
