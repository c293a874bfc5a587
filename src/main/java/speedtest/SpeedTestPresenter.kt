/*
 * Drives a speed test screen from task SDK callbacks. attach binds the SDK service and installs
 * taskListener, start finds the current or server-provided task and binds with its intent, and
 * detach undoes that wiring. Each job result is parsed by sdkResultMapper and copied onto the
 * runner held in speedTestRepository.executor, then turned into a TestState. The last state is
 * kept in speedTestRepository.taskStore, and nextState reads it to step through the upload phases.
 * Every change goes to the single optional listener.
 */
package speedtest

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import app.util.BundleUtils as BundleHelper
import com.raltatia.sdk.data.task.TaskSdkService
import app.device.SdkApplication
import intents.ArgsValidator
import app.icmp.JobType
import mappers.SpeedTestResultMapper
import mappers.SpeedTestStateMapper
import measurement.DownloadResult
import measurement.LatencyResult
import q9.PublicIpResult
import measurement.SnapshotsResult
import measurement.UploadResult
import app.result.ResultMapperRegistry
import app.tasks.ActiveTaskChecker
import runner.SpeedTestRunner
import app.schedule.TaskOutput
import ui.SpeedTestUi
import usecase.SdkTaskUseCase

class SpeedTestPresenter(
    private val sdkTaskUseCase: SdkTaskUseCase,
    private val sdkResultMapper: ResultMapperRegistry,
    private val speedTestStateMapper: SpeedTestStateMapper,
    private val speedTestResultMapper: SpeedTestResultMapper,
    private val speedTestRepository: ActiveTaskChecker
) : SpeedTestContract {

    /**
     * Only receiver of state changes; every notification uses a safe call, so updates are dropped
     * while none is set.
     */
    private var listener: SpeedTestContract.Listener? = null

    private val taskListener = object : SdkTaskUseCase.Listener {
        override fun onStart(taskId: String) {
            // Each task starts with a fresh runner in the repository, which later job results fill
            // in.
            speedTestRepository.executor = SpeedTestRunner()
            listener?.onStateChanged(TestState.PING_RUNNING, SpeedTestRunner())
        }

        override fun onServiceStopped() {
            // ignored
        }

        // A null payload is ignored entirely: no field update, no stored state and no callback.
        override fun onJobResult(taskId: String, jobId: String, resultJson: String?) {
            if (resultJson == null) {
                return
            }
            val jobResult = sdkResultMapper.fromJson(jobId, resultJson)

            // Job ids are matched against JobType names; any other job yields null, which is still
            // written to taskStore below but never emitted.
            var testState = when (jobId) {
                JobType.LATENCY.name -> TestState.PING_RUNNING
                JobType.DOWNLOAD_SPEED.name -> TestState.DOWNLOAD_RUNNING
                JobType.UPLOAD_SPEED.name -> TestState.UPLOAD_RUNNING
                JobType.SEND_RESULTS.name -> TestState.COMPLETED
                else -> null
            }
            // Requires onStart or an earlier assignment to have set the runner; a null executor
            // throws here.
            val executor = speedTestRepository.executor!!
            when (jobResult) {
                is SnapshotsResult -> {
                    val snapshots = jobResult.snapshots
                    // prefer the snapshot of the active connection, else take the first one
                    val snapshot = snapshots.firstOrNull { it.connection?.isActive == true } ?: snapshots.first()
                    executor.deviceId = snapshot.deviceId
                    val cell = snapshot.cell
                    // -1 marks a snapshot without cell data, and a missing cell label likewise
                    // becomes an empty string.
                    executor.cellId = cell?.cellId ?: -1
                    val wifi = snapshot.wifi
                    val ipAddress = wifi?.ipAddress
                    if (ipAddress != null) {
                        // formatIpAddress turns the integer address into dotted text; the wifi
                        // fields keep their old values when the snapshot has none.
                        Formatter.formatIpAddress(ipAddress)?.let { executor.wifiIp = it }
                    }
                    executor.label = cell?.label ?: ""
                    wifi?.bssid?.let { executor.wifiBssid = it }
                    val location = snapshot.location
                    location?.latitude?.let { executor.latitude = it }
                    location?.longitude?.let { executor.longitude = it }
                }
                is PublicIpResult -> {
                    jobResult.publicIp?.let { executor.publicIp = it }
                }
                is DownloadResult -> {
                    executor.hasDownloadResult = true
                    executor.downloadSpeed = jobResult.speed
                    // The download timestamp is stored as the test start, and the upload timestamp
                    // below is stored as its end.
                    executor.startedAt = jobResult.timestamp
                    executor.downloadBytes = jobResult.bytes
                }
                is UploadResult -> {
                    executor.hasUploadResult = true
                    executor.uploadSpeed = jobResult.speed
                    executor.finishedAt = jobResult.timestamp
                    executor.uploadBytes = jobResult.bytes
                }
                is LatencyResult -> {
                    executor.hasPingResult = true
                    // Latency is stored in signalStrength, with 0 when the result carries none.
                    executor.signalStrength = jobResult.latency ?: 0
                }
            }

            // The first download result after ping or a cleared state shows DOWNLOAD_PREPARING,
            // and later ones show DOWNLOAD_RUNNING. Upload results advance through nextState, so
            // successive results give UPLOAD_PREPARING, UPLOAD_STARTED, then UPLOAD_RUNNING.
            testState = when (testState) {
                TestState.DOWNLOAD_RUNNING -> {
                    val state = speedTestRepository.taskStore
                    when {
                        state == null -> TestState.DOWNLOAD_PREPARING
                        state == TestState.PING_RUNNING -> TestState.DOWNLOAD_PREPARING
                        else -> TestState.DOWNLOAD_RUNNING
                    }
                }
                TestState.UPLOAD_RUNNING -> {
                    nextState()
                }
                else -> testState
            }

            // Runner and state are written back before notifying, so later callbacks read what the
            // listener was just given.
            speedTestRepository.executor = executor
            speedTestRepository.taskStore = testState

            if (testState != null) {
                listener?.onStateChanged(testState, executor)
            }
        }

        override fun onJobFinished(taskId: String, jobId: String) {
            // Only the upload job's end is reported; the listener is notified before the stored
            // state becomes UPLOAD_FINISHED.
            if (jobId == JobType.UPLOAD_SPEED.name) {
                listener?.onStateChanged(TestState.UPLOAD_FINISHED, speedTestRepository.executor)
                speedTestRepository.taskStore = TestState.UPLOAD_FINISHED
            }
        }

        override fun onJobFailed(taskId: String, jobId: String, error: String) {
            // A failed SEND_RESULTS job is handled as a finished task, so the UI still reaches
            // COMPLETED.
            if (jobId == "SEND_RESULTS") {
                onTaskFinished(taskId)
            }
        }

        override fun onTaskFinished(taskId: String) {
            val state = speedTestRepository.taskStore
            // If the task ends while still downloading, the upload phases are replayed. nextState
            // gives UPLOAD_PREPARING, UPLOAD_STARTED, then UPLOAD_RUNNING, each stored and emitted
            // 500 ms apart, which blocks the calling thread for about 1.5 s.
            if (state == TestState.DOWNLOAD_RUNNING) {
                do {
                    val next = nextState()
                    speedTestRepository.taskStore = next
                    Thread.sleep(500)
                    listener?.onStateChanged(next, speedTestRepository.executor)
                } while (next != TestState.UPLOAD_RUNNING)
            }
            // The filled runner is emitted first and then replaced with a fresh one, so the next
            // task starts empty.
            listener?.onStateChanged(TestState.COMPLETED, speedTestRepository.executor)
            speedTestRepository.executor = SpeedTestRunner()
            speedTestRepository.taskStore = TestState.COMPLETED
        }

        override fun onTaskFailed(taskId: String) {
            // Marks the last stored state as errored and re-emits it; with no stored state nothing
            // is reported.
            speedTestRepository.taskStore?.let {
                it.error = true
                listener?.onStateChanged(it, speedTestRepository.executor)
            }
        }
    }

    override fun setListener(listener: SpeedTestUi) {
        this.listener = listener
    }

    override fun attach(context: Context) {
        // Links the service use case to sdkTaskUseCase and installs taskListener, all before
        // bindService is called.
        sdkTaskUseCase.serviceUseCase.owner = sdkTaskUseCase
        sdkTaskUseCase.serviceUseCase.createCallback()
        sdkTaskUseCase.serviceUseCase.view = sdkTaskUseCase
        sdkTaskUseCase.listener = taskListener

        val serviceUseCase = sdkTaskUseCase.serviceUseCase
        val binderType = serviceUseCase.binderType()
        val serviceContext = serviceUseCase.context
        val bundle = Bundle()
        // The binder type goes to the service in the intent extras under BINDER_TYPE;
        // BIND_AUTO_CREATE creates the service if it is not running.
        BundleHelper.putEnum(bundle, "BINDER_TYPE", binderType)
        serviceContext.bindService(
            TaskSdkService.createIntent(serviceContext, bundle),
            serviceUseCase.connection,
            Context.BIND_AUTO_CREATE
        )
    }

    override fun detach(context: Context) {
        // Reverses attach: drops taskListener, stops the service, clears the view, then unbinds.
        sdkTaskUseCase.listener = null
        sdkTaskUseCase.serviceUseCase.apply {
            this.context.stopService(Intent(this.context, TaskSdkService::class.java))
            view = null
            unbind()
        }
    }

    override fun start() {
        // Stored state is cleared unless a manual task is already running, so a new run starts
        // from null, which the download step treats like PING_RUNNING.
        if (!ActiveTaskChecker.hasManualRunningTask()) {
            speedTestRepository.taskStore = null
        }

        val scheduledInMs = TaskOutput.defaultSchedule

        val intent = with(sdkTaskUseCase.serviceUseCase) {
            val application = SdkApplication.getInstance()
            // Uses the database's current task, or else one resolved from the server item; with
            // neither, intent stays null and nothing is bound.
            val task = application.taskDatabase.currentTask ?: (application.databaseState.serverItem?.let {
                application.taskResolver.resolve(it)
            })
            task?.let {
                ArgsValidator.buildIntent(context, it.taskId, it.taskName, scheduledInMs, "")
            }
        }

        if (intent != null) {
            val connection = sdkTaskUseCase.serviceUseCase.connection
            sdkTaskUseCase.serviceUseCase.context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Pure lookup on the stored state that does not store its result; any other state, including
     * null, maps to UPLOAD_RUNNING.
     */
    fun nextState(): TestState {
        return when (speedTestRepository.taskStore) {
            TestState.DOWNLOAD_PREPARING -> TestState.DOWNLOAD_RUNNING
            TestState.DOWNLOAD_RUNNING -> TestState.UPLOAD_PREPARING
            TestState.UPLOAD_PREPARING -> TestState.UPLOAD_STARTED
            else -> TestState.UPLOAD_RUNNING
        }
    }
}
