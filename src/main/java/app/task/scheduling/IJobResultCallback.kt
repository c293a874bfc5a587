/*
 * Carries job-result notifications over Binder. On the sending side, the Proxy packs each call as
 * a method code plus a counted list of strings. On the receiving side, the Stub unpacks that list
 * and dispatches by code to the matching method. asInterface decides which of the two sides a
 * given binder gets.
 */
package app.task.scheduling

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

/**
 * Told of a job-result service's results, across processes as an AIDL interface is: the [Stub]
 * is the receiving side, its [Stub.Proxy] the sending one.
 */
interface IJobResultCallback : IInterface {
    fun onTaskResult(taskId: String, jobId: String, result: String)
    fun onJobResult(taskId: String, jobId: String, result: String)
    fun onUpdate(type: String)
    fun onJobError(taskId: String, jobId: String, error: String)
    fun onStart(type: String)
    fun onTypeResult(type: String, result: String)

    abstract class Stub : Binder(), IJobResultCallback {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            // Answers the framework's descriptor query, so a client can check which interface this
            // binder serves.
            if (code == INTERFACE_TRANSACTION) {
                reply?.writeString(DESCRIPTOR)
                return true
            }
            // Only the six method codes are handled here; any other code goes to Binder's default
            // handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 5) {
                return super.onTransact(code, data, reply, flags)
            }
            data.enforceInterface(DESCRIPTOR)
            // The sender writes a count followed by that many strings, so the array size comes
            // from the parcel; a null string makes the !! throw.
            val args = Array(data.readInt()) { data.readString()!! }
            // The offset from FIRST_CALL_TRANSACTION selects the method: for example, onJobError
            // arrives as offset 3 with three strings. The else branch only ever sees offset 5,
            // because the range was checked above.
            when (code - FIRST_CALL_TRANSACTION) {
                0 -> onTaskResult(args[0], args[1], args[2])
                1 -> onJobResult(args[0], args[1], args[2])
                2 -> onUpdate(args[0])
                3 -> onJobError(args[0], args[1], args[2])
                4 -> onStart(args[0])
                else -> onTypeResult(args[0], args[1])
            }
            return true
        }

        class Proxy(private val remote: IBinder) : IJobResultCallback {
            override fun asBinder(): IBinder = remote

            private fun call(method: Int, vararg args: String) {
                val data = Parcel.obtain()
                try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    data.writeInt(args.size)
                    args.forEach(data::writeString)
                    // Sent one-way with no reply parcel, so the caller does not wait for the
                    // receiver and learns of no exception it throws.
                    remote.transact(FIRST_CALL_TRANSACTION + method, data, null, FLAG_ONEWAY)
                } finally {
                    // Recycled in finally so the pooled parcel is returned even when transact
                    // throws.
                    data.recycle()
                }
            }

            /**
             * Each method's number here must match its branch in onTransact, and arguments are
             * written in the order the receiver reads them by index.
             */
            override fun onTaskResult(taskId: String, jobId: String, result: String) = call(0, taskId, jobId, result)
            override fun onJobResult(taskId: String, jobId: String, result: String) = call(1, taskId, jobId, result)
            override fun onUpdate(type: String) = call(2, type)
            override fun onJobError(taskId: String, jobId: String, error: String) = call(3, taskId, jobId, error)
            override fun onStart(type: String) = call(4, type)
            override fun onTypeResult(type: String, result: String) = call(5, type, result)
        }

        companion object {
            const val DESCRIPTOR = "app.task.scheduling.IJobResultCallback"

            /**
             * A null binder gives null. A binder in this process yields the local Stub itself,
             * which is then called directly without parceling. Otherwise a Proxy wraps the remote
             * binder.
             */
            fun asInterface(binder: IBinder?): IJobResultCallback? =
                binder?.let { it.queryLocalInterface(DESCRIPTOR) as? IJobResultCallback ?: Proxy(it) }
        }
    }
}
