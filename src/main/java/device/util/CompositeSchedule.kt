package device.util

import android.os.Parcel
import android.telephony.CellIdentity
import android.telephony.NetworkRegistrationInfo
import android.telephony.ServiceState
import app.telemetry.f4_2
import app.telemetry.y3_2
import app.device.DeviceSdk
import j3.l0_2
import org.json.JSONException
import org.json.JSONObject
import parcels.ParcelReader
import rules.Condition
import schema.CoreResultItemToSchemaFieldsMapper
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The single field's type depends on the constructor used, and each method casts it, so calling a
 * method on the wrong kind of instance throws ClassCastException.
 */
class CompositeSchedule(val _schedules: Any?) : l0_2 {



    constructor(coreResultItemToSchemaFieldsMapper: CoreResultItemToSchemaFieldsMapper): this(coreResultItemToSchemaFieldsMapper as Any?)
    /**
     * Mode 8 holds an AtomicBoolean starting at false; any other mode holds an empty ArrayDeque.
     */
    constructor(mode: Int): this(if (mode == 8) AtomicBoolean(false) else ArrayDeque<Any?>())
    constructor(locale: Locale): this(locale as Any?)


    override fun f(): Long {

        // A child returning Long.MIN_VALUE has no position and is skipped; if all do, or there are
        // none, MIN_VALUE is returned. For example, children 40, MIN_VALUE and 25 give 25.
        var minNextFrame = Long.MAX_VALUE
        val _schedules = (_schedules as Array<l0_2>)

        for (schedule in _schedules) {
            val nextFrame = schedule.f()
            if (nextFrame != Long.MIN_VALUE) {
                minNextFrame = Math.min(minNextFrame, nextFrame)
            }
        }

        return if (minNextFrame == Long.MAX_VALUE) Long.MIN_VALUE else minNextFrame
    }

    override fun b(): Long
    {
        // Same rule as f(), applied to each child's b().
        var minNextFrame = Long.MAX_VALUE
        val _schedules = (_schedules as Array<l0_2>)

        for (schedule in _schedules) {
            val nextFrame = schedule.b()
            if (nextFrame != Long.MIN_VALUE) {
                minNextFrame = Math.min(minNextFrame, nextFrame)
            }
        }

        return if (minNextFrame == Long.MAX_VALUE) Long.MIN_VALUE else minNextFrame
    }

    override fun g(l: Long) {
        val _schedules = (_schedules as Array<l0_2>)
        for (schedule in _schedules) {
            schedule.g(l)
        }

    }

    /**
     * True as soon as one child reports true; an empty array gives false.
     */
    override fun d(): Boolean {
        val _schedules = (_schedules as Array<l0_2>)

        for (schedule in _schedules) {
            if (schedule.d()) {
                return true
            }
        }
        return false
    }

    override fun c(j: Long): Boolean {
        // True if any pass advanced at least one child.
        var result = false

        // Repeats while any child made progress
        while (true) {
            // Smallest position among the children
            val minFrameTime = b()
            // Nothing left to advance

            if (minFrameTime == Long.MIN_VALUE) return result

            var processed = false
            val _schedules = (_schedules as Array<l0_2>)
            for (schedule in _schedules) {
                // Read fresh on every pass, so a child that moved past both the minimum and j is
                // left alone.
                val scheduleFrameTime = schedule.b()

                // Advance children at the smallest position or at or before the given one
                if (scheduleFrameTime == minFrameTime || (scheduleFrameTime != Long.MIN_VALUE && scheduleFrameTime <= j)) {
                    var processedFrame = false

                    processedFrame = processedFrame or schedule.c(j)

                    processed = processed or processedFrame
                }
            }

            // The loop ends on the first pass in which no selected child reports progress.
            if (!processed) break
            result = result or processed

        }

        return result
    }

