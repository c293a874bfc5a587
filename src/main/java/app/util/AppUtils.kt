/*
 * Collects unrelated helpers behind one class. The companion holds static routines for resuming
 * and launching coroutines, checking a runtime permission together with its app op, reading a
 * clock value from a transport stream packet, searching a segmented byte string, small XML
 * pull-parser tests, argument checks, and a named-function call. The class itself implements
 * several single-purpose interfaces: converting records to and from stored entities, Base64 with
 * no line wrapping, parsing a settings JSON response, and delegating a location callback. The
 * static helpers share no mutable state and need no particular call order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import android.app.AppOpsManager
import android.content.Context
import android.os.Binder
import android.os.Build
import android.os.Process
import android.util.Base64
import android.util.Log

import api.Api

import app.common.ArgsValidator
import app.media.ByteReader
import app.telemetry.Converter

import appops.AppOpsApi23
import appops.AppOpsApi29

import bytes.SegmentedByteString

import codec.Base64Codec

import com.google.android.gms.internal.measurement.j_2
import com.google.android.gms.internal.measurement.l_2
import com.google.android.gms.internal.measurement.p_2
import com.google.android.gms.internal.measurement.t_2
import com.google.android.gms.internal.measurement.y9_2
import com.google.android.gms.internal.measurement.z3_2

import compat.ObjectsCompat

import config.SettingsParser

import coroutines.BlockingEventLoop
import coroutines.CompletedExceptionally
import coroutines.CompletedWithCancellation
import coroutines.CoroutineContexts
import coroutines.CoroutineScope
import coroutines.CoroutineStart
import coroutines.DispatchedCoroutine
import coroutines.Dispatchers
import coroutines.HasCopyableElements
import coroutines.Job
import coroutines.LazyStandaloneCoroutine
import coroutines.StandaloneCoroutine
import coroutines.ThreadLocalEventLoop
import coroutines.UndispatchedCoroutine

import db.RecordEntity

import intrinsics.Undispatched

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineSuspended
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.NO_THREAD_ELEMENTS
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

import listener.ListenerHolder

import location.ListenerCall
import location.LocationApi
import location.LocationClient

import measurement.Flags
import measurement.Supplier

import meteor.test.and.grade.internet.connection.speed.R

import model.RecordType

import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

import record.Record

import settings.AppSettings
import settings.FeatureFlags
import settings.SessionSettings
import settings.Settings

import tasks.Task
import tasks.TaskCompletionSource
import tasks.TaskContinuation

/**
 * The class declares no fields, so its interface methods depend only on their arguments and the
 * four companion instances behave identically.
 */
class AppUtils : Supplier, Converter, SettingsParser, Base64Codec, ListenerCall, TaskContinuation {

