/*
 * Uses TelephonyCallback registration instead of PhoneStateListener. Four small callback classes
 * each forward one event type to a shared delegate, which stores the latest service state,
 * display-derived network types, NR state and call state in this object's fields for the getters.
 * After the first start-up callback, cell-location and service-state events pass the current
 * connectivity to TUConnectivityReceiver to record a cell change, skipping Wi-Fi. Cell-location
 * and call-state callbacks are registered only when the matching permissions are granted, and a
 * static flag records the cell-location registration so updateListenersOnAppState can follow
 * permission changes.
 */
package com.raltatia.sdk.framework;

import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import java.util.concurrent.Executor;

/**
 * TUTelephonyManagerCompat31 extending the base class TUTelephonyManagerCompat28.
 */
class TUTelephonyManagerCompat31 extends TUTelephonyManagerCompat28 {

    /**
     * These caches take the place of the parent's listener fields; the overridden getters return
     * them directly, so the defaults hold until the first callback.
     */
    private ServiceState serviceState = null;
    private TUEnums.DisplayedNetwork displayedNetworkType = TUEnums.DisplayedNetwork.UNKNOWN;
    private TUConnectionTechnology actualNetworkType = TUConnectionTechnology.UNKNOWN;
    private TUEnums.NR_STATE nrState = TUEnums.NR_STATE.NOT_PERFORMED;
    /**
     * True until the first cell-location or service-state callback, so the initial report after
     * registration is not taken as a cell change.
     */
    private boolean isFromStart = true;
    /**
     * Stays at the not-performed code until a call-state callback arrives, and that callback is
     * registered only with phone permission.
     */
    private int callState = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

    public TUTelephonyManagerCompat31() {

    }

    @Override
    public void resetServiceState() {
        // Clears the caches and the cached manager but leaves the registered callbacks and
        // isFromStart as they are.
        serviceState = null;
        displayedNetworkType = TUEnums.DisplayedNetwork.UNKNOWN;
        actualNetworkType = TUConnectionTechnology.UNKNOWN;
        nrState = TUEnums.NR_STATE.NOT_PERFORMED;
        callState = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        telephonyManager = null;
    }

    @Override
    public void startListeners() {
        try {
            TelephonyManager telephonyManager = getTelephonyManager();
            // One executor serves every callback registered in this start.
            TUTelephonyManagerCompat31.CallbackExecutor currentExecutor = new TUTelephonyManagerCompat31.CallbackExecutor();
            // Service-state and display-info callbacks are always registered; the other two depend
            // on permissions checked at this moment.
            telephonyManager.registerTelephonyCallback(currentExecutor, serviceStateListener);
            if (TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(context, true)) {
                telephonyManager.registerTelephonyCallback(currentExecutor, cellLocationListener);
                // Records the cell-location registration so that a later permission change can be
                // detected.
                TUUtilityFunctions.isPhoneStateCellLocationRegistered = true;
            } else {
                TUUtilityFunctions.isPhoneStateCellLocationRegistered = false;
            }
            if (TUUtilityFunctions.checkPhonePermissionAvailability(context)) {
                telephonyManager.registerTelephonyCallback(currentExecutor, callStateListener);
            }
            telephonyManager.registerTelephonyCallback(currentExecutor, displayInfoListener);
        } catch (SecurityException securityException) {
            String securityExceptionMessage = "Start Telephony Callback Listener failed due to permission: " +
                    securityException.getMessage();
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager", securityExceptionMessage, securityException);
        } catch (TUTelephonyManagerException telephonyManagerException) {
            String telephonyManagerExceptionMessage = "Start Telephony Callback Listener failed due to service: " +
                    telephonyManagerException.getMessage();
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager", telephonyManagerExceptionMessage, telephonyManagerException);
        } catch (Exception exception) {
            String exceptionMessage = "Start Telephony Callback Listener failed: " +
                    exception.toString();
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager", exceptionMessage, exception);
            // Any other failure unregisters all four callbacks.
            stopListeners();
        }
    }

    @Override
    public void stopListeners() {
        try {
            TelephonyManager telephonyManager = getTelephonyManager();
            // All four are unregistered in turn, whichever were registered; the first exception
            // skips the remaining calls and is only logged.
            telephonyManager.unregisterTelephonyCallback(serviceStateListener);
            telephonyManager.unregisterTelephonyCallback(cellLocationListener);
            telephonyManager.unregisterTelephonyCallback(callStateListener);
            telephonyManager.unregisterTelephonyCallback(displayInfoListener);
        } catch (Exception e) {
            String exceptionMessage = "Stop Telephony Callback Listener failed: " + e.toString();
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager", exceptionMessage, e);
        }
    }

