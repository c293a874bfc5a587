/*
 * Keeps a single mutable NetworkUiState and republishes it as LiveData whenever the framework
 * reports a change. While observed, it listens to telephony service and data-connection state and
 * to connectivity broadcasts. On Lollipop and above, if network-state permission is granted, it
 * also registers a network callback. The receiver and listeners are handed this object.
 * handleServiceState works out the NR state and picks a subtype and an operator name.
 * setNetworkState then writes the connection fields into the shared NetworkUiState and posts it.
 * Observers therefore receive the same instance every time, mutated in place.
 */
package net.syrovel

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.telephony.AccessNetworkConstants
import android.telephony.CellIdentity
import android.telephony.NetworkRegistrationInfo
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import androidx.lifecycle.LiveData
import app.device.DeviceSdk
import app.common.ErrorLogger
import app.common.StyleResources
import parcels.ParcelReader
import com.raltatia.sdk.common.measurements.base.NrStateMatcher
import app.networkui.ConnectionType
import app.networkui.NetworkUiState
import permission.fragment.FragmentPermissionChecker
import java.util.ArrayList

/**
 * The data source of the network UI state.
 * The subscribers consume the LiveData from this object,
 * while it itself consumes feeds from the Android Framework.
 * For the various different Publishers this source
 * supports, please see e.g. [connectivityReceiver],
 * [networkCallback] and [phoneStateListener].
 */
