/*
 * Stores one object picked by the constructor and offers static helpers that match device values
 * against conditions and pull integers out of serialized telephony objects. The telephony helpers
 * write a ServiceState or a NetworkRegistrationInfo into a Parcel, read and discard a fixed run of
 * fields, and keep one integer, so the read order must match the platform's layout exactly.
 * findRegistrationValue chooses a registration entry and retries with one extra field read when
 * the first parse throws.
 */
package device.util

import android.os.Parcel
import android.telephony.AccessNetworkConstants
import android.telephony.CellIdentity
import android.telephony.NetworkRegistrationInfo
import android.telephony.ServiceState
import app.device.DeviceSdk
import parcels.ParcelReader
import schema.CoreResultItemToSchemaFieldsMapper
import app.connectivity.Field as Condition
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * _schedules is typed Any? so the secondary constructors can store different objects, and each
 * accessor casts it. coreResultMapper needs the mapper constructor, and findRegistrationValue
 * needs a DeviceSdk passed to the primary constructor.
 */
class CompositeSchedule(val _schedules: Any?) {



    constructor(coreResultItemToSchemaFieldsMapper: CoreResultItemToSchemaFieldsMapper): this(coreResultItemToSchemaFieldsMapper as Any?)

    /** The connectivity assistant's recipe evaluator is built with the core result item mapper. */
    val coreResultMapper get() = _schedules as CoreResultItemToSchemaFieldsMapper

    /**
     * A mode of 8 stores an AtomicBoolean that starts at false; any other mode stores an empty
     * ArrayDeque.
     */
    constructor(mode: Int): this(if (mode == 8) AtomicBoolean(false) else ArrayDeque<Any?>())
    constructor(locale: Locale): this(locale as Any?)


    companion object {

        @JvmStatic
        fun matches(cond: Condition, deviceValue: Any?): Boolean {
            // A null device value never matches, whatever the operator, and an unknown operator
            // also returns false.
            if (deviceValue == null) return false
            val op = cond.op
            val expected = cond.expectedValue
            when (op) {
                "in", "contained" -> return deviceValue.toString().contains(expected as String)
                "!=" -> return deviceValue.toString() != expected.toString()
                "=" -> return deviceValue.toString() == expected.toString()
                "<", ">" -> {
                    // Integers are compared with integers and floats with floats only
                    val intDev = deviceValue.toString().toIntOrNull()
                    val floatDev = if (intDev == null) deviceValue.toString().toFloatOrNull() else null
                    // With op "<", a device value of 5 and an expected "10" both parse as
                    // integers, and 5 < 10 gives true. A device "2.5" against an expected "3"
                    // yields a float and an integer, so no branch applies and the result is false.
                    if (intDev == null && floatDev == null) return false
                    val intExp = expected?.toString()?.toIntOrNull()
                    val floatExp = if (intExp == null) expected?.toString()?.toFloatOrNull() else null
                    if (intDev != null && intExp != null) {
                        return if (op == ">") intDev > intExp else intDev < intExp
                    }
                    if (floatDev != null && floatExp != null) {
                        return if (op == ">") floatDev > floatExp else floatDev < floatExp
                    }
                    return false
                }
                else -> return false
            }
        }



        @JvmStatic
        fun parseServiceStateInt(serviceState: ServiceState?): Int? {
            var value: Int? = null
            if (serviceState == null) return null
            // The parcel is recycled in finally on every path. Any exception is swallowed, so the
            // result is null if the failure came before the assignment and the read value if it
            // came after.
            val parcel = Parcel.obtain()
            try {
                serviceState.writeToParcel(parcel, 1)
                parcel.setDataPosition(0)
                parcel.readInt()
                parcel.readInt()
                parcel.readString()
                parcel.readString()
                parcel.readString()
                parcel.readInt()
                parcel.readInt()
                parcel.readInt()
                parcel.readInt()
                parcel.readInt()
                parcel.readInt()
                parcel.readInt()
                parcel.readInt()
                parcel.readInt()
                parcel.readInt()

                // The registration list is read back into the list taken from serviceState, under
                // a lock on that list, to move past this part of the parcel.
                val networkRegistrationInfoList = serviceState.networkRegistrationInfoList
                synchronized(networkRegistrationInfoList) {
                    parcel.readList(
                        networkRegistrationInfoList as MutableList<*>,
                        NetworkRegistrationInfo::class.java.getClassLoader()
                    )
                }

                parcel.readInt()
                parcel.createIntArray()
                value = parcel.readInt()
                parcel.readString()
                parcel.readString()
                ParcelReader.skipValue(parcel)
                ParcelReader.skipValue(parcel)
            } catch (e: Exception) {
            } finally {
                parcel.recycle()
            }
            return value
        }

        @JvmStatic
        fun parseRegistrationInfo(nri: NetworkRegistrationInfo, allowServiceState: Boolean): Int? {
            val parcel = Parcel.obtain()
            try {
                // Unlike parseServiceStateInt, this method catches no exceptions, so a layout
                // mismatch reaches the caller, which uses it to decide whether to retry.
                nri.writeToParcel(parcel, 0)
                parcel.setDataPosition(0)
                parcel.readInt()
                parcel.readInt()
                parcel.readInt()
                if (allowServiceState) parcel.readInt()
                parcel.readInt()
                parcel.readInt()
                parcel.readInt()
                ParcelReader.skipValue(parcel)
                parcel.readList(ArrayList<Any?>(), Int::class.java.getClassLoader())
                parcel.readParcelable<CellIdentity>(CellIdentity::class.java.getClassLoader())
                parcel.readParcelable<android.os.Parcelable>(Object::class.java.getClassLoader())
                parcel.readParcelable<android.os.Parcelable>(Object::class.java.getClassLoader())
                val value = parcel.readInt()
                parcel.readString()

                return value
            } finally {
                parcel.recycle()
            }
        }

        @JvmStatic
        fun isUpperCaseLatin(value: String): Boolean {
            // The string is uppercased first, so lowercase ASCII letters also pass, and then each
            // UTF-8 byte must lie in 65..90, the ASCII codes of A to Z. "abc" gives true, "a1"
            // fails on the digit, non-ASCII letters fail, and an empty string gives true.
            val upper = value.uppercase()
            val bytes = upper.toByteArray(Charsets.UTF_8)
            for (b in bytes) {
                if (b < 65 || b > 90) {
                    return false
                }
            }
            return true
        }
    }

    fun findRegistrationValue(serviceState: ServiceState?): Int? {
        if (serviceState == null) return null
        // Only the first WWAN entry with the PS domain bit set is parsed, because the method
        // returns from inside the loop; when no entry matches, the result is null.
        for (nri in serviceState.networkRegistrationInfoList) {
            if (nri.transportType == AccessNetworkConstants.TRANSPORT_TYPE_WWAN &&
                (nri.domain and NetworkRegistrationInfo.DOMAIN_PS) != 0
            ) {
                try {
                    return parseRegistrationInfo(nri, false)
                } catch (e: Exception) {
                    // Newer releases write one more field
                    if ((_schedules as DeviceSdk).sdkInt >= 33) {
                        try {
                            return parseRegistrationInfo(nri, true)
                        } catch (e1: Exception) {
                            return null
                        }
                    }
                    return null
                }
            }
        }
        return null
    }

}
