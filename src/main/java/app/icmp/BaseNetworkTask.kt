package app.icmp

import android.app.Application
import android.os.SystemClock
import app.config3.MeasurementConfig
import app.connectivity.ConnectionRepository
import app.dispatch.DateTimeRepository
import app.network.detect.CellServiceStateDetector
import app.network.detect.ContinuousNetworkDetector
import app.network.detect.NetworkStateReporter
import app.network.detect.TelephonyStateReporter
import app.telemetry.JobIdFactory
import connection.SearchController
import events.EventRecorder
import job.Endpoint
import job.JobListener
import app.throughput.PingRunner

/**
 * The measurement jobs' base: while a job runs it records network and service-state events and
 * notes a change of connection. The jobs call its members by several names, kept here side by side:
 * the job id (getJobId, id(), getId(), elapsedTime()), the task id (id, taskId, jobId), the task
 * name (getTaskName(), taskName(), deviceInfo()), the listener (resultListener, taskListener,
 * listener) and the finish (onFinish, onTaskFinished, onFinish2).
 */
abstract class BaseNetworkTask(
    context: Application,
    jobIdFactory: JobIdFactory,
    private val eventRecorder: EventRecorder,
    private val clock: DateTimeRepository,
    private val continuousNetworkDetector: ContinuousNetworkDetector,
    private val serviceStateDetector: CellServiceStateDetector,
    private val connectionRepository: ConnectionRepository
) : Endpoint(jobIdFactory), ConnectionRepository.Listener {

    private val appContext: Application = context

    private var runJobId = 0L
    private var runTaskName = ""
    private var startElapsed = 0L
    private var startConnection: SearchController? = null

    /** The task id. */
    @JvmField
    var id = 0L

    /** The task id. */
    @JvmField
    var jobId = 0L

    var taskId = 0L

    var dataEndpoint = ""

    /** Set when the connection changes during the run. */
    @Volatile
    var connectionChanged = false

    val resultListener: JobListener? get() = jobListener
    val taskListener: JobListener? get() = jobListener
    val listener: JobListener? get() = jobListener

    override val jobType: String get() = getTestType()

    open fun getTestType(): String = getResultName()

    open fun getResultName(): String = ""

    val testConfig: MeasurementConfig get() = config!!

    fun getTaskConfig(): BaseNetworkTask = this

    fun taskConfig(): BaseNetworkTask = this

    override fun runJob(taskId: Long, taskName: String, dataEndpoint: String, dataSendingEnabled: Boolean) {
        runTest(taskId, taskName, dataEndpoint, dataSendingEnabled)
    }

    open fun runTest(taskId: Long, taskName: String, dataEndpoint: String, isScheduled: Boolean) {
        execute(taskId, taskName, dataEndpoint, isScheduled)
    }

    open fun execute(taskId: Long, taskName: String, dataEndpoint: String, isScheduled: Boolean) {
        start3(taskId, taskName, dataEndpoint, isScheduled)
    }

    open fun start3(taskId: Long, taskName: String, dataEndpoint: String, isScheduled: Boolean) {
        super.runJob(taskId, taskName, dataEndpoint, isScheduled)
        runJobId = clock.currentTimeMillis()
        runTaskName = taskName
        id = taskId
        jobId = taskId
        this.taskId = taskId
        this.dataEndpoint = dataEndpoint
        connectionChanged = false
        startConnection = null
        startElapsed = SystemClock.elapsedRealtime()
        eventRecorder.clear()
        continuousNetworkDetector.listener = object : NetworkStateReporter(eventRecorder) {
            override fun getElapsedMillis() = SystemClock.elapsedRealtime() - startElapsed
        }
        serviceStateDetector.callback = object : TelephonyStateReporter(eventRecorder) {
            override fun getElapsedMillis() = SystemClock.elapsedRealtime() - startElapsed
        }
        connectionRepository.addListener(this)
        continuousNetworkDetector.start()
        serviceStateDetector.start2(appContext)
    }

    /**
     * The repository first tells a new listener the connection the run starts on; a connection
     * other than that one marks the run.
     */
    override fun onConnectionChanged(connection: SearchController) {
        val first = startConnection
        if (first == null) {
            startConnection = connection
        } else if (connection != first) {
            connectionChanged = true
            PingRunner.cachedContext.set(true)
        }
    }

    private fun stopMonitoring() {
        continuousNetworkDetector.stop()
        serviceStateDetector.stop()
        connectionRepository.removeListener(this)
    }

    open fun onFinish(taskName: String, taskId: Long) {
        stopMonitoring()
        finishJob(taskName, taskId)
    }

    /** Called when the job is stopped. */
    open fun runTestStatus(taskName: String, taskId: Long) {
        stopMonitoring()
    }

    open fun start(taskName: String, taskId: Long) = runTestStatus(taskName, taskId)

    open fun onTaskStart(taskName: String, taskId: Long) = runTestStatus(taskName, taskId)

    open fun onTaskFinished(taskName: String, taskId: Long) = onFinish(taskName, taskId)

    open fun onFinish2(taskName: String, taskId: Long) = onFinish(taskName, taskId)

    open fun onStop(taskName: String, taskId: Long) = runTestStatus(taskName, taskId)

    fun getJobId(): Long = runJobId

    fun id(): Long = runJobId

    fun getId(): Long = runJobId

    fun elapsedTime(): Long = runJobId

    fun getTaskName(): String = runTaskName

    fun deviceInfo(): String = runTaskName

    fun taskName(): String = runTaskName

    fun getEvents(): String = eventRecorder.buildReport()

    fun events(): String = eventRecorder.buildReport()
}
