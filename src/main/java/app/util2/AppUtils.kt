/*
 * Static helpers that validate arguments and indices, compare and case-convert ASCII strings, read
 * package metadata, convert data usage limits to and from JSON, and adjust Material shape
 * drawables on views. All work lives in the companion object as @JvmStatic functions, and the
 * class body is only an inert base with no-op members. The one shared state is the instant-app
 * cache: cachedContext and cachedInstantApp are read and written together inside the synchronized
 * isInstantApp2, so the cached answer is reused only for the same application context. The rest of
 * the helpers are stateless.
 */
package app.util2

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.view.View
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import json.JsonUtils
import connection.SearchController
import app.sdk.AppStatusMode
import app.sync.DataUsageLimits as SdkDataUsageLimits
import com.google.android.gms.location.LocationCallback
import meteor.test.and.grade.internet.connection.speed.R
import org.json.JSONException
import org.json.JSONObject
import com.google.android.gms.common.util.PlatformVersion
import com.google.android.material.shape.CornerTreatment as Strategy
import com.google.android.material.shape.CutCornerTreatment as AltStrategy
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.MaterialShapeUtils
import com.google.android.material.shape.RoundedCornerTreatment as DefaultStrategy
import com.google.common.base.Strings.lenientFormat
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Objects
import kotlin.random.Random

/**
 * Open base whose members do nothing, so a subclass can override only what it needs.
 */
open class AppUtils() {

    /**
     * The integer argument is discarded, so this builds the same object as the no-argument
     * constructor.
     */
    constructor(@Suppress("UNUSED_PARAMETER") value: Int) : this()

    /**
     * Always false here, and setActive does not change it.
     */
    open fun isActive(): Boolean {
        return false
    }

    open fun setActive(active: Boolean) {}

    open fun setEnabled(enabled: Boolean) {}

