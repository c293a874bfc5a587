/*
 * Scopes the telephony manager to a subscription: when subId is not -1, the system manager is
 * narrowed with createForSubscriptionId. A subscription change just drops the cached manager so
 * the next lookup rebinds it.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * TUTelephonyManagerCompat24 extending the base class TUTelephonyManagerCompat17.
 */
class TUTelephonyManagerCompat24 extends TUTelephonyManagerCompat17 {
    public TUTelephonyManagerCompat24() {
    }

    @Override
    public TelephonyManager getTelephonyManager() throws TUTelephonyManagerException {
        if (telephonyManager == null) {
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Example: subId -1 keeps the default manager, while subId 3 yields a manager
                // scoped to subscription 3.
                telephonyManager = subId != -1 ? manager.createForSubscriptionId(subId) : manager;
            } catch (Exception exception) {
                String exceptionMessage = "Exception while getting telephony service: " + exception.toString();
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager", exceptionMessage, exception);
                if (exception.getClass().toString().contains("DeadSystemException")) {
                    throw new TUTelephonyManagerException("DeadSystemException was thrown by TUTelephonyManager.");
                }
                throw new TUTelephonyManagerException("An Exception was thrown by TUTelephonyManager. Exception: " + exception.toString());
            }
        }

        return telephonyManager;
    }

    @Override
    public boolean updateSubscriptionId(int currentSubId) {
        if (subId == currentSubId) {
            return false;
        }

        // The listener is not touched here; clearing the cached manager makes the next
        // getTelephonyManager call use the new id.
        telephonyManager = null;
        subId = currentSubId;
        return true;
    }
}
