package app.sync

import app.sdk.AppStatusMode
import app.schedule.TaskOutput
import app.telemetry.SystemStatus
import app.telemetry.TaskNetworkStats
import app.trigger.TriggerSource
import ca.TaskNetworkStatsCollectorFactory
import db.ConfigRepository
import db.DatabaseJobResultRepository
import db.LocationRepository
import db.SharedJobDataRepository
import db.TaskStatsRepository
import job.Endpoint
import app.config3.DeviceLocation
import db.PreferenceFlagRepository

/**
 * A configured task: the jobs it runs, the triggers that start ([triggers]) and interrupt
 * ([conditions]) it, its schedule state ([output]) and the limits it runs under.
 */
class Task(
    val id: Long,
    val name: String,
    val type: String,
    val triggers: List<TriggerSource>,
    val conditions: List<TriggerSource>,
    var output: TaskOutput,
    val endpoints: List<Endpoint>,
    val results: DatabaseJobResultRepository?,
    val sharedData: SharedJobDataRepository?,
    val preferences: PreferenceFlagRepository,
    val networkStatsCollectorFactory: TaskNetworkStatsCollectorFactory,
    val systemStatus: SystemStatus,
    val taskStatsRepo: TaskStatsRepository?,
    val configRepository: ConfigRepository,
    val wifiInfoRepository: LocationRepository?,
    state: TaskState?,
    val allowDuplicates: Boolean,
    val requiresCharging: Boolean,
    val forceRun: Boolean,
    val label: String,
    val dataLimitKb: Long,
    val dataLimitDays: Long,
    val appStatusRequirement: AppStatusMode,
    val isPersistent: Boolean,
    val tags: List<String>,
    val retryCount: Int,
    val location: DeviceLocation?,
    val extra: String
) {
    /** Told when the task starts, finishes, fails or is stopped. */
    interface Listener {
        fun onStateChanged(name: String, task: Task)
    }

    @Volatile
    var state: TaskState = state ?: TaskState.READY

    var listener: Listener? = null

    var networkStats: TaskNetworkStats? = null

    val jobs: List<Endpoint> get() = endpoints
    val schedule: TaskOutput get() = output
    val primaryTriggers: List<TriggerSource> get() = triggers
    val secondaryTriggers: List<TriggerSource> get() = conditions
    val groupNames: List<String> get() = tags
    val ungrouped: Boolean get() = tags.isEmpty()
    val dataEndpoint: String get() = type
    val isManual: Boolean get() = output.manualExecution
    val statusProvider: SystemStatus get() = systemStatus
    val networkStatsFactory: TaskNetworkStatsCollectorFactory get() = networkStatsCollectorFactory
    val configProvider: ConfigRepository get() = configRepository
    val dataUsageLimits: DataUsageLimits get() = DataUsageLimits(dataLimitKb, dataLimitDays, appStatusRequirement)
    val lastLocation: DeviceLocation? get() = location
    /** The SSID pattern of an SSID trigger: the config item's metadata. */
    val ssidRegex: String get() = extra

    val taskId: Long get() = id
    val taskName: String get() = name

    fun describe(): String = "$name($id)"

    fun tag(): String = name

    fun logPrefix(): String = "[${describe()}]"

    /**
     * Takes the data the task used so far, so that the results sent next include it.
     */
    fun onSendResults() {
        networkStats?.takeEndReadings()
    }

    /**
     * Called by each job when done; after the last one the task has finished. A task with no
     * jobs is told with none once it has started them.
     */
    fun onJobFinished(job: Endpoint?) {
        if (state == TaskState.STARTED && job == endpoints.lastOrNull()) {
            networkStats?.takeEndReadings()
            state = TaskState.FINISHED
            listener?.onStateChanged(name, this)
        }
    }

    /**
     * Stops the task; its jobs see the state and start no further work.
     */
    fun stop(notify: Boolean) {
        state = TaskState.STOPPED
        if (notify) {
            listener?.onStateChanged(name, this)
        }
    }

    /** The same task with the given parts replaced; its run state is kept. */
    fun copy(
        id: Long = this.id,
        name: String = this.name,
        triggers: List<TriggerSource> = this.triggers,
        conditions: List<TriggerSource> = this.conditions,
        output: TaskOutput = this.output,
        endpoints: List<Endpoint> = this.endpoints
    ): Task = Task(
        id, name, type, triggers, conditions, output, endpoints, results, sharedData, preferences, networkStatsCollectorFactory,
        systemStatus, taskStatsRepo, configRepository, wifiInfoRepository, state, allowDuplicates, requiresCharging, forceRun,
        label, dataLimitKb, dataLimitDays, appStatusRequirement, isPersistent, tags, retryCount, location, extra
    )
}