    companion object {
        @JvmField
        public val primaryInstance: AppUtils = AppUtils()

        @JvmField
        public val secondaryInstance: AppUtils = AppUtils()

        /**
         * Fifteen entries. reservedParamNames also has fifteen, with _sno and _sid each appearing
         * twice.
         */
        @JvmField
        public val reservedUserPropertyNames: Array<String> = arrayOf("firebase_last_notification", "first_open_time", "first_visit_time", "last_deep_link_referrer", "user_id", "last_advertising_id_reset", "first_open_after_install", "lifetime_user_engagement", "session_user_engagement", "non_personalized_ads", "ga_session_number", "ga_session_id", "last_gclid", "session_number", "session_id")

        @JvmField
        public val reservedParamNames: Array<String> = arrayOf("_ln", "_fot", "_fvt", "_ldl", "_id", "_lair", "_fi", "_lte", "_se", "_npa", "_sno", "_sid", "_lgclid", "_sno", "_sid")

        /**
         * A unique marker object that, as a Symbol, is distinct from null and from every other
         * value.
         */
        @JvmField
        public val undefinedSentinel: Symbol = Symbol("UNDEFINED")

        /**
         * The order of attributes fixes each entry's index when these arrays are used to read
         * styled attributes.
         */
        @JvmField
        public val coordinatorKeylineAttrs: IntArray = intArrayOf(R.attr.keylines, R.attr.statusBarBackground)

        @JvmField
        public val coordinatorChildAttrs: IntArray = intArrayOf(android.R.attr.layout_gravity, R.attr.layout_anchor, R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge, R.attr.layout_keyline)

        @JvmField
        public val tertiaryInstance: AppUtils = AppUtils()

        @JvmField
        public val quaternaryInstance: AppUtils = AppUtils()

        /**
         * Resumes continuation with result. A DispatchedContinuation gets the result wrapped as
         * its state: CompletedWithCancellation when an on-cancellation callback is given,
         * CompletedExceptionally on failure, and the raw value otherwise. It is then either handed
         * to its dispatcher or run at once on this thread's event loop. Any other continuation is
         * resumed directly.
         */
        @JvmStatic
        public fun resumeCancellableWith(continuation: Continuation<Any?>, result: Result<Any?>, function: Function1<Throwable, Unit>?) {
            if (continuation is DispatchedContinuation<*>) {
                @Suppress("UNCHECKED_CAST")
                val dispatched = continuation as DispatchedContinuation<Any?>
                val exception = result.exceptionOrNull()

                val state: Any?
                if (exception == null) {
                    if (function != null) {
                        state = CompletedWithCancellation(result.getOrNull(), function)
                    } else {
                        state = result.getOrNull()
                    }
                } else {
                    state = CompletedExceptionally(exception)
                }

                val dispatcher = dispatched.dispatcher

                val delegate = dispatched.continuation
                dispatched.context

                // When the dispatcher asks for dispatch, the state is stored before dispatching so
                // the dispatched task can read it when it runs.
                if (dispatcher.isDispatchNeeded()) {
                    dispatched._state = state
                    dispatched.resumeMode = 1
                    dispatched.dispatcher.dispatch(dispatched.context, dispatched)
                } else {
                    // No dispatch is needed, so the resume runs inline on this thread, creating
                    // the thread's event loop on first use.
                    val eventLoopThreadLocal = ThreadLocalEventLoop.ref
                    var eventLoop = eventLoopThreadLocal.get()
                    if (eventLoop == null) {
                        eventLoop = BlockingEventLoop(Thread.currentThread())
                        eventLoopThreadLocal.set(eventLoop)
                    }

                    // useCount is raised by 2^32 around an inline run. A count already at or above
                    // 2^32 means an inline run is active further up this thread's stack, so this
                    // resume is queued on the loop instead of nesting deeper.
                    val useCount: Long = eventLoop.useCount
                    if (useCount >= 4294967296L) {
                        dispatched._state = state
                        dispatched.resumeMode = 1
                        eventLoop.dispatchUnconfined(dispatched)
                    } else {
                        // The matching decrementUseCount in the finally block below restores the
                        // count even when resuming throws.
                        eventLoop.useCount = 4294967296L + useCount
                        try {
                            val job = dispatched.context.get(Job.Key)
                            var cancelled = true
                            // A job that is no longer active makes the continuation resume with
                            // its cancellation exception instead of the given result. dispatched.a
                            // receives the pending state along with the cause.
                            if (job != null && !job.isActive) {
                                val cause: java.util.concurrent.CancellationException = job.getCancellationException()
                                dispatched.a(cause, state)
                                dispatched.resumeWith(Result.failure(cause))
                            } else {
                                cancelled = false
                            }

                            if (!cancelled) {
                                val countOrElement: Any? = dispatched.countOrElement
                                val context: CoroutineContext = delegate.context

                                // Installs the coroutine's thread-local context elements for the
                                // duration of the call and keeps the previous values for
                                // restoring.
                                val oldValue: Any? = updateThreadContext(context, countOrElement)

                                var undispatched: UndispatchedCoroutine<*>? = null
                                if (oldValue !== NO_THREAD_ELEMENTS) {
                                    // When there are elements to restore, an UndispatchedCoroutine
                                    // in the delegate chain may take over restoring them.
                                    // clearThreadContext then decides whether this frame restores
                                    // them itself.
                                    undispatched = CoroutineContexts.updateUndispatchedCompletion(delegate, context, oldValue)
                                }

                                try {
                                    delegate.resumeWith(result)
                                } finally {
                                    if (undispatched == null || undispatched.clearThreadContext()) {
                                        restoreThreadContext(context, oldValue)
                                    }
                                }
                            }
                            // Drains tasks that nested resumes queued on the loop before the loop
                            // is released.
                            do {
                            } while (eventLoop.processUnconfinedEvent())
                        } catch (e: Throwable) {
                            // Any throwable from the inline run is routed to the dispatched
                            // continuation's fatal handler rather than propagated.
                            dispatched.handleFatalException(e, null)
                        } finally {
                            eventLoop.decrementUseCount()
                        }
                    }
                }
            } else {
                continuation.resumeWith(result)
            }
        }

        /**
         * Returns 0 when the permission is granted and its app op allows it. Returns -1 when the
         * process lacks the permission or no package can be found for the uid. Returns -2 when the
         * permission is held but the app op mode is anything other than 0. Below API 23 no app op
         * is looked up, so a held permission alone gives 0.
         */
        @JvmStatic
        public fun checkPermissionStatus(context: Context, str: String): Int {
            val myPid = Process.myPid()
            val myUid = Process.myUid()
            var packageName: String? = context.getPackageName()
            var result = -1

            if (context.checkPermission(str, myPid, myUid) != -1) {
                val sdkInt = Build.VERSION.SDK_INT
                val op: String?
                if (sdkInt >= 23) {
                    op = AppOpsApi23.permissionToOp(str)
                } else {
                    op = null
                }
                if (op != null) {
                    // A null package name falls back to the first package the package manager
                    // lists for this uid.
                    if (packageName == null) {
                        val packagesForUid = context.getPackageManager().getPackagesForUid(myUid)
                        if (packagesForUid == null || packagesForUid.size <= 0) {
                            return result
                        }
                        packageName = packagesForUid[0]
                    }

                    var mode = 1
                    // For the app's own package on API 29 and later, the op is checked for the
                    // Binder calling uid. Only if that allows it is the op checked again for this
                    // uid with the context's op package name. Otherwise the op is noted as a proxy
                    // op.
                    if (Process.myUid() == myUid && ObjectsCompat.equals(context.getPackageName(), packageName)) {
                        if (sdkInt >= 29) {
                            val appOpsManager = AppOpsApi29.getAppOpsManager(context)
                            mode = AppOpsApi29.checkOpNoThrow(appOpsManager, op, Binder.getCallingUid(), packageName)
                            if (mode == 0) {
                                mode = AppOpsApi29.checkOpNoThrow(appOpsManager, op, myUid, AppOpsApi29.getOpPackageName(context))
                            }
                        } else if (sdkInt >= 23) {
                            mode = AppOpsApi23.noteProxyOpNoThrow(AppOpsApi23.getSystemService(context, AppOpsManager::class.java), op, packageName)
                        }
                    } else if (sdkInt >= 23) {
                        mode = AppOpsApi23.noteProxyOpNoThrow(AppOpsApi23.getSystemService(context, AppOpsManager::class.java), op, packageName)
                    }
                    // Mode 0 counts as allowed, and every other mode yields -2.
                    if (mode != 0) {
                        return -2
                    }
                }
                result = 0
            }
            return result
        }

        /**
         * Starts function as a coroutine that nothing awaits. The scope's copyable context
         * elements are folded into a new context, Dispatchers.Default is added when no interceptor
         * is present, and the coroutine starts eagerly with CoroutineStart.DEFAULT.
         */
        @JvmStatic
        public fun launchCoroutine(scope: CoroutineScope, function: Function2<*, *, *>) {
            val context = EmptyCoroutineContext
            val start = CoroutineStart.DEFAULT
            var newContext: CoroutineContext = CoroutineContexts.foldCopies(scope.coroutineContext, context, true)
            val defaultDispatcher = Dispatchers.Default
            // Falls back to the default dispatcher when the context has no interceptor
            if (newContext !== defaultDispatcher && newContext.get(ContinuationInterceptor.Key) == null) {
                newContext = newContext.plus(defaultDispatcher)
            }
            val coroutine: StandaloneCoroutine
            if (start.isLazy) {
                coroutine = LazyStandaloneCoroutine(newContext, function)
            } else {
                coroutine = StandaloneCoroutine(newContext, true)
            }
            // The coroutine serves both as the receiver and as the completion of function.
            start.invoke(function, coroutine, coroutine)
        }

        /**
         * Reads the clock reference base from the transport stream packet at [packetStart],
         * or returns the unset time when the packet has none for [pid].
         */
        @JvmStatic
        public fun parseTimestamp(packetStart: Int, pid: Int, reader: ByteReader): Long {
            // This value is the unset time returned for every rejected packet.
            val long: Long = -9223372036854775807L

            reader.setPosition(packetStart)
            // At least five bytes must remain: four for the header read below and one for the
            // length byte that follows.
            if (reader.limit - reader.position < 5) {
                return -9223372036854775807L
            }
            val header = reader.readInt()
            // A failed header test rejects the packet. Bit 23 must be clear, the 13-bit field at
            // bits 8 to 20 must equal pid, and bit 5 must be set.
            if ((8388608 and header) != 0) {
                return long
            }
            if ((header and 2096896) shr 8 != pid) {
                return long
            }
            if ((header and 32) == 0) {
                return long
            }
            // The next byte must be at least 7, seven bytes must remain, and the byte after that
            // must have bit 4 set. Because || short-circuits, the second byte is read only when
            // the earlier checks pass.
            if (reader.readUnsignedByte() < 7 || reader.limit - reader.position < 7 || (reader.readUnsignedByte() and 16) != 16) {
                return -9223372036854775807L
            }
            val bytes = ByteArray(6)
            reader.readBytes(bytes, 0, 6)
            // The first five bytes form a 33-bit value: all eight bits of bytes 0 to 3 fill bits
            // 32 down to 1, and the top bit of byte 4 becomes bit 0. For bytes 00 00 00 01 80 the
            // result is (1 shl 1) or (0x80 shr 7) = 3.
            return ((bytes[0].toLong() and 0xffL) shl 25) or ((bytes[1].toLong() and 0xffL) shl 17) or ((bytes[2].toLong() and 0xffL) shl 9) or ((bytes[3].toLong() and 0xffL) shl 1) or ((bytes[4].toLong() and 0xffL) shr 7)
        }

        /**
         * Maps 0, 1 and 2 to 1, 2 and 3. Any other index, including a negative one, yields 1.
         */
        @JvmStatic
        public fun indexToValue(index: Int): Int {
            for (value in intArrayOf(1, 2, 3)) {
                if (value - 1 == index) {
                    return value
                }
            }
            return 1
        }

        /** Returns the index of the segment that holds the byte at [pos]. */
        @JvmStatic
        public fun findSegmentIndex(segment: SegmentedByteString, pos: Int): Int {
            // Binary search for pos + 1 over the first segments.size entries of directory, which
            // must be ascending. An exact match returns its index; otherwise low ends at the first
            // entry greater than pos + 1. With directory 3, 7, 10 and pos 5, the target 6 narrows
            // to low = 1. With pos 6, the target 7 matches index 1 directly.
            val directory = segment.directory
            val target = pos + 1
            var high = segment.segments.size - 1
            var low = 0

            while (true) {
                if (low <= high) {
                    // ushr binds more loosely than +, so this is (low + high) ushr 1, which stays
                    // non-negative even when the sum overflows Int.
                    val mid = low + high ushr 1
                    val value = directory[mid]
                    if (value < target) {
                        low = mid + 1
                    } else if (value <= target) {
                        return mid
                    } else {
                        high = mid - 1
                    }
                } else {
                    return low
                }
            }
        }

        @JvmStatic
        public fun getGranularityName(i: Int): String {
            // Only 0, 1 and 2 are accepted. Any other value throws IllegalArgumentException with
            // no message.
            if (i == 0) {
                return "GRANULARITY_PERMISSION_LEVEL"
            }
            if (i == 1) {
                return "GRANULARITY_COARSE"
            }
            if (i == 2) {
                return "GRANULARITY_FINE"
            }
            throw IllegalArgumentException()
        }

        @JvmStatic
        public fun checkNotNegative(i: Int, str: String) {
            // Zero passes. The message names str and the rejected value.
            if (i < 0) {
                throw IllegalArgumentException(str + " cannot be negative but was: " + i)
            }
        }

        @JvmStatic
        public fun clamp(value: Int, min: Int, max: Int): Int {
            // min is tested first, so when min > max every value below min returns min and every
            // other value returns max.
            if (value < min) {
                return min
            }
            if (value > max) {
                return max
            }
            return value
        }

        @Throws(XmlPullParserException::class)
        @JvmStatic
        public fun isStartTag(xmlPullParser: XmlPullParser): Boolean {
            // Event type 2 is XmlPullParser.START_TAG. The check does not advance the parser.
            return xmlPullParser.getEventType() == 2
        }

        @Throws(XmlPullParserException::class)
        @JvmStatic
        public fun isStartTagNamed(xmlPullParser: XmlPullParser, str: String?): Boolean {
            // The name comparison is case-sensitive and is made only when the current event is a
            // start tag.
            return isStartTag(xmlPullParser) && xmlPullParser.getName().equals(str)
        }

        @Throws(XmlPullParserException::class)
        @JvmStatic
        public fun isEndTagNamed(xmlPullParser: XmlPullParser, str: String?): Boolean {
            // Event type 3 is XmlPullParser.END_TAG.
            return xmlPullParser.getEventType() == 3 && xmlPullParser.getName().equals(str)
        }

        @JvmStatic
        public fun findAttributeValue(xmlPullParser: XmlPullParser, str: String?): String? {
            // Scans the current tag's attributes in order and returns the value of the first
            // exact, case-sensitive name match. Returns null when nothing matches or there are no
            // attributes.
            val attributeCount = xmlPullParser.getAttributeCount()
            for (i in 0 until attributeCount) {
                if (xmlPullParser.getAttributeName(i).equals(str)) {
                    return xmlPullParser.getAttributeValue(i)
                }
            }
            return null
        }

        @JvmStatic
        public fun withCoroutineContext(context: kotlinx.coroutines.scheduling.b_2, function: Function2<*, *, *>, continuation: Continuation<Any?>): Any? {
            // Runs function in the continuation's context combined with context, returning its
            // result or COROUTINE_SUSPENDED. An unchanged context starts it undispatched in a
            // scoped coroutine. A changed context with the same interceptor starts it undispatched
            // with the new thread-context elements installed. A different interceptor dispatches
            // it through a DispatchedCoroutine and reads that coroutine's result.
            val oldContext = continuation.context

            val newContext: CoroutineContext
            // Plain addition suffices when context has no copyable elements; otherwise the copies
            // are folded into the old context.
            if (!context.fold(false, HasCopyableElements.INSTANCE)) {
                newContext = oldContext.plus(context)
            } else {
                newContext = CoroutineContexts.foldCopies(oldContext, context, false)
            }

            val job = newContext.get(Job.Key)
            // A job in the merged context that is no longer active fails fast with its
            // cancellation exception before function runs.
            if (job != null && !job.isActive) {
                throw job.getCancellationException()
            }

            val result: Any?
            if (newContext === oldContext) {
                val coroutine = kotlinx.coroutines.internal.o_2(continuation, newContext)
                result = Undispatched.startUndispatchedOrReturn(coroutine, coroutine, function)
            } else {
                val interceptorKey = ContinuationInterceptor.Key
                if (newContext.get(interceptorKey) == oldContext.get(interceptorKey)) {
                    val coroutine = UndispatchedCoroutine(continuation, newContext)
                    // The finally block restores the thread-local elements even when function
                    // throws.
                    val oldValue: Any? = updateThreadContext(newContext, null)
                    try {
                        result = Undispatched.startUndispatchedOrReturn(coroutine, coroutine, function)
                    } finally {
                        restoreThreadContext(newContext, oldValue)
                    }
                } else {
                    val coroutine = DispatchedCoroutine(continuation, newContext)
                    ArgsValidator.startCoroutineCancellable(function, coroutine, coroutine)
                    result = coroutine.getResult()
                }
            }
            // A suspended result is reported to the debug probes before it is returned.
            if (result === COROUTINE_SUSPENDED) {
                probeCoroutineSuspended(continuation)
            }
            return result
        }

        @JvmStatic
        public fun callObjectFunction(target: l_2, call: t_2, scope: z3_2, list: ArrayList<p_2>): p_2 {
            // The name in call.c is looked up on target. When target.s reports it, the value from
            // target.r must be a j_2 and is invoked with scope and list. Otherwise only
            // hasOwnProperty is handled, and any other name throws.
            val str = call.c

            if (target.s(str)) {
                val value: p_2 = target.r(str)
                if (value is j_2) {
                    return value.c(scope, list)
                }
                throw IllegalArgumentException(String.format("%s is not a function", str))
            } else if ("hasOwnProperty" == str) {
                // The argument count is checked against 1 before the first element is read. That
                // element goes through scope.c and a() and is tested with target.s, giving p_2.g
                // when true and p_2.h otherwise.
                ArgsValidator.checkArgCount("hasOwnProperty", 1, list)
                return if (target.s(scope.c(list.get(0)).a())) p_2.g else p_2.h
            } else {
                throw IllegalArgumentException(String.format("Object has no function %s", str))
            }
        }

    }