    @Override
    public void updateListenersOnAppState() {
        boolean advancedLocationPermissionIsActivated = TUUtilityFunctions
                .checkAdvancedLocationPermissionAvailability(context, true);
        // Toggles only the cell-location callback instead of restarting all of them. Example: with
        // the flag false and permission now granted, the callback is registered and the flag
        // becomes true. A failure leaves the flag unchanged, so the next call tries again.
        if (TUUtilityFunctions.isPhoneStateCellLocationRegistered != advancedLocationPermissionIsActivated) {
            try {
                TelephonyManager telephonyManager = getTelephonyManager();
                if (advancedLocationPermissionIsActivated) {
                    telephonyManager.registerTelephonyCallback(new CallbackExecutor(), cellLocationListener);
                } else {
                    telephonyManager.unregisterTelephonyCallback(cellLocationListener);
                }
                TUUtilityFunctions.isPhoneStateCellLocationRegistered = advancedLocationPermissionIsActivated;

            } catch (Exception exception) {
                String exceptionMessage = "Register cellLocation TelephonyCallback failed: " + exception.toString();
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager", exceptionMessage, exception);
            }
        }
    }

    @Override
    public TUConnectionTechnology getActualNetworkType() {
        return actualNetworkType;
    }

    @Override
    public int getCallState() {
        // Taken from the call-state callback rather than queried from the manager.
        return callState;
    }

    @Override
    public TUEnums.DisplayedNetwork getDisplayNetworkType() {
        return displayedNetworkType;
    }

    @Override
    public TUEnums.NR_STATE getNrState() {
        return nrState;
    }

    @Override
    public ServiceState getServiceState() {
        return serviceState;
    }

    @Override
    public TUServiceStateData getServiceStateData() {
        return new TUServiceStateData(serviceState, nrState, displayedNetworkType, actualNetworkType);
    }

    // Runs callbacks on the calling thread and reports any failure to the uncaught exception handler.
    public static class CallbackExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            // AbstractMethodError is caught first only to log a message naming it. Both paths log
            // without the throwable and hand it to the SDK handler instead of rethrowing.
            try {
                command.run();
            } catch (AbstractMethodError ame) {
                String exceptionMessage = "AbstractMethodError in TelephonyCallback Runnable: " +
                        ame.getMessage();
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high, "TUTelephonyManager", exceptionMessage, null);

