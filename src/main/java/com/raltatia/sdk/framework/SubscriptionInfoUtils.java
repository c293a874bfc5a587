/*
 * Returns the active SubscriptionInfo for SIM slot 0, or null when that slot has no active
 * subscription.
 */
package com.raltatia.sdk.framework;

import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

public final class SubscriptionInfoUtils {
    public static SubscriptionInfo getActiveSubscriptionInfo(SubscriptionManager subscriptionManager) {
        return subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
    }
}