class NetworkLiveData(
    val context: Context,
    val telephonyManager: TelephonyManager?,
    val connectivityManager: ConnectivityManager?,
    val wifiManager: WifiManager?,
    val nrStateRegexMatcher: NrStateMatcher,
    val deviceSdk: DeviceSdk,
    val networkUiState: NetworkUiState,
    val permissionsManager: FragmentPermissionChecker,
    val stateListener: ErrorLogger?
) : LiveData<NetworkUiState>() {

    /**
     * The lookbehind and lookahead match the shortest text after "nrState=" up to the first
     * non-word character; for example, "nrState=CONNECTED," yields "CONNECTED".
     */
    val nrStateRegex = "(?<=nrState=)(.*?)(?=\\W)"

    val connectivityReceiver = ConnectivityReceiver(this)

    val phoneStateListener = PhoneStateListener2(this)

    /**
     * Stays null unless onActive registered a callback, and a fresh callback replaces it on each
     * activation.
     */
    var networkCallback: NetworkCapabilitiesCallback? = null

    /**
     * Read by NetworkCapabilitiesCallback; nothing in this class assigns it, so it stays null
     * until it is set from outside.
     */
    var serviceState: ServiceState? = null

    @SuppressLint("NewApi")
    override fun onActive() {
        // The two flags are OR-ed into one mask, and onInactive clears both with LISTEN_NONE.
        telephonyManager?.listen(
            phoneStateListener,
            PhoneStateListener.LISTEN_SERVICE_STATE or
                PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
        )

        if (deviceSdk.isAtLeastLollipop()) {
            // registerNetworkCallback throws a SecurityException without this permission, so the
            // callback is skipped rather than crashing.
            if (permissionsManager.arePermissionsGranted(Manifest.permission.ACCESS_NETWORK_STATE)) {
                val request = NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build()
                networkCallback = NetworkCapabilitiesCallback(this)
                connectivityManager?.registerNetworkCallback(request, networkCallback!!)
            }
        }

        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(
            connectivityReceiver,
            intentFilter
        )
    }

    @SuppressLint("NewApi")
    override fun onInactive() {
        telephonyManager?.listen(
            phoneStateListener,
            PhoneStateListener.LISTEN_NONE
        )

        if (deviceSdk.isAtLeastLollipop()) {
            if (permissionsManager.arePermissionsGranted(Manifest.permission.ACCESS_NETWORK_STATE)) {
                // These are the same guards as in onActive, so the unregister is attempted only on
                // the path where a callback would have been registered.
                networkCallback?.also { connectivityManager?.unregisterNetworkCallback(it) }
            }
        }
        // This removes the receiver registered unconditionally in onActive.
        context.unregisterReceiver(connectivityReceiver)
    }

    /**
     * Connection fields come from the active NetworkInfo, and then a non-negative dataNetworkType
     * overrides the subtype. For example, mobile with subtype 13 and dataNetworkType 20 ends at
     * 20, while dataNetworkType -1 keeps 13.
     */
    @SuppressLint("MissingPermission")
    fun setNetworkState(dataNetworkType: Int, operatorName: String) {
        val activeNetworkInfo = connectivityManager?.activeNetworkInfo
        // A null active network, or any state other than CONNECTING or CONNECTED, is recorded as
        // no connection.
        when (activeNetworkInfo?.state) {
            NetworkInfo.State.CONNECTING,
            NetworkInfo.State.CONNECTED -> {
                // Other connection types, such as Ethernet, leave the previous connection fields
                // untouched.
                if (activeNetworkInfo!!.type == ConnectivityManager.TYPE_WIFI) {
                    networkUiState.connectionType = ConnectionType.WIFI
                    networkUiState.transportType =
                        NetworkCapabilities.TRANSPORT_WIFI
                    networkUiState.networkSubtype = -1
                } else if (activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    networkUiState.connectionType = ConnectionType.MOBILE
                    networkUiState.transportType =
                        NetworkCapabilities.TRANSPORT_CELLULAR
                    networkUiState.networkSubtype =
                        activeNetworkInfo.subtype
                }
            }
            else -> {
                networkUiState.connectionType = ConnectionType.NONE
                networkUiState.transportType = -1
                networkUiState.networkSubtype = -1
            }
        }

        // This runs after either branch, so even a NONE connection can carry a subtype.
        if (dataNetworkType > -1) {
            networkUiState.networkSubtype = dataNetworkType
        }
        wifiManager?.let {
            // All double quotes are removed, so a quoted SSID "Home" becomes Home. This runs
            // whatever the connection type.
            val ssid = it.connectionInfo.ssid ?: ""
            networkUiState.wifiSsid = ssid.replace("\"", "")
        }
        networkUiState.operatorName = operatorName

        // If several posts happen before the main thread dispatches, only the latest value is
        // delivered.
        postValue(networkUiState)
    }

    companion object {
        /**
         * The result is passed to setNetworkState. On Q and above, NR state 3 forces
         * NETWORK_TYPE_NR. Otherwise dataNetworkType is used when phone-state access is granted,
         * and -1 is used when it is not. Before Q, the networkType is used. If telephonyManager is
         * null, nothing is updated.
         */
        fun handleServiceState(
            networkLiveData: NetworkLiveData,
            serviceState: ServiceState?
        ) {
            // The regex match runs first. A null or negative result falls back to parsing the
            // registration info, but only when a stateListener is set on Android 11 or above.
            var nrStateInt = networkLiveData.nrStateRegexMatcher.matchNrState(
                serviceState,
                networkLiveData.nrStateRegex
            )

            if ((nrStateInt == null || nrStateInt < 0) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                networkLiveData.stateListener?.apply {
                    // A null serviceState leaves nrStateInt null.
                    nrStateInt = serviceState?.let { readNrStateInteger(it) }
                }
            }

            networkLiveData.telephonyManager?.also { telManager ->

                if (networkLiveData.deviceSdk.isAtLeastQ()) {
                    when (nrStateInt) {
                        // Any other value, including null, takes the else branch.
                        3 /* NR_STATE_CONNECTED */ -> {
                            networkLiveData.setNetworkState(
                                TelephonyManager.NETWORK_TYPE_NR,
                                StyleResources.operatorName(telManager)
                            )
                        }
                        else -> {
                            // Without access, -1 is passed, so the subtype taken from NetworkInfo
                            // is kept.
                            if (networkLiveData.permissionsManager.hasPhoneStateAccess()) {
                                networkLiveData.setNetworkState(
                                    telManager.dataNetworkType,
                                    StyleResources.operatorName(telManager)
                                )
                            } else {
                                networkLiveData.setNetworkState(
                                    -1,
                                    StyleResources.operatorName(telManager)
                                )
                            }
                        }
                    }
                } else {
                    // Before Q, the subtype is read from networkType with no access check.
                    networkLiveData.setNetworkState(
                        telManager.networkType,
                        StyleResources.operatorName(telManager)
                    )
                }
            }
        }

        /**
         * Reads the NR state from the parcelled packet-switched WWAN registration info,
         * or returns null if there is none or it can't be read.
         */
        private fun readNrStateInteger(serviceState: ServiceState): Int? {
            // The first WWAN entry whose domain bit mask includes PS is used. For example, domain
            // 3 (CS 1 plus PS 2) gives 3 and 2, which is 2, so it matches.
            val registrationInfo = serviceState.networkRegistrationInfoList.firstOrNull {
                it.transportType == AccessNetworkConstants.TRANSPORT_TYPE_WWAN &&
                    (it.domain and NetworkRegistrationInfo.DOMAIN_PS) != 0
            } ?: return null
            // The parcel comes from the framework pool and must be recycled, which the finally
            // block does.
            val parcelServi = Parcel.obtain()
            return try {
                // The reads below must follow the field order written by
                // NetworkRegistrationInfo.writeToParcel exactly. nrState comes after six ints (seven
                // from Android 13 on), one skipped field, a list and three parcelables, so any change in that layout shifts which
                // int is returned.

                // write parcel from the registration info
                registrationInfo.writeToParcel(parcelServi, 0)

                // write and read are independent, set the position to 0
                parcelServi.setDataPosition(0);
                // Skip to data of interest
                parcelServi.readInt()
                parcelServi.readInt()
                parcelServi.readInt()
                // Android 13 writes the network registration state after the registration state.
                if (Build.VERSION.SDK_INT >= 33) parcelServi.readInt()
                parcelServi.readInt()
                parcelServi.readInt()
                parcelServi.readInt()
                ParcelReader.skipValue(parcelServi)
                parcelServi.readList(ArrayList<Any>(), Int::class.javaObjectType.classLoader)
                parcelServi.readParcelable<Parcelable>(CellIdentity::class.java.classLoader)
                parcelServi.readParcelable<Parcelable>(Any::class.java.classLoader)
                parcelServi.readParcelable<Parcelable>(Any::class.java.classLoader)
                // The int right after the three parcelables is taken as the NR state.
                val nrState = parcelServi.readInt()
                // A failure reading the trailing string is ignored, so it cannot discard the
                // nrState already read.
                try {
                    parcelServi.readString()
                } catch (ex: Exception) {
                }
                nrState
            } catch (ex: Exception) {
                // Any read failure yields null, which handleServiceState treats like a state other
                // than connected.
                null
            } finally {
                // Recycling happens on both the success path and the failure path.
                parcelServi.recycle()
            }
        }
    }
}
