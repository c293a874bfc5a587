/*
 * Builds a Task from a ServerItem. It derives an id from the item's name and the clock, maps the
 * schedule, asks the job factory for each listed job, and asks the trigger factory for the
 * execution and interruption triggers. It then passes these, with the injected repositories and
 * the item's settings, into the Task constructor. Each call creates a new task, so resolving the
 * same item twice gives two tasks.
 */
package app.result

import ca.TaskNetworkStatsCollectorFactory
import db.ConfigRepository
import db.DatabaseJobResultRepository
import db.LocationRepository
import db.PreferenceFlagRepository
import db.SharedJobDataRepository
import db.TaskStatsRepository
import app.schedule.TaskOutput
import app.sync.Task
import app.dispatch.DateTimeRepository
import app.trigger2.TriggerFactory
import app.telemetry.SystemStatus
import m7.ScheduleConfigMapper
import app.icmp.JobFactory
import job.Endpoint
import app.config3.ScheduleConfig
import app.config3.ServerItem

class TaskCreator(
    val dateTimeRepository: DateTimeRepository,
    val triggerFactory: TriggerFactory,
    val jobFactory: JobFactory,
    val jobResultRepository: DatabaseJobResultRepository?,
    scheduleConfigMapper: ScheduleConfigMapper,
    val sharedJobDataRepository: SharedJobDataRepository?,
    val privacyRepository: PreferenceFlagRepository,
    val systemStatus: SystemStatus,
    val taskNetworkStatsCollectorFactory: TaskNetworkStatsCollectorFactory,
    val taskStatsRepository: TaskStatsRepository?,
    val configRepository: ConfigRepository,
    val locationRepository: LocationRepository?,
) {

    /**
     * Held as the generic Mapper type and assigned in init from the constructor parameter.
     */
    val scheduleConfigMapper: Mapper<ScheduleConfig, TaskOutput>

    init {
        this.scheduleConfigMapper = scheduleConfigMapper
    }

    /**
     * Same as createTask, and each call reads the clock again.
     */
    fun resolve(serverItem: ServerItem): Task = createTask(serverItem)

    fun createTask(serverItem: ServerItem): Task {
        // For example, a name with hashCode -5 created at clock value 1000 gets id 995: the Int
        // hash is widened to Long, so a negative hash lowers the id. The same name created in the
        // same millisecond gets the same id.
        val s = serverItem.name
        // The task id combines the name's hash with the current time.
        val id = s.hashCode().toLong() + dateTimeRepository.currentTimeMillis()
        val name = s
        val endpoint = serverItem.endpoint
        val schedule = scheduleConfigMapper.map(serverItem.schedule)
        val jobNames = serverItem.jobs
        val jobs = mutableListOf<Endpoint>()
        for (jobName in jobNames) {
            val job = jobFactory.createJob(jobName, serverItem.name)
            // Job names for which the factory returns null are dropped without error, and the
            // remaining jobs keep the order of the item's list.
            if (job != null) {
                jobs.add(job)
            }
        }
        // The cast only changes the static type; the list is still the same mutable object.
        val jobList = jobs as List<Endpoint>
        val executionTriggers = triggerFactory.createTriggers(serverItem.executionTriggers)
        val interruptionTriggers = triggerFactory.createTriggers(serverItem.interruptionTriggers)
        val dataUsageLimits = serverItem.dataUsageLimits
        // The data usage limit is split into its kilobytes, days and app status mode arguments,
        // and the nullable repositories are passed on as given.
        return Task(id, name, endpoint, executionTriggers, interruptionTriggers, schedule, jobList, jobResultRepository, sharedJobDataRepository, privacyRepository, taskNetworkStatsCollectorFactory, systemStatus, taskStatsRepository, configRepository, locationRepository, null, false, serverItem.isDataCollectionEnabled, serverItem.isSchedulerPersistenceEnabled, serverItem.label, dataUsageLimits.kilobytes, dataUsageLimits.days, dataUsageLimits.appStatusMode, serverItem.isSdkForegroundAppRequired, serverItem.groups, serverItem.priority, null, serverItem.metadata)
    }
}