    /**
     * Builds a RecordEntity with id -1 from a Record, or returns null for null. type is stored by
     * its enum name, while time, start, end, total, minimum, maximum and average are stored as
     * decimal strings.
     */
    override fun toStoredEvent(obj: Any?): Any? {
        val record: Record? = obj as Record?
        return if (record == null) {
            null
        } else {
            RecordEntity(-1L, record.name, record.code, record.rank, record.type.name, record.time.toString(), record.width, record.height, record.start.toString(), record.end.toString(), record.total.toString(), record.minimum.toString(), record.maximum.toString(), record.average.toString(), record.enabled)
        }
    }

    /**
     * Reverses toStoredEvent. type goes through RecordType.fromName, and each numeric string is
     * parsed with toLong, which throws NumberFormatException for text that is not a whole number.
     */
    override fun fromStoredEvent(obj: Any?): Any? {
        val entity: RecordEntity? = obj as RecordEntity?
        if (entity == null) {
            return null
        }
        val name = entity.name
        val code = entity.code
        val rank = entity.rank
        val type = RecordType.fromName(entity.type)
        val time = entity.time.toLong()
        val width = entity.width
        val height = entity.height
        val start = entity.start.toLong()
        val end = entity.end.toLong()
        val total = entity.total.toLong()
        val minimum = entity.minimum.toLong()
        val maximum = entity.maximum.toLong()
        val average = entity.average.toLong()
        val enabled = entity.enabled

        return Record(name, code, rank, type, time, width, height, start, end, total, minimum, maximum, average, enabled)
    }