    companion object {

        /**
         * Application context that cachedInstantApp was computed for, compared by identity in
         * isInstantApp2.
         */
        @JvmField
        var cachedContext: Context? = null

        /**
         * Cached instant-app result, or null while nothing has been computed yet for the current
         * context.
         */
        @JvmField
        var cachedInstantApp: Boolean? = null

        @JvmField
        var sharedInstance: AppUtils? = null

        @JvmField
        val DEFAULT = AppUtils()

        /**
         * One-element attribute array holding the elevation attribute.
         */
        @JvmField
        val elevationAttrs = intArrayOf(R.attr.elevation)

        @JvmStatic
        fun checkPriority(n: Int) {
            var T: Boolean
            // Only the four values that priorityName can name pass; any other value makes
            // checkArgument throw with the formatted message.
            when (n) {
                100, 102, 104, 105 -> T = true
                else -> T = false
            }
            Preconditions.checkArgument(T, "priority %d must be a Priority.PRIORITY_* constant", n)
        }

        @JvmStatic
        fun checkElementIndex(n: Int, n1: Int) {
            // Element indices must satisfy 0 <= index < size, so (5, 5) fails with "index (5) must
            // be less than size (5)".
            if (n >= 0 && n < n1) {
                return
            }

            var string: String
            if (n >= 0) {
                // A negative size is reported as a bad argument, not as an out-of-bounds index.
                if (n1 < 0) {
                    throw IllegalArgumentException("negative size: $n1")
                }
                string = lenientFormat("%s (%s) must be less than size (%s)", "index", n, n1)
            } else {
                string = lenientFormat("%s (%s) must not be negative", "index", n)
            }
            throw IndexOutOfBoundsException(string)
        }

        @JvmStatic
        fun checkIndex(n: Int, n1: Int) {
            if (n >= 0) {
                // Unlike checkElementIndex, index equal to size is allowed, so (5, 5) passes and
                // only 6 or more fails.
                if (n <= n1) {
                    return
                }
            }
            throw IndexOutOfBoundsException(outOfBoundsMessage(n, n1, "index"))
        }

        /**
         * Checks that `fromIndex` and `toIndex` are in the range and throws an exception if they aren't.
         */
        @JvmStatic
        fun checkFromToIndex(n: Int, n1: Int, n2: Int) {
            // The start is checked against the size first, so a bad start is reported even when
            // the end is also bad.
            if (n < 0 || n > n2) {
                throw IndexOutOfBoundsException(outOfBoundsMessage(n, n2, "start index"))
            }
            if (n1 >= 0 && n1 <= n2) {
                // Both ends are in range but reversed, e.g. (2, 1, 5) throws "end index (1) must
                // not be less than start index (2)".
                if (n > n1) {
                    throw IndexOutOfBoundsException(lenientFormat("end index (%s) must not be less than start index (%s)", n1, n))
                }
                return
            }
            throw IndexOutOfBoundsException(outOfBoundsMessage(n1, n2, "end index"))
        }

        @JvmStatic
        fun outOfBoundsMessage(n: Int, n1: Int, str: String): String {
            // A negative index is reported first, even if the size is negative too.
            if (n < 0) {
                return lenientFormat("%s (%s) must not be negative", str, n)
            } else if (n1 >= 0) {
                return lenientFormat("%s (%s) must not be greater than size (%s)", str, n, n1)
            } else {
                // Reached only for a non-negative index with a negative size, and it throws
                // instead of returning a message.
                val string = "negative size: "
                val n3 = n1
                throw IllegalArgumentException(string + n3)
            }
        }

        @JvmStatic
        fun priorityName(n: Int): String {
            var string: String
            // Inverse of the values accepted by checkPriority; any other value throws without a
            // message.
            when (n) {
                100 -> string = "HIGH_ACCURACY"
                102 -> string = "BALANCED_POWER_ACCURACY"
                104 -> string = "LOW_POWER"
                105 -> string = "PASSIVE"
                else -> {
                    throw IllegalArgumentException()
                }
            }
            return string
        }

        /**
         * Builds the initialization data from the header: the header itself, the pre-skip
         * (bytes 10 and 11, little endian) in nanoseconds at 48 kHz and a fixed 80 ms in nanoseconds.
         */
        @JvmStatic
        fun buildInitializationData(header: ByteArray): ArrayList<ByteArray> {
            // The two bytes are masked to 0..255 before combining. For example, bytes 0x38 and
            // 0x01 give 312 samples, and 312 * 1e9 / 48000 = 6,500,000 ns. The multiplication is
            // done in Long so it cannot overflow Int.
            val preSkipNanos = ((header[11].toInt() and 0xff) shl 8 or (header[10].toInt() and 0xff)).toLong() *
                    1000000000L / 48000L
            val list = ArrayList<ByteArray>(3)
            list.add(header)
            // Both durations are written in the device's native byte order, so readers must decode
            // them with that same order.
            list.add(ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(preSkipNanos).array())
            list.add(ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(80000000L).array())
            return list
        }

        /**
         * Appends the short class name of [owner] followed by `{` and its identity hash code.
         */
        @JvmStatic
        fun appendShortClassTag(builder: StringBuilder, owner: Any?) {
            if (owner == null) {
                builder.append("null")
            } else {
                var simpleName = owner.javaClass.simpleName
                // Anonymous and some synthetic classes have an empty simple name, so the fully
                // qualified name is used with its package prefix removed.
                if (simpleName.length <= 0) {
                    simpleName = owner.javaClass.name
                    val lastIndexOf = simpleName.lastIndexOf('.')
                    if (lastIndexOf > 0) {
                        simpleName = simpleName.substring(lastIndexOf + 1)
                    }
                }
                builder.append(simpleName)
                builder.append('{')
                // Closing '}' is not appended, so the caller must add it after writing its own
                // content.
                builder.append(Integer.toHexString(System.identityHashCode(owner)))
            }
        }

        @JvmStatic
        fun createStrategy(type: Int): Strategy {
            // Type 1 gives cut corners, while 0 and every unknown type give rounded corners.
            return when (type) {
                0 -> DefaultStrategy()
                1 -> AltStrategy()
                else -> DefaultStrategy()
            }
        }

        /**
         * Compares two strings ignoring the case of ASCII letters only.
         */
        @JvmStatic
        fun equalsIgnoreCase(s: String, other: String): Boolean {
            val length = s.length
            if (s === other) return true
            if (length != other.length) return false
            for (i in 0 until length) {
                val charAt = s[i]
                val otherCharAt = other[i]
                if (charAt != otherCharAt) {
                    // position in the alphabet, or a value of 26 and above for non-letters
                    val alphaIndex = ((charAt.code or 0x20) - 'a'.code).toChar()
                    // Differing characters count as equal only when both are the same letter in
                    // different cases, so 'a' and 'A' match while '@' and '`' do not.
                    if (alphaIndex.code >= 26 || alphaIndex != ((otherCharAt.code or 0x20) - 'a'.code).toChar()) {
                        return false
                    }
                }
            }
            return true
        }

        /**
         * Returns true if this application is an Instant App, or false otherwise.
         */
        @JvmStatic
        @Synchronized
        fun Context.isInstantApp2(): Boolean {
            val applicationContext: Context = applicationContext
            // same application context as before, so the cached value still holds
            val cached = cachedInstantApp
            // The cache is reused only when the application context is the identical object that
            // was cached, and the Synchronized annotation keeps the two fields consistent.
            if (cachedContext != null && cached != null) {
                if (cachedContext === applicationContext) {
                    return cached
                }
            }
            // The cached result is cleared before it is recomputed, so a failure below leaves no
            // stale value behind.
            cachedInstantApp = null

            if (PlatformVersion.isAtLeastO()) {
                // On Android O and later the package manager answers directly.
                cachedInstantApp = applicationContext.packageManager.isInstantApp
            } else {
                // Otherwise look for the instant apps runtime class
                var isInstantApp = false
                try {
                    // The class is looked up through this context's class loader, and a successful
                    // load counts as running inside the instant apps runtime.
                    this.classLoader.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime")
                    isInstantApp = true
                } catch (e: ClassNotFoundException) {
                    isInstantApp = false
                }
                cachedInstantApp = isInstantApp
            }
            cachedContext = applicationContext

            return cachedInstantApp!!
        }

        @JvmStatic
        fun getVersionCode(context: Context): Long = with(context) {
            try {
                val pInfo = packageManager.getPackageInfo(packageName, 0)

                // longVersionCode exists from API 28, and older releases only have the int
                // versionCode, which is widened to Long.
                return@with if (Build.VERSION.SDK_INT >= 28)
                    pInfo.longVersionCode
                else
                    pInfo.versionCode.toLong()
            } catch (e: PackageManager.NameNotFoundException) {

            } catch (e: NullPointerException) {

            }

            // -1 is returned when the package lookup fails.
            return@with -1
        }

        @JvmStatic
        fun <T> randomElement(list: ArrayList<T>): T? = with(list) {
            if (this.size > 0) {
                // The upper bound is exclusive, so the index stays in 0..size-1.
                val rand = Random.nextInt(0, this.size)
                return@with this[rand]
            }
            // An empty list gives null, so a null result cannot tell an empty list apart from a
            // null element.
            return@with null
        }

        @JvmStatic
        fun getTargetSdkVersion(context: Context) : Int = with(context)
        {
            // Stays -1 when the package lookup throws.
            var api = -1
            try {
                val pInfo = packageManager.getPackageInfo(packageName, 0)
                api = pInfo.applicationInfo.targetSdkVersion
            } catch (e: PackageManager.NameNotFoundException) {
                packageName
            } catch (e: NullPointerException) { }
            return@with api
        }

        @JvmStatic
        fun isConnectionChanged(previous: SearchController?, newConnection: SearchController): Boolean {
            Objects.toString(previous)
            newConnection.toString()

            // no previous connection info
            if (previous == null) {
                return true
            }

            // Type, key and flag are compared before anything else, and any difference is reported
            // as a change.
            if (previous.type != newConnection.type) {
                return true
            }

            if (previous.key != newConnection.key) {
                return true
            }

            if (previous.flag != newConnection.flag) {
                return true
            }

            // otherwise compare the field that belongs to the type
            return when (newConnection.type) {
                0 -> previous.primary != newConnection.primary
                1 -> previous.secondary != newConnection.secondary

                else -> false
            }
        }

        @JvmStatic
        fun configToJson(input: SdkDataUsageLimits): JSONObject = try {
            JSONObject().apply {
                put("kilobytes", input.kilobytes)
                put("days", input.days)
                put("app_status_mode", input.appStatusMode.value)
            }
        } catch (e: JSONException) {
            JSONObject()
        }

        @JvmStatic
        fun parseConfig(json: JSONObject?, fallbackConfig: SdkDataUsageLimits): SdkDataUsageLimits {
            // A missing JSON object returns the fallback instance itself.
            if (json == null) return fallbackConfig

            // Load config from JSON
            return try {
                // Each field falls back on its own, so a JSON object holding only "days" keeps the
                // fallback kilobytes and mode.
                val kilobytes = JsonUtils.getLong("kilobytes", json) ?: fallbackConfig.kilobytes
                val days = JsonUtils.getLong("days", json) ?: fallbackConfig.days
                val mode = JsonUtils.getInt("app_status_mode", json)
                // Only a present mode value goes through AppStatusMode.fromValue; otherwise the
                // fallback mode is used.
                val appStatusMode = if (mode != null) AppStatusMode.fromValue(mode) else fallbackConfig.appStatusMode

                SdkDataUsageLimits(
                    kilobytes = kilobytes,
                    days = days,
                    appStatusMode = appStatusMode
                )
            } catch (e: JSONException) {
                fallbackConfig
            }
        }

        @JvmStatic
        fun <V : Any> putIfNotNull(map: MutableMap<String, in V>, key: String, value: V?) {
            // A null value leaves any existing entry for the key untouched instead of removing it.
            if (value != null) map[key] = value
        }

        @JvmStatic
        fun requestLocationUpdates(
            client: Any?,
            request: LocationRequest,
            locationCallback: LocationCallback,
            looper: Looper
        ) {
            try {
                // The method is found by reflection and invoked on client, which is typed as Any.
                // Every exception from the lookup or the call is swallowed, so a failed request
                // gives no signal to the caller.
                val method = FusedLocationProviderClient::class.java.getMethod(
                    "requestLocationUpdates",
                    LocationRequest::class.java,
                    LocationCallback::class.java,
                    Looper::class.java
                )
                method.invoke(
                    client,
                    request,
                    locationCallback,
                    looper
                )
            } catch (ignore: Exception) { }
        }

        @JvmStatic
        fun setElevationOverlay(view: View, elevation: Float) {
            val background = view.background
            // Backgrounds that are not MaterialShapeDrawable are left unchanged, and the same
            // holds in applyElevationOverlay.
            if (background is MaterialShapeDrawable) {
                background.elevation = elevation
            }
        }

        @JvmStatic
        fun applyElevationOverlay(view: View) {
            val background = view.background
            if (background is MaterialShapeDrawable) {
                // The view is passed along with its drawable so that the library can set the
                // drawable's parent elevation from the view.
                MaterialShapeUtils.setParentAbsoluteElevation(view, background)
            }
        }

        @JvmStatic
        fun sleepQuietly(durationMillis: Long) {
            try {
                // The sleep may end early if the thread is interrupted.
                Thread.sleep(durationMillis)
            } catch (e: InterruptedException) {
                Thread.currentThread().name
                // Restore the interrupted status
                Thread.currentThread().interrupt()
            }
        }

        /**
         * Returns the string with ASCII upper case letters turned to lower case.
         */
        @JvmStatic
        fun toLowerCaseAscii(s: String): String {
            val length = s.length
            var i = 0
            // Scanning stops at the first upper-case letter. Only then is the string copied, and
            // conversion continues from that index. A string with no such letter is returned as
            // the same instance.
            while (i < length) {
                if (s[i] in 'A'..'Z') {
                    val chars = s.toCharArray()
                    while (i < length) {
                        val c = chars[i]
                        if (c in 'A'..'Z') {
                            // XOR with 0x20 clears the lower-case bit pattern difference, e.g. 'C'
                            // (0x43) becomes 'c' (0x63).
                            chars[i] = (c.code xor 0x20).toChar()
                        }
                        i++
                    }
                    return String(chars)
                }
                i++
            }
            return s
        }

        /**
         * Returns the string with ASCII lower case letters turned to upper case.
         */
        @JvmStatic
        fun toUpperCaseAscii(s: String): String {
            val length = s.length
            var i = 0
            while (i < length) {
                // Mirrors toLowerCaseAscii: no copy is made until the first lower-case letter is
                // found, and non-ASCII letters are never changed.
                if (s[i] in 'a'..'z') {
                    val chars = s.toCharArray()
                    while (i < length) {
                        val c = chars[i]
                        if (c in 'a'..'z') {
                            chars[i] = (c.code xor 0x20).toChar()
                        }
                        i++
                    }
                    return String(chars)
                }
                i++
            }
            return s
        }
    }
}
