/*
 * Tracks phone state through a legacy PhoneStateListener. startListeners registers one
 * TU_PhoneStateListener with an event mask built from subscription, SDK level, multi-SIM state and
 * phone permission. The listener caches the latest signal strength, service state and
 * display-derived network types, and the getters read those caches or return fixed defaults while
 * no listener exists. After the first start-up callback, cell-location and service-state callbacks
 * pass the current connectivity to TUConnectivityReceiver to record a cell change, skipping Wi-Fi.
 * The telephony manager is looked up lazily and cached in an inherited field until
 * resetServiceState clears it.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

/**
 * TUTelephonyManagerCompat17 extending the base class TUTelephonyManager.
 */
class TUTelephonyManagerCompat17 extends TUTelephonyManager {

    /**
     * Null until startListeners runs, and null again after a successful stopListeners; each getter
     * checks it and returns its default instead.
     */
    private TU_PhoneStateListener phoneStateListener = null;

    public TUTelephonyManagerCompat17() {
    }

    @Override
    public TUConnectionTechnology getActualNetworkType() {
        if (phoneStateListener == null) {
            return TUConnectionTechnology.UNKNOWN;
        } else {
            return phoneStateListener.actualNetworkType;
        }
    }

    @Override
    public int getCallState() {
        // Reads the call state live from the manager rather than from the listener; if the manager
        // cannot be obtained, the shared default error code is returned.
        try {
            return getTelephonyManager().getCallState();
        } catch (TUTelephonyManagerException ex) {
            return T_StaticDefaultValues.getDefaultErrorCode();
        }
    }

    @Override
    public TUEnums.DisplayedNetwork getDisplayNetworkType() {
        if (phoneStateListener == null) {
            return TUEnums.DisplayedNetwork.UNKNOWN;
        } else {
            return phoneStateListener.displayNetworkType;
        }
    }

    @Override
    public TUEnums.NR_STATE getNrState() {
        if (phoneStateListener == null) {
            return TUEnums.NR_STATE.NOT_PERFORMED;
        } else {
            return phoneStateListener.nrState;
        }
    }

    @Override
    public ServiceState getServiceState() {
        if (phoneStateListener == null) {
            return null;
        } else {
            return phoneStateListener.serviceState;
        }
    }

    @Override
    public TUServiceStateData getServiceStateData() {
        // Built from the four getters, so with no listener it holds a null service state,
        // NOT_PERFORMED NR state and UNKNOWN display and network types.
        return new TUServiceStateData(getServiceState(), getNrState(), getDisplayNetworkType(), getActualNetworkType());
    }

    @Override
    public SignalStrength getSignalStrength(long timeStamp) {
        if (phoneStateListener == null) {
            return null;
        } else {
            return phoneStateListener.getCellularSignalStrength(timeStamp);
        }
    }

    @Override
    public TelephonyManager getTelephonyManager() throws TUTelephonyManagerException {
        // Every caller shares one cached instance; resetServiceState nulls it to force a fresh
        // lookup.
        if (telephonyManager == null) {
            try {
                telephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception exception) {
                String exceptionMessage = "Exception while getting telephony service: " + exception.toString();
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high, "TUTelephonyManager", exceptionMessage, exception);

                // Matched by class-name text rather than by type so a DeadSystemException gets its
                // own message. On either failure the field stays null, so the next call retries
                // the lookup.
                if (exception.getClass().toString().contains("DeadSystemException")) {
                    throw new TUTelephonyManagerException("DeadSystemException was thrown by TUTelephonyManager.");
                }

                throw new TUTelephonyManagerException("An Exception was thrown by TUTelephonyManager. Exception: " + exception.toString());
            }
        }

