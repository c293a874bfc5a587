package app.jobresult

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import app.task.scheduling.IJobResultService

/**
 * [ServiceConnection] that registers the use case's callback with the job result service
 */
class JobResultServiceConnection(
    val owner: JobResultUseCase
) : ServiceConnection {

    override fun onServiceConnected(className: ComponentName, service: IBinder) {
        // Marked bound first, so unbind() still releases the connection if registration below
        // throws.
        owner.bound = true
        // Use the local service object when it lives in this process, otherwise talk to it through a proxy
        val localInterface = service.queryLocalInterface("com.raltatia.sdk.data.task.JobResultTestIBinder")
        owner.service = if (localInterface is IJobResultService) localInterface else IJobResultService.Stub.Proxy(service)

        try {
            // A RemoteException here is swallowed. The service stays set, but onBound is not
            // called.
            owner.service?.registerCallback(owner.callback)
            owner.listener?.onBound()
        } catch (e: RemoteException) {
        }
    }

    override fun onServiceDisconnected(className: ComponentName) {
        try {
            // The service is already gone here, so a DeadObjectException from unregistering is
            // ignored.
            owner.service?.unregisterCallback(owner.callback)
        } catch (e: DeadObjectException) {
        }
        // With service cleared, a later unbind() skips unregistering.
        owner.service = null
        owner.bound = false
    }
}