                TNAT_SDK_UncaughtExceptionHandler.getInstance().uncaughtException
                        (Thread.currentThread(), ame);
            } catch (Throwable throwable) {
                String exceptionMessage = "Throwable in TelephonyCallback Runnable: " +
                        throwable.getMessage();
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high, "TUTelephonyManager", exceptionMessage, null);

                TNAT_SDK_UncaughtExceptionHandler.getInstance().uncaughtException
                        (Thread.currentThread(), throwable);
            }
        }

        /**
         * Private, so instances are created only inside this class.
         */
        private CallbackExecutor() {
        }
    }

    /**
     * One wrapper per callback interface, so each can be registered and unregistered on its own;
     * the delegate is fixed at construction.
     */
    public static class TU_TelephonyCallBackServiceStateListener extends TelephonyCallback implements TelephonyCallback.ServiceStateListener {
        private final TUTelephonyManagerCompat31.TelephonyCallbackDelegate delegate;

        public TU_TelephonyCallBackServiceStateListener(TUTelephonyManagerCompat31.TelephonyCallbackDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            TNAT_SDK_Logger.i("TUTelephonyManager", "Received Service State Info");
            this.delegate.serviceStateChanged(serviceState);
        }
    }

    public static class TU_TelephonyCallBackDisplayInfoListener extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
        private final TUTelephonyManagerCompat31.TelephonyCallbackDelegate delegate;

        public TU_TelephonyCallBackDisplayInfoListener(TUTelephonyManagerCompat31.TelephonyCallbackDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            TNAT_SDK_Logger.i("TUTelephonyManager", "Received Display Info");
            this.delegate.displayInfoChanged(telephonyDisplayInfo);
        }
    }

    public static class TU_TelephonyCallBackCellLocationListener extends TelephonyCallback implements TelephonyCallback.CellLocationListener {
        private final TUTelephonyManagerCompat31.TelephonyCallbackDelegate delegate;

        public TU_TelephonyCallBackCellLocationListener(TUTelephonyManagerCompat31.TelephonyCallbackDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            TNAT_SDK_Logger.i("TUTelephonyManager", "Received Service State Info");
            this.delegate.cellLocationChanged(location);
        }
    }

    public static class TU_TelephonyCallBackCallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        private final TUTelephonyManagerCompat31.TelephonyCallbackDelegate delegate;

        public TU_TelephonyCallBackCallStateListener(TUTelephonyManagerCompat31.TelephonyCallbackDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onCallStateChanged(int state) {
            TNAT_SDK_Logger.i("TUTelephonyManager", "Received Call State Info " + state);
            this.delegate.onCallStateChanged(state);
        }
    }

    /**
     * Single sink for the four wrappers; the anonymous implementation below writes the outer
     * object's fields.
     */
    public interface TelephonyCallbackDelegate {
        void serviceStateChanged(ServiceState serviceState);

        void displayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo);

        void cellLocationChanged(CellLocation cellLocation);

        void onCallStateChanged(int state);

    }
    /**
     * Must stay above the four listener fields: instance fields initialize in textual order, so a
     * listener declared earlier would capture a null delegate.
     */
    TUTelephonyManagerCompat31.TelephonyCallbackDelegate delegate = new TUTelephonyManagerCompat31.TelephonyCallbackDelegate() {
        @Override
        public void cellLocationChanged(CellLocation location) {
            // The first callback after start only clears the flag. Later ones snapshot the
            // connection with the current time for TUConnectivityReceiver, except on Wi-Fi.
            if (!isFromStart) {
                TUConnectivityState currentConnectivityState = TUConnectionInformation
                        .getConnectivityState(context);
                if (TUUtilityFunctions.isWifiConnectionType(currentConnectivityState))
                // Do not execute test with Wi-Fi connection
                {
                    return;
                }
                long timeStamp = System.currentTimeMillis();
                TUConnection_Result_Container uncompletedCellChange =
                        TUConnectivityReceiver.insertCurrentConnectionDataToObject(context,
                                timeStamp, currentConnectivityState);
                TUConnectivityReceiver.checkConnectivityState(context,
                        uncompletedCellChange);

            }

            isFromStart = false;
        }

        @Override
        public void displayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            actualNetworkType = TUConnectionTechnology.fromRepNumber(telephonyDisplayInfo.getNetworkType());
            displayedNetworkType = TUEnums.DisplayedNetwork.getType(telephonyDisplayInfo.getOverrideNetworkType());
            // Reset on every update and raised to CONNECTED only for LTE shown as NR_NSA. Example:
            // LTE with an NR_NSA override gives CONNECTED.
            nrState = TUEnums.NR_STATE.UNKNOWN;
            if (actualNetworkType == TUConnectionTechnology.LTE && displayedNetworkType == TUEnums.DisplayedNetwork.NR_NSA) {
                nrState = TUEnums.NR_STATE.CONNECTED;
            }
            // Offered as a secondary cell-change trigger only while the last connection is mobile;
            // the cached service state is null if no service-state callback has arrived yet.
            if (TUUtilityFunctions.isMobileConnectionType(TNAT_INTERNAL_Globals.getLastConnType())) {
                TUServiceStateData serviceStateData = new TUServiceStateData(serviceState, nrState, displayedNetworkType, actualNetworkType);
                TNAT_SDK_Helper.checkAndInsertSecondaryCellChangeTrigger(serviceStateData, true, TNAT_INTERNAL_Globals.getLastKnownConnectionId());
            }
        }

        @Override
        public void serviceStateChanged(ServiceState state) {
            serviceState = state;

            // Do not test connection when onCellLocationChanged will be
            // called from start
            TUConnectivityState currentConnectivityState = TUConnectionInformation
                    .getConnectivityState(context);
            // Later service-state callbacks trigger a check only when the connectivity type
            // differs from the last recorded one, covering changes that bring no cell-location
            // callback.
            if (!isFromStart && currentConnectivityState != TNAT_INTERNAL_Globals
                    .getLastConnType()) {
                // onCellLocationChanged was not called, this function covers
                // our needs.

                if (TUUtilityFunctions.isWifiConnectionType(currentConnectivityState))
                // Do not execute test with Wi-Fi connection
                {
                    return;
                }

                long timeStamp = System.currentTimeMillis();
                TUConnection_Result_Container uncompletedCellChange =
                        TUConnectivityReceiver.insertCurrentConnectionDataToObject(context,
                        timeStamp, currentConnectivityState);
                TUConnectivityReceiver.checkConnectivityState(context,
                        uncompletedCellChange);

            } else if (isFromStart) {
                // The first service-state callback clears the flag even when cell-location
                // callbacks are registered, so the cell-location callback that follows is
                // processed.
                isFromStart = false;
            }
        }

        @Override
        public void onCallStateChanged(int state) {
            // Raw platform call state, returned unchanged by getCallState.
            callState = state;
        }
    };

    /**
     * Each wrapper is created once per instance, so stopListeners unregisters the same objects
     * that startListeners registered.
     */
    private final TUTelephonyManagerCompat31.TU_TelephonyCallBackDisplayInfoListener displayInfoListener = new TUTelephonyManagerCompat31.TU_TelephonyCallBackDisplayInfoListener(delegate);
    private final TUTelephonyManagerCompat31.TU_TelephonyCallBackServiceStateListener serviceStateListener = new TUTelephonyManagerCompat31.TU_TelephonyCallBackServiceStateListener(delegate);
    private final TUTelephonyManagerCompat31.TU_TelephonyCallBackCellLocationListener cellLocationListener = new TUTelephonyManagerCompat31.TU_TelephonyCallBackCellLocationListener(delegate);
    private final TUTelephonyManagerCompat31.TU_TelephonyCallBackCallStateListener callStateListener = new TUTelephonyManagerCompat31.TU_TelephonyCallBackCallStateListener(delegate);
}
