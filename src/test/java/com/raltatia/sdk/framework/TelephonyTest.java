/*
 * Checks how the SDK's telephony layer follows the TelephonyManager shadow. It covers which
 * TUTelephonyManager variant start picks, and how display info, call state, service state and
 * connectivity changes are recorded. It also covers when cell-location updates get registered and
 * how cell info is fetched. setUp grants phone and fine-location permissions and makes a mobile
 * network active; a test that needs other permissions changes them before starting. Values pushed
 * to the shadow are asserted right after each set, without idling any looper.
 */
package com.raltatia.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TelephonyTest {
    private Application app;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.freshProcess();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // A mobile connection is active by default; setActiveNetwork(-1) removes it.
        setActiveNetwork(ConnectivityManager.TYPE_MOBILE);
    }

    @Test
    public void startedSdkFollowsServiceStateCallStateAndDetects5gNsa() {
        TNAT_SDK_Helper.start(app, "deployment-1", "http://127.0.0.1:9/export");
        SdkTestSupport.runSdkThreadFor(TUOreoUtilities.SEARCH_FOR_SISTER_APP_TIMEOUT);
        TUTelephonyManager manager = TUTelephonyManager.getInstance();
        // Under this runner, start picks the Compat31 variant, and with location granted it also
        // registers for cell location.
        assertTrue(manager instanceof TUTelephonyManagerCompat31);
        assertTrue(TUUtilityFunctions.isPhoneStateCellLocationRegistered);

        // LTE with an NR NSA override: NR is reported as connected and displayed as NSA while the
        // actual technology stays LTE. The change is also kept as the last secondary cell change.
        telephony.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA));
        assertEquals(TUEnums.NR_STATE.CONNECTED, manager.getNrState());
        assertEquals(TUEnums.DisplayedNetwork.NR_NSA, manager.getDisplayNetworkType());
        assertEquals(TUConnectionTechnology.LTE, manager.getActualNetworkType());
        assertEquals(TUEnums.NR_STATE.CONNECTED, TNAT_SDK_Helper.getLastSecondaryCellChange().nrState);

        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(TelephonyManager.CALL_STATE_RINGING, manager.getCallState());

        // The first service state only ends the start; a later one on a changed connection is recorded.
        ServiceState first = new ServiceState();
        telephony.setServiceState(first);
        assertSame(first, manager.getServiceState());
        assertNull(TUConnectivityReceiver.getLastConnectionChange());
        // Removing the active network before the second service state turns it into a change to
        // NONE. That change is recorded both by the connectivity receiver and as the global last
        // connection type.
        setActiveNetwork(-1);
        telephony.setServiceState(new ServiceState());
        assertEquals(TUConnectivityState.NONE, TUConnectivityReceiver.getLastConnectionChange().connectivityState);
        assertEquals(TUConnectivityState.NONE, TNAT_INTERNAL_Globals.getLastConnType());
    }

    @Test
    public void periodicJobRegistersCellLocationOnceLocationIsGranted() {
        // Fine location is denied only for the start, so cell-location updates are not registered
        // then.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TNAT_SDK_Helper.start(app, "deployment-1", "http://127.0.0.1:9/export");
        SdkTestSupport.runSdkThreadFor(TUOreoUtilities.SEARCH_FOR_SISTER_APP_TIMEOUT);
        assertFalse(TUUtilityFunctions.isPhoneStateCellLocationRegistered);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The periodic job checks permissions again and registers the cell-location callback now
        // that location is granted.
        Robolectric.buildService(AnaSDKService.class).create().get().onStartJob(null);

        assertTrue(TUUtilityFunctions.isPhoneStateCellLocationRegistered);
        assertTrue(telephony.getLastTelephonyCallback() instanceof TelephonyCallback.CellLocationListener);
    }

    @Test
    public void phoneStateListenerChainFollowsSignalDisplayInfoAndSubscription() {
        // Compat28 is used directly, without a start, so the global context and a mobile
        // connection type are set by hand first.
        TNAT_INTERNAL_Globals.setContext(app);
        TNAT_INTERNAL_Globals.setLastConnType(TUConnectivityState.MOBILE);
        TUTelephonyManagerCompat28 manager = new TUTelephonyManagerCompat28();
        // The NR state reads NOT_PERFORMED before startListeners and again after stopListeners.
        assertEquals(TUEnums.NR_STATE.NOT_PERFORMED, manager.getNrState());
        manager.startListeners();

        SignalStrength signal = SignalStrengthBuilder.newBuilder().build();
        telephony.setSignalStrength(signal);
        assertSame(signal, manager.getSignalStrength(Long.MAX_VALUE));
        // An NR network with no override gives an UNKNOWN NR state but NR as the actual
        // technology.
        telephony.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(
                TelephonyManager.NETWORK_TYPE_NR, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE));
        assertEquals(TUEnums.NR_STATE.UNKNOWN, manager.getNrState());
        assertEquals(TUConnectionTechnology.NR, manager.getActualNetworkType());

        telephony.setTelephonyManagerForSubscriptionId(2, app.getSystemService(TelephonyManager.class));
        // Returns true only when the id changes: switching to 2 gives true, and asking for 2 again
        // gives false.
        assertTrue(manager.updateSubscriptionId(2));
        assertFalse(manager.updateSubscriptionId(2));

        manager.stopListeners();
        assertEquals(TUEnums.NR_STATE.NOT_PERFORMED, manager.getNrState());
        // Stopping the listeners also clears the cached service state.
        assertNull(manager.getServiceState());
    }

    @Test
    public void freshCellInfoComesFromTheUpdateRequest() {
        CellInfo cell = CellInfoLteBuilder.newBuilder().build();
        // The cells are set only as the result of requestCellInfoUpdate, not as the cached
        // getAllCellInfo list, so an equal list shows the task took them from the update request.
        telephony.setCallbackCellInfos(Collections.singletonList(cell));
        List<CellInfo> cells = TUFutureCellInfoTask.getAllCellInfo(app.getSystemService(TelephonyManager.class));
        assertEquals(Collections.singletonList(cell), cells);
    }

    private void setActiveNetwork(int type) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A negative type means no active network; otherwise a connected NetworkInfo of that type
        // is installed.
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
