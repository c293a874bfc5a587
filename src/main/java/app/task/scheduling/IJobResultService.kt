/*
 * Lets a client register or unregister an IJobResultCallback with the job-result service over
 * Binder. The Proxy sends the callback's binder under one of two method codes and waits for the
 * reply. The Stub turns the binder back into a callback and calls the matching method.
 */
package app.task.scheduling

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

/**
 * The job-result service's interface, across processes as an AIDL interface is: a client
 * registers its callback to be told of each result.
 */
interface IJobResultService : IInterface {
    fun registerCallback(callback: IJobResultCallback?)
    fun unregisterCallback(callback: IJobResultCallback?)

    abstract class Stub : Binder(), IJobResultService {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code == INTERFACE_TRANSACTION) {
                reply?.writeString(DESCRIPTOR)
                return true
            }
            // Only FIRST_CALL_TRANSACTION (register) and the code after it (unregister) are
            // handled; all other codes fall through to Binder's default handling.
            if (code != FIRST_CALL_TRANSACTION && code != FIRST_CALL_TRANSACTION + 1) {
                return super.onTransact(code, data, reply, flags)
            }
            data.enforceInterface(DESCRIPTOR)
            // The callback is rebuilt through IJobResultCallback's asInterface, so a null binder
            // arrives as null, and a callback from the same process comes back as its local
            // object.
            val callback = IJobResultCallback.Stub.asInterface(data.readStrongBinder())
            if (code == FIRST_CALL_TRANSACTION) registerCallback(callback) else unregisterCallback(callback)
            // Writes the success marker that the proxy's readException expects to find in the
            // reply.
            reply?.writeNoException()
            return true
        }

        class Proxy(private val remote: IBinder) : IJobResultService {
            override fun asBinder(): IBinder = remote

            private fun call(code: Int, callback: IJobResultCallback?) {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    data.writeStrongBinder(callback?.asBinder())
                    // Flags 0 make this a blocking call: the caller waits until the service has
                    // handled the registration.
                    remote.transact(code, data, reply, 0)
                    // Rethrows, on the caller's side, any exception the service side wrote into
                    // the reply.
                    reply.readException()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }

            override fun registerCallback(callback: IJobResultCallback?) = call(FIRST_CALL_TRANSACTION, callback)
            override fun unregisterCallback(callback: IJobResultCallback?) = call(FIRST_CALL_TRANSACTION + 1, callback)
        }

        companion object {
            const val DESCRIPTOR = "com.raltatia.sdk.data.task.JobResultTestIBinder"
        }
    }
}
