package app.telephony

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

/**
 * The device's TelephonyManagers: the default one and one per active subscription.
 */
class TelephonyManagerProvider(private val context: Context) {

    val defaultTelephonyManager: TelephonyManager?
        get() = context.getSystemService(TelephonyManager::class.java)

    /** Empty without READ_PHONE_STATE or without an active SIM. */
    @SuppressLint("MissingPermission")
    fun bySubscriptionId(): Map<Int, TelephonyManager> {
        val manager = defaultTelephonyManager ?: return emptyMap()
        val subscriptions = try {
            context.getSystemService(SubscriptionManager::class.java)?.activeSubscriptionInfoList
        } catch (e: SecurityException) {
            null
        } ?: return emptyMap()
        return subscriptions.associate { it.subscriptionId to manager.createForSubscriptionId(it.subscriptionId) }
    }

    fun isActiveSubscription(subscriptionId: Int): Boolean = bySubscriptionId().containsKey(subscriptionId)

    /** The subscription used for mobile data. */
    fun subscriptionId(): Int = SubscriptionManager.getDefaultDataSubscriptionId()
}
