/*
 * Answers whether a manually triggered test is currently running. It lazily builds a shared
 * ActiveTasksRepository in ServiceLocator, merges three task lists read through it and filters the
 * result. The repository and its two mappers are created once and reused by later calls.
 */
package app.tasks

import app.config3.TaskInfo
import app.data.ActiveTasksRepository
import app.data.JobResultTaskComparator
import app.data.RunningTaskComparator
import app.data.ScheduledTaskComparator
import app.device.ServiceLocator
import app.telemetry.JobResultTaskInfoMapper
import db.TaskRepository
import app.storage.JobRecord
import entities.SchedulerRecord
import provider.TaskInfoMapper
import runner.SpeedTestRunner
import speedtest.TestState

class ActiveTaskChecker {
    @JvmField
    var executor: SpeedTestRunner = SpeedTestRunner()

    @JvmField
    var taskStore: TestState? = null

    companion object {
        /**
         * @return <>Boolean</> Whether a Manual running test is present in the SDK
         */
        @JvmStatic
        fun hasManualRunningTask(): Boolean {
            // The application from ServiceLocator supplies the taskRepository and the three job
            // record sources that feed the repository built below.
            val app = ServiceLocator.sdkApplication

            // Lazily create the repository and the mappers it depends on
            if (ServiceLocator._activeTasksRepository == null) {
                val repository = app.taskRepository()
                // Each mapper is kept if already present, so a mapper set elsewhere is reused
                // rather than replaced.
                if (ServiceLocator._taskInfoMapper == null) {
                    ServiceLocator._taskInfoMapper = TaskInfoMapper(0)
                }
                if (ServiceLocator._jobResultTaskInfoMapper == null) {
                    ServiceLocator._jobResultTaskInfoMapper = JobResultTaskInfoMapper()
                }
                ServiceLocator._activeTasksRepository = ActiveTasksRepository(
                        repository,
                        ServiceLocator._taskInfoMapper!!,
                        ServiceLocator._jobResultTaskInfoMapper!!,
                        app.jobRecords(), app.finishedJobRecords(), app.scheduledJobs()
                )
            }

            // Non-null here because the block above fills it when missing.
            val taskRepository = ServiceLocator._activeTasksRepository!!
            val activeTasks = mutableListOf<TaskInfo>()
            val existingJobs = listOf<JobRecord>()
            val existingScheduledJobs = listOf<SchedulerRecord>()
            val jobRecords = taskRepository.jobRecords
            val repository = taskRepository.repository
            // Running tasks come from jobRecords and are tagged currently_running_tasks. The next
            // block tags finishedJobRecords as scheduled_tasks, and the last maps scheduledJobs
            // with the job-result mapper without retagging.
            activeTasks.addAll(
                    repository.query(jobRecords, null, existingJobs, existingScheduledJobs)
                            .map { taskRepository.taskInfoMapper.map(it) }
                            .map { TaskInfo.withSource(it, "currently_running_tasks") }
                            .sortedWith(RunningTaskComparator())
            )

            activeTasks.addAll(
                    TaskRepository.Defaults.queryAll(repository, taskRepository.finishedJobRecords)
                            .map { taskRepository.taskInfoMapper.map(it) }
                            .map { TaskInfo.withSource(it, "scheduled_tasks") }
                            .sortedWith(ScheduledTaskComparator())
            )

            activeTasks.addAll(
                    TaskRepository.Defaults.queryAll(repository, taskRepository.scheduledJobs)
                            .map { taskRepository.jobResultTaskInfoMapper.map(it) }
                            .sortedWith(JobResultTaskComparator())
            )
            // The sorting above does not change this answer, since the check only asks whether any
            // entry has source currently_running_tasks and trigger manual. For example, a running
            // task with trigger scheduled plus a scheduled_tasks entry with trigger manual yields
            // false.
            return activeTasks.filter {
                it.source == "currently_running_tasks"
                        && it.trigger == "manual"
            }.isNotEmpty()
        }
    }
}
