/*
 * Runs tasks on a thread pool. schedule submits a PipelineRunnable per task and keeps its Future
 * by task name, and stop cancels that Future. The runnable waits until the task's start time
 * unless told to run now, then marks the task started and records starting traffic counters. It
 * gives every job the task and its config, starts the jobs in order, and finally takes end
 * readings and adds the run's data usage to the task's stats.
 */
package app.task.scheduling

import android.os.Looper
import app.device.ReportingExecutor
import app.dispatch.DateTimeRepository
import app.sync.Task
import app.sync.TaskScheduler
import app.sync.TaskState
import app.telemetry.TaskNetworkStats
import app.icmp.BaseNetworkTask
import app.icmp.JobType
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

class ExecutorTaskScheduler(executorService: ReportingExecutor, dateTimeRepository: DateTimeRepository) : TaskScheduler {

    val executorService: ExecutorService
    val dateTimeRepository: DateTimeRepository
    val enabled: Boolean
    /**
     * Guarded by synchronized(futures). Scheduling a name again replaces its entry without
     * cancelling the earlier Future.
     */
    val futures: MutableMap<String?, Future<*>> =
        HashMap<String?, Future<*>>()

    @Override
    override fun unschedule(task: Task) {
        synchronized(futures) {
            futures.remove(
                task.name
            )
        }
    }

    @Override
    override fun stop(task: Task) {
        task.describe()
        task.state.toString()
        // A task not yet STARTED is left as it is, but its pending Future is still cancelled
        // below.
        if (task.state === TaskState.STARTED) {
            task.describe() + " Stopping job"
            task.stop(true)
            // Its running jobs are told, so that they let go of what they watch.
            task.jobs.filterIsInstance<BaseNetworkTask>().filter { it.isRunning }.forEach { it.onStop(task.name, task.id) }
        } else {
            task.describe() + " Not started. Ignore"
        }
        synchronized(futures) {
            // cancel(true) interrupts the worker, which also ends a run still sleeping until its
            // start time.
            futures[task.name]?.cancel(true)
            futures.remove(task.name)
        }
    }

    @Override
    override fun schedule(task: Task, invokeImmediately: Boolean) {
        synchronized(futures) {
            futures.put(
                task.name, executorService.submit(
                    PipelineRunnable(
                        task,
                        invokeImmediately,
                        dateTimeRepository,
                        enabled
                    )
                )
            )
        }
    }

    class PipelineRunnable(
        val task: Task,
        val invokeImmediately: Boolean,
        val dateTimeRepository: DateTimeRepository,
        val useLooper: Boolean
    ) : Runnable {
        @Override
        override fun run() {
            if (useLooper) {
                if (Looper.myLooper() == null) {
                    Looper.prepare()
                }
            }
            task.describe()
            val output = task.output
            output.toString()

            // For example, a start time 5000 ms away sleeps 5000 ms. A start time already past
            // gives a negative value and no wait.
            val pipelineJobIntervalLengthMillis: Long = if (invokeImmediately) {
                0
            } else {
                output.startTime - System.currentTimeMillis()
            }

            task.describe()
            if (pipelineJobIntervalLengthMillis > 0) {
                Thread.sleep(pipelineJobIntervalLengthMillis)
            }

            // A run that finds the task already STARTED starts nothing.
            if (task.state === TaskState.STARTED) {
                task.describe() + " Cannot start jobs that have already started"
            } else {
                task.state = TaskState.STARTED
                task.listener?.onStateChanged(task.name, task)

                // Create the network stats for this run and record their starting values
                val status: Boolean = task.statusProvider.getStatus() ?: false
                val factory = task.networkStatsFactory
                val networkStats = TaskNetworkStats(
                    factory.context,
                    factory.trafficStatsReader,
                    factory.dateTimeRepository,
                    factory.deviceSdk,
                    task.name,
                    status,
                    factory.networkStateRepository,
                    task.isManual
                )
                task.networkStats = networkStats
                val reader = networkStats.trafficStatsReader
                val uid = networkStats.uid
                // The counters for this task's uid are read before any job starts, so they come
                // before any traffic from the jobs.
                networkStats.startRxBytes = reader.getRxBytes(uid)
                networkStats.startTxBytes = reader.getTxBytes(uid)
                networkStats.startTotalBytes = reader.getTotalBytes(uid)
                networkStats.startTime = System.currentTimeMillis()

                // Every job gets the task before any job starts.
                for (job in task.jobs) {
                    job.task = task
                }
                // Config is looked up by the task name with each "manual-task-" removed, so
                // "manual-task-speed" uses the config of "speed".
                val taskConfig = task.configProvider.getConfig(
                    task.name.replace("manual-task-", "")
                )
                for (job in task.jobs) {
                    job.config = taskConfig
                    task.describe()
                    job.name
                    task.state.toString()
                    // A SEND_RESULTS job first triggers onSendResults on the task.
                    if (job.name == JobType.SEND_RESULTS.name) {
                        task.onSendResults()
                    }
                    // Once the task is in ERROR or STOPPED, later jobs still get the config but
                    // are not started.
                    if (task.state !== TaskState.ERROR && task.state !== TaskState.STOPPED) {
                        task.describe()
                        job.name
                        job.start(
                            task.id,
                            task.name,
                            task.dataEndpoint,
                            output.isScheduled
                        )
                    }
                }
                // A task none of whose jobs could be built has no job to end it.
                if (task.jobs.isEmpty()) {
                    task.onJobFinished(null)
                }
                // The data this run used is added to the task's usage for the day.
                networkStats.takeEndReadings()
                task.taskStatsRepo?.addDataUsage(networkStats.toReportEvent())
            }
            // Quits this worker thread's looper at the end of every run, whether or not any jobs
            // were started.
            if (useLooper) {
                val looper: Looper? = Looper.myLooper()
                looper?.quit()
            }
        }
    }

    init {
        this.executorService = executorService
        this.dateTimeRepository = dateTimeRepository
        // The looper is always used; nothing turns it off.
        val enableLooper = true
        enabled = enableLooper
    }
}