        return telephonyManager;
    }

    @Override
    public void resetServiceState() {
        // Only the cached values go back to defaults; the listener stays registered and keeps
        // isFromStart.
        telephonyManager = null;
        if (phoneStateListener != null) {
            phoneStateListener.resetServiceState();
        }
    }

    @Override
    public void startListeners() {
        try {
            // An existing listener is reused with its cached values; after a successful
            // stopListeners a fresh one starts from defaults.
            if (phoneStateListener == null) {
                phoneStateListener = new TU_PhoneStateListener();
            }

            // The mask depends on the inherited subId, the SDK level, the multi-SIM state and the
            // phone permission, so it is recomputed on every start.
            int phoneStateListenerEventFlags = TUUtilityFunctions
                    .getPhoneStateListenerEvents(subId, Build.VERSION.SDK_INT,
                            TUConfiguration.isMultiSimActive(context), TUUtilityFunctions.checkPhonePermissionAvailability(context));

            getTelephonyManager().listen(phoneStateListener, phoneStateListenerEventFlags);
        } catch (SecurityException securityException) {
            String securityExceptionMessage = "Start PhoneStateListener failed due to permission: " +
                    securityException.getMessage();
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager", securityExceptionMessage, securityException);

        } catch (Exception exception) {
            String exceptionMessage = "Start PhoneStateListener failed: " +
                    exception.toString();
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager", exceptionMessage, exception);

            // Other failures undo the start; stopListeners drops the listener only if
            // unregistering succeeds.
            stopListeners();
        }
    }

    @Override
    public void stopListeners() {
        if (phoneStateListener == null) {
            return;
        }

        try {
            // The reference is dropped only after this call returns, so if unregistering throws,
            // the listener and its cached state are kept.
            getTelephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        } catch (Exception e) {
            String exceptionMessage = "Stop PhoneStateListener failed: " + e.toString();
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager", exceptionMessage, e);
        }
    }

    @Override
    public void updateListenersOnAppState() {
        boolean advancedLocationPermissionIsActivated = TUUtilityFunctions
                .checkAdvancedLocationPermissionAvailability(context, true);

        // When the location permission differs from the static registration flag, registration is
        // redone. A successful stop yields a fresh listener, so its caches reset and the start-up
        // callback is skipped again.
        if (TUUtilityFunctions.isPhoneStateCellLocationRegistered != advancedLocationPermissionIsActivated) {
            // Register cellLocation PhoneStateListener again.
            stopListeners();
            startListeners();
        }
    }

    @Override
    public boolean updateSubscriptionId(int currentSubId) {
        // Acts only when a listener exists and the id changed. Example: with subId 1 and a
        // listener, updateSubscriptionId(2) writes 2 and returns true, and a repeat call with 2
        // returns false. With no listener it returns false and subId is left as it is.
        if (phoneStateListener != null && subId != currentSubId) {
            try {
                // PhoneStateListener holds its subscription in the private field mSubId, so
                // reflection lets the existing listener object carry the new id without being
                // recreated.
                Field fieldMSubId = PhoneStateListener.class.getDeclaredField("mSubId");
                fieldMSubId.setAccessible(true);
                fieldMSubId.set(phoneStateListener, currentSubId);
            } catch (Exception e) {
                String exceptionMessage = "Setting mSubId in PhoneStateListener failed";
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high, "TUTelephonyManager", exceptionMessage, e);
            }

            // Runs even when the reflective write failed, since that failure is only logged.
            subId = currentSubId;
            return true;
        }

        return false;
    }

    // region inner classes
    public static class TU_PhoneStateListener extends PhoneStateListener {

        private final static String TAG = "TU_PhoneStateListener";
        private final Context context = TNAT_INTERNAL_Globals.getContext();
        /**
         * True until the first cell-location callback after registration, so that initial report
         * is not taken as a cell change.
         */
        private boolean isFromStart = true;

        private SignalStrength signal = null;
        /**
         * Wall-clock arrival time of the last signal callback; 0 means none since construction or
         * reset.
         */
        private long signalTimestamp = 0;
        private ServiceState serviceState = null;
        private TUEnums.DisplayedNetwork displayNetworkType = TUEnums.DisplayedNetwork.UNKNOWN;
        private TUConnectionTechnology actualNetworkType = TUConnectionTechnology.UNKNOWN;
        private TUEnums.NR_STATE nrState = TUEnums.NR_STATE.NOT_PERFORMED;

        private TU_PhoneStateListener() {
        }

        private SignalStrength getCellularSignalStrength(long timeStamp) {
            // Returns the signal only if it arrived at or after timeStamp. Example: stored at 1000
            // ms, a request for 900 returns it and a request for 1500 returns null. After a reset
            // the stored time is 0, so any positive request gets null.
            return timeStamp > signalTimestamp ? null : signal;
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            // Do not test connection when onCellLocationChanged will be
            // called from start
            if (!isFromStart) {
                // Snapshots the current connection with the current time and lets
                // TUConnectivityReceiver compare it with the previous state.
                TUConnectivityState currentConnectivityState = TUConnectionInformation.getConnectivityState(context);

                if (TUUtilityFunctions.isWifiConnectionType(currentConnectivityState)) {
                    // Do not execute test with Wi-Fi connection
                    return;
                }

                long timeStamp = System.currentTimeMillis();
                TUConnection_Result_Container uncompletedCellChange = TUConnectivityReceiver.insertCurrentConnectionDataToObject(context, timeStamp, currentConnectivityState);
                TUConnectivityReceiver.checkConnectivityState(context, uncompletedCellChange);
            }

            // A Wi-Fi return skips this line, but only on a path where the flag is already false.
            isFromStart = false;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            signalTimestamp = System.currentTimeMillis();
            signal = signalStrength;
        }

        // region interface overrides
        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            displayNetworkType = TUEnums.DisplayedNetwork.getType(telephonyDisplayInfo.getOverrideNetworkType());
            actualNetworkType = TUConnectionTechnology.fromMobileTechnology(telephonyDisplayInfo.getNetworkType());
            // Reset on every update and raised only for LTE shown as NR_NSA. Example: LTE with an
            // NR_NSA override gives CONNECTED, and any other pair stays UNKNOWN.
            nrState = TUEnums.NR_STATE.UNKNOWN;
            if (actualNetworkType == TUConnectionTechnology.LTE && displayNetworkType == TUEnums.DisplayedNetwork.NR_NSA) {
                nrState = TUEnums.NR_STATE.CONNECTED;
            }
            // Only while the last connection is mobile; the service state used here is null until
            // a service-state callback has arrived.
            if (TUUtilityFunctions.isMobileConnectionType(TNAT_INTERNAL_Globals.getLastConnType())) {
                TUServiceStateData serviceStateData = new TUServiceStateData(serviceState, nrState, displayNetworkType, actualNetworkType);
                TNAT_SDK_Helper.checkAndInsertSecondaryCellChangeTrigger(serviceStateData, true, TNAT_INTERNAL_Globals.getLastKnownConnectionId());
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState state) {
            serviceState = state;

            if (TUUtilityFunctions.isMobileConnectionType(TNAT_INTERNAL_Globals.getLastConnType())
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later the NR status comes from the service state, with NOT_PERFORMED as
                // the fallback. Display and technology are not in this callback, so they are
                // marked NOT_PERFORMED and UNKNOWN.
                TUEnums.NR_STATE nrState = TUServiceState.findNrStatus(state, TUEnums.NR_STATE.NOT_PERFORMED, true);
                TUServiceStateData serviceStateData = new TUServiceStateData(state, nrState, TUEnums.DisplayedNetwork.NOT_PERFORMED, TUConnectionTechnology.UNKNOWN);
                TNAT_SDK_Helper.checkAndInsertSecondaryCellChangeTrigger(serviceStateData, false, TNAT_INTERNAL_Globals.getLastKnownConnectionId());
            }

            // Do not test connection when onCellLocationChanged will be
            // called from start
            TUConnectivityState currentConnectivityState = TUConnectionInformation.getConnectivityState(context);

            // After start-up, a service-state change stands in for a missing cell-location
            // callback, but only if the connectivity type differs from the last recorded one.
            if (isFromStart == false && currentConnectivityState != TNAT_INTERNAL_Globals.getLastConnType()) {
                // onCellLocationChanged was not called, this function covers our needs.

                if (TUUtilityFunctions.isWifiConnectionType(currentConnectivityState)) {
                    // Do not execute test with Wi-Fi connection
                    return;
                }

                long timeStamp = System.currentTimeMillis();
                TUConnection_Result_Container uncompletedCellChange = TUConnectivityReceiver.insertCurrentConnectionDataToObject(context, timeStamp, currentConnectivityState);
                TUConnectivityReceiver.checkConnectivityState(context, uncompletedCellChange);

            } else if (isFromStart && TUUtilityFunctions.isPhoneStateCellLocationRegistered == false) {
                // Without cell-location events, nothing else would clear the start flag; when they
                // are registered, the flag is left for onCellLocationChanged.
                isFromStart = false;
            }
        }

        // endregion interface overrides

        public void resetServiceState() {
            // isFromStart is not touched, so a reset does not cause the next cell-location
            // callback to be skipped.
            signal = null;
            signalTimestamp = 0;
            serviceState = null;
            displayNetworkType = TUEnums.DisplayedNetwork.UNKNOWN;
            actualNetworkType = TUConnectionTechnology.UNKNOWN;
            nrState = TUEnums.NR_STATE.NOT_PERFORMED;
        }

    }

    // endregion inner classes

}
