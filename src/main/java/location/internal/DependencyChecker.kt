package location.internal

import android.content.Context
import binders.BinderRegistry
import client.ApiSpec
import dependencies.Dependency
import features.UpdateListener
import jobs.Job
import app.icmp.JobType
import remote.ClientCall
import results.ResultCallback
import app.sync.Task
import app.telemetry.NetworkUtils

import java.io.File

class DependencyChecker : ClientCall {
    constructor(arg: Any?) {
        val context = arg

        this.factory = context
    }

    constructor(dependencyFactory: NetworkUtils) {
        factory = dependencyFactory
    }

    constructor(binderRegistry: BinderRegistry){
        this.factory = binderRegistry
    }

    @JvmField
    val factory: Any?


    // Getters / Setters ---------------------------------------------------------------------------
    fun getCrashlyticsDirectory(): File? {
        // Created on demand. Null means the directory neither existed nor could be made.
        val dir = File((this.factory as Context).filesDir, ".com.google.firebase.crashlytics")
        return if (dir.exists() || dir.mkdirs()) {
            dir
        } else null
    }
    // Public --------------------------------------------------------------------------------------

    fun areDependenciesMet(task: Task): Boolean {
        // Returns false at the first job whose required class is missing. A task with no jobs
        // passes.
        for (endpoin in task.jobs) {
            val name = (endpoin as Job).getName()
            this.factory as NetworkUtils
            // Only video jobs need an extra library on the classpath
            val dependencies = if (name == JobType.VIDEO.name) listOf(Dependency.EXOPLAYER) else emptyList()
            for (dependen in dependencies) {
                    if (!isClassAvailable(dependen)) {
                    return false
                }
            }
        }
        return true
    }



    companion object {
        // Helpers ---------------------------------------------------------------------------------
        @JvmStatic
        fun isClassAvailable(dependency: Dependency): Boolean {
            try {
                // Class.forName also initializes the class, so its static initializers run here.
                Class.forName(dependency.getClassName())
                return true
            } catch (e: ClassNotFoundException) {
                "ClassNotFoundException, Dependency is missing: ${dependency.getClassName()}"
            } catch (e: NoClassDefFoundError) {
                "NoClassDefFoundError, Dependency is missing: ${dependency.getClassName()}"
            }
            // ClassNotFoundException and NoClassDefFoundError both count as missing. Other errors
            // propagate to the caller.
            return false
        }
    }

        /**
         * Needs factory to be an UpdateListener, which only the Any? constructor can supply.
         */
        override fun execute(client: ApiSpec.Client, result: Any?) {
            val ddf = factory as UpdateListener
            val wind = client as TriggerType
            val callback = result as ResultCallback
            AppState.CLIENT_KEY
            wind.removeUpdates(ddf, callback)
        }
}
