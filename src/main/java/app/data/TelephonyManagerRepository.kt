/*
 * Rebuilds the map on every read of telephonyManagers, with one subscription-specific manager per
 * active subscription.
 */
package app.data

import android.annotation.SuppressLint
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

/**
 * A TelephonyManager per active subscription id; the default manager alone when the
 * subscriptions cannot be read.
 */
class TelephonyManagerRepository(
    private val telephonyManager: TelephonyManager,
    private val subscriptionManager: SubscriptionManager?
) {
    val telephonyManagers: Map<Int, TelephonyManager>
        @SuppressLint("MissingPermission")
        get() = try {
            // A null subscription manager or an empty list of active subscriptions leaves an empty
            // map, which ifEmpty replaces with the single default-id entry.
            subscriptionManager?.activeSubscriptionInfoList.orEmpty()
                .associate { it.subscriptionId to telephonyManager.createForSubscriptionId(it.subscriptionId) }
                .ifEmpty { mapOf(SubscriptionManager.DEFAULT_SUBSCRIPTION_ID to telephonyManager) }
        } catch (e: SecurityException) {
            // Without phone-state permission the subscription list throws, and the same single
            // default entry is returned.
            mapOf(SubscriptionManager.DEFAULT_SUBSCRIPTION_ID to telephonyManager)
        }
}
