/*
 * Queries signal strength directly from the telephony manager instead of the listener cache,
 * ignoring the timestamp argument. Any failure, including failing to obtain the manager, is logged
 * and yields null.
 */
package com.raltatia.sdk.framework;

import android.telephony.SignalStrength;

/**
 * TUTelephonyManagerCompat28 extending the base class TUTelephonyManagerCompat24
 */
class TUTelephonyManagerCompat28 extends TUTelephonyManagerCompat24 {

    public TUTelephonyManagerCompat28() {
    }


    @Override
    public SignalStrength getSignalStrength(long timeStamp) {
        try {
            return getTelephonyManager().getSignalStrength();
        } catch (Exception exception) {
            String exceptionMessage = "Exception in telephonyManager.getSignalStrength()" + exception.toString();
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager", exceptionMessage, exception);
            return null;
        }
    }

}