    override fun zza(): Any? {
        val flags = Flags.list
        return y9_2.m.zza().zzc()
    }

    /**
     * Always returns null, whatever the task's outcome.
     */
    override fun getFallback(task: Task): Any? {
        val clientKey = LocationApi.CLIENT_KEY
        return null
    }

    /**
     * NO_WRAP keeps the output on one line with no line terminators.
     */
    override fun encodeBase64(bytes: ByteArray): String {
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * Input must be valid Base64, because Base64.decode throws IllegalArgumentException otherwise.
     */
    override fun decodeBase64(data: String): ByteArray {
        return Base64.decode(data, Base64.NO_WRAP)
    }

    fun logIfEnabled(i: Int) {
        if (4 > i) {
            Log.isLoggable("FirebaseCrashlytics", i)
        }
    }

    @Throws(JSONException::class)
    override fun parseSettingsResponse(timeProvider: ArgsValidator, json: JSONObject): Settings {
        json.optInt("settings_version", 0)
        val cacheDuration = json.optInt("cache_duration", 3600)
        val app = json.getJSONObject("app")
        app.getString("status")
        app.getString("url")
        app.getString("reports_url")
        app.getString("ndk_reports_url")
        app.optBoolean("update_required", false)
        val appSettings = AppSettings(0)
        val maxCustomExceptionEvents = json.getJSONObject("session").optInt("max_custom_exception_events", 8)
        val sessionSettings = SessionSettings(maxCustomExceptionEvents)
        val features = json.getJSONObject("features")
        val collectReports = features.optBoolean("collect_reports", true)
        val collectAnrs = features.optBoolean("collect_anrs", false)
        val featureFlags = FeatureFlags(collectReports, collectAnrs)
        val cacheDurationSeconds = cacheDuration.toLong()
        val expiresAt: Long
        // An explicit expires_at wins. Otherwise the expiry is the current time plus the cache
        // duration in milliseconds, so the default 3600 gives now + 3,600,000.
        if (json.has("expires_at")) {
            expiresAt = json.optLong("expires_at")
        } else {
            expiresAt = cacheDurationSeconds * 1000L + System.currentTimeMillis()
        }

        return Settings(expiresAt, appSettings, sessionSettings, featureFlags)
    }

    /**
     * Passes the same key, flag and completion source straight to the client's sendWithCallback.
     */
    override fun sendWithCallback(client: LocationClient, listenerKey: ListenerHolder.ListenerKey, flag: Boolean, completionSource: TaskCompletionSource) {
        client.sendWithCallback(listenerKey, flag, completionSource)
    }

}
