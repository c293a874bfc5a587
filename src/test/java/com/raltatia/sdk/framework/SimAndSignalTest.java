/*
 * Checks how TU_SIM_Config reads the SIM and its subscription, and how TUSignalStrength
 * range-checks radio values. setUp gives the TelephonyManager shadow a ready SIM with known
 * operator and carrier values, and makes one embedded subscription active. Each test then builds
 * the objects directly, without starting the SDK.
 */
package com.raltatia.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SimAndSignalTest {
    /**
     * Marker for a value that was not read, as opposed to the error code for a value that was read
     * but was invalid.
     */
    private static final String NOT_PERFORMED = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    private Application app;
    private ShadowTelephonyManager telephony;
    private SubscriptionInfo esim;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.freshProcess();
        // The SDK is not started in these tests, so its global context is set here by hand.
        TNAT_INTERNAL_Globals.setContext(app);
        telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimOperator("310260");
        telephony.setSimOperatorName("Carrier, Inc");
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setSimCarrierId(1);
        telephony.setSimSpecificCarrierId(2);
        telephony.setGroupIdLevel1("ab");
        // Embedded subscription with id 1 in slot 0 and data roaming 1; the tests expect these
        // values to reach TU_SIM_Config.
        esim = ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                .setId(1).setSimSlotIndex(0).setIsEmbedded(true).setDataRoaming(1).buildSubscriptionInfo();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(esim);
    }

    @Test
    public void simSnapshotReadsTheSimAndItsSubscriptionWithPhonePermission() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // With READ_PHONE_STATE granted, the subscription is read, which gives the eSIM type and
        // its roaming value of 1.
        TU_SIM_Config sim = new TU_SIM_Config(app, true);

        assertEquals(TU_SIM_Config.SIM_TYPE.SIM_TYPE_ESIM.getValue(), sim.getSimType());
        assertEquals(1, sim.getDataRoaming());
        assertEquals("ab", sim.getGroupIdLevel1());
        // toArrayString gives a bracketed, comma-separated list, and the brackets are stripped
        // before splitting. For the split to work, the comma in the operator name comes back as an
        // underscore: "Carrier, Inc" becomes "Carrier_ Inc".
        String[] fields = sim.toArrayString().replaceAll("[\\[\\]]", "").split(",");
        // The operator "310260" shows up as two fields, "310" and "260", followed by the SIM
        // state.
        assertEquals(Arrays.asList("Carrier_ Inc", "310", "260", String.valueOf(TelephonyManager.SIM_STATE_READY), "7", "1", "ab", "2"),
                Arrays.asList(fields).subList(0, 8));
        // The preferred APN is read only up to API 29.
        assertEquals(NOT_PERFORMED, fields[9]);
    }

    @Test
    public void withoutPhonePermissionTheSubscriptionIsNotReadAndBadOperatorsAreErrors() {
        // A two-digit operator string gives the error code for both MCC and MNC below.
        telephony.setSimOperator("31");
        telephony.setTelephonyManagerForSubscriptionId(1, app.getSystemService(TelephonyManager.class));

        TU_SIM_Config sim = new TU_SIM_Config(app, false, app.getSystemService(TelephonyManager.class), esim, 0, 1,
                TelephonyManager.SIM_STATE_READY, 0);

        // Without phone permission the subscription is not consulted, so the type, the roaming
        // value (-1) and the group id fall back to not-performed values.
        assertEquals(TU_SIM_Config.SIM_TYPE.SIM_TYPE_NOT_PERFORMED.getValue(), sim.getSimType());
        assertEquals(-1, sim.getDataRoaming());
        assertEquals(NOT_PERFORMED, sim.getGroupIdLevel1());
        assertEquals(T_StaticDefaultValues.getDefaultErrorCodeString(), sim.getMcc());
        assertEquals(T_StaticDefaultValues.getDefaultErrorCodeString(), sim.getMnc());
        assertFalse(sim.isActiveState());
    }

    @Test
    public void signalValuesOutOfRangeAreStoredAsTheErrorCode() {
        int error = T_StaticDefaultValues.getDefaultErrorCode();
        TUSignalStrength signal = new TUSignalStrength();

        // Each setter checks its value: -200 and Integer.MAX_VALUE are out of range and are stored
        // as the error code, while -60 is kept.
        signal.setSsRsrp(-200);
        signal.setRscp(-60);
        signal.setCqiTableindex(Integer.MAX_VALUE);
        // The report list is stored as a string with no spaces.
        signal.setCsiCqiReport(Arrays.asList(3, 7));

        assertEquals(error, signal.getSsRsrp());
        assertEquals(-60, signal.getRscp());
        assertEquals(error, signal.getCqiTableindex());
        assertEquals("[3,7]", signal.getCsiCqiReport());
        // For 2G a timing advance of 219 is valid and 220 is rejected, while 1282 is still valid
        // for 4G, so the limit depends on the network class.
        assertTrue(TUSignalStrength.isValidTa(219, TUEnums.NETWORK_CLASS._2G));
        assertFalse(TUSignalStrength.isValidTa(220, TUEnums.NETWORK_CLASS._2G));
        assertTrue(TUSignalStrength.isValidTa(1282, TUEnums.NETWORK_CLASS._4G));
    }
}