    companion object {

        @JvmStatic
        fun matchesCondition(cond: Condition, deviceValue: Any?): Boolean {
            // A null device value never matches, whatever the operator; unknown operators also
            // give false.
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
                    // The float parse is tried only when the int parse fails. Device "5" against
                    // expected "4.5" parses as int against float, so neither branch applies and
                    // the result is false.
                    val floatDev = if (intDev == null) deviceValue.toString().toFloatOrNull() else null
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



        /**
         * Writes the state to a parcel and reads it back field by field in write order, keeping
         * only the int after the int array. Any exception leaves the result null.
         */
        @JvmStatic
        fun parseServiceStateInt(serviceState: ServiceState?): Int? {
            var value: Int? = null
            if (serviceState == null) return null
            try {
                val parcel = Parcel.obtain()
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

                val networkRegistrationInfoList = serviceState.networkRegistrationInfoList
                // readList adds the parsed entries into this list, so the read is done under its
                // lock.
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
            }
            return value
        }

        /**
         * The reads must follow the write order exactly; allowServiceState inserts one extra int
         * after the third. Exceptions reach the caller.
         */
        @JvmStatic
        fun parseRegistrationInfo(nri: NetworkRegistrationInfo, allowServiceState: Boolean): Int? {
            val parcel = Parcel.obtain()
            com.raltatia.sdk.common.measurements.base.x_2.d(nri, parcel)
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
            // The returned int comes directly after the three parcelables.
            val value = parcel.readInt()
            parcel.readString()

            return value
        }

        @JvmStatic
        fun isUpperCaseLatin(value: String): Boolean {
            // Every UTF-8 byte must fall in A-Z after upper-casing: "abc" gives true, "a1" gives
            // false, and an empty string gives true. Non-ASCII bytes are negative, so they fail.
            val upper = value.toUpperCase()
            val bytes = upper.toByteArray(Charsets.UTF_8)
            for (b in bytes) {
                if (b < 65 || b > 90) {
                    return false
                }
            }
            return true
        }
    }

    /**
     * Only the first WWAN entry with the packet-switched bit is parsed. The field must be a
     * DeviceSdk, because it is read only when the first parse fails.
     */
    fun findRegistrationValue(serviceState: ServiceState?): Int? {
        if (serviceState == null) return null
        for (nri in serviceState.networkRegistrationInfoList) {
            if (nri.transportType == NetworkRegistrationInfo.TRANSPORT_TYPE_WWAN &&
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

    @Throws(JSONException::class)
    fun parseSettings(response: JSONObject): m7.e_2 {
        // Only settings_version 3 uses c.a_2; every other version uses b7.d_2. A missing key
        // throws JSONException.
        val parser = when (response.getInt("settings_version")) {
            3 -> c.a_2()
            else -> b7.d_2()
        }

        return parser.b(_schedules as c0.f_2, response)
    }

    fun logEvent(kind: Int, message: String?, args: List<Any?>, isRouteChange: Boolean, isReconnecting: Boolean) {
        val logChannels = _schedules as y3_2
        val channels = logChannels.c_4.t
        f4_2.j(channels)

        // kind is shifted down by one: 1 picks x, 2 picks r/q/s, 4 picks y, 5 picks u/t/v, and
        // anything else, including 3, picks w. isRouteChange takes precedence over isReconnecting.
        val logger = when (kind - 1) {
            0 -> channels.x
            1 -> when {
                isRouteChange -> channels.r
                isReconnecting -> channels.q
                else -> channels.s
            }
            3 -> channels.y
            4 -> when {
                isRouteChange -> channels.u
                isReconnecting -> channels.t
                else -> channels.v
            }
            else -> channels.w
        }

        // One to three args are passed on; an empty list or more than three logs only the message
        // and drops the args.
        when (args.size) {
            1 -> logger.b(args[0], message)
            2 -> logger.c(args[0], args[1], message)
            3 -> logger.d(message, args[0], args[1], args[2])
            else -> logger.a(message)
        }
    }






}
