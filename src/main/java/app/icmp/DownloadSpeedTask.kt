/*
 * Runs one download measurement and blocks until it completes. execute first lets the base class
 * start monitoring. It then builds a SpeedMeasurement for the first short-distance server, points
 * the network and service-state listeners at it, starts THREADS download threads and opens
 * startLatch. It waits on the finished latch while onProgress turns each sample into a progress
 * result. onFinished reports the final result and opens the latch, so execute can stop monitoring
 * through onFinish.
 */
package app.icmp

import android.app.Application
import android.net.Uri
import android.os.SystemClock
import app.connectivity.ConnectionRepository
import app.dispatch.DateTimeRepository
import app.mapping.SpeedTestConfigMapper
import app.network.detect.CellServiceStateDetector
import app.network.detect.ContinuousNetworkDetector
import app.services.ServiceContainer
import app.telemetry.JobIdFactory
import com.google.android.gms.internal.measurement.HttpConnectionFactory
import events.EventRecorder
import measurement.DownloadResult
import measurement.SpeedTest
import network.DownloadTask
import network.ElapsedTimeClock
import network.ElapsedTimeReader
import network.IpHostListener
import network.SpeedMeasurement
import network.SslHttpConnection
import settings.IpResolver
import java.util.concurrent.CountDownLatch

/**
 * The speed test's download: the download engine fetches the first short-distance speed-test
 * server's file on [THREADS] threads at once. Its samples are reported as progress, and the bytes
 * moved and the speed in kilobits per second as the result once it finishes.
 */
internal class DownloadSpeedTask(
    context: Application, private val testFactory: ServiceContainer,
    private val speedTestConfigMapper: SpeedTestConfigMapper, dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory, private val eventRecorder: EventRecorder,
    private val continuousNetworkDetector: ContinuousNetworkDetector,
    private val serviceStateDetector: CellServiceStateDetector, connectionRepository: ConnectionRepository
) : BaseNetworkTask(
    context, jobIdFactory, eventRecorder, dateTimeRepository,
    continuousNetworkDetector, serviceStateDetector, connectionRepository
), SpeedTest.ProgressListener {
    /**
     * Created once with the task: execute waits on it and onFinished counts it down.
     */
    private val finished = CountDownLatch(1)

    override fun getTestType(): String = JobType.DOWNLOAD_SPEED.name

    override fun execute(taskId: Long, taskName: String, dataEndpoint: String, isScheduled: Boolean) {
        // Goes through start3, which records the ids and endpoint and starts monitoring.
        // createResult reads these values.
        super.execute(taskId, taskName, dataEndpoint, isScheduled)
        val config = speedTestConfigMapper.toSpeedTestConfig(testConfig.speedTestConfig)
        // A null server list and an empty one both end here with an error.
        val server = config.shortDistanceServers?.firstOrNull()
        if (server == null) {
            listener?.onError(jobType, "No speed-test server")
            // Still called, so the monitoring that super.execute started is stopped.
            onFinish(taskName, taskId)
            return
        }
        val measurement = SpeedMeasurement(
            testFactory.context, testFactory.telephonyManager, testFactory.commonPermissions, SAMPLING_INTERVAL_MS,
            THREADS, config, eventRecorder, continuousNetworkDetector, serviceStateDetector, IpResolver(),
            testFactory.trafficStatTagger, testFactory.parentApplication
        )
        // Any server string that starts with "https" gets the SSL connection, and every other
        // string gets the plain factory.
        measurement.connectionFactory = if (server.server.startsWith("https")) SslHttpConnection(server) else HttpConnectionFactory(server)
        measurement.progressListener = this
        // Counting stops once mediaCountMaxDownload kilobytes have come in.
        measurement.thresholds.add(config.mediaCountMaxDownload * 1024L)
        measurement.startTimeMillis = SystemClock.elapsedRealtime()
        // Replaces the reporters start3 installed with ones built on this measurement.
        continuousNetworkDetector.listener = ElapsedTimeClock(measurement, eventRecorder)
        serviceStateDetector.callback = ElapsedTimeReader(measurement, eventRecorder)
        measurement.ipResolver.resolve(Uri.parse(server.server).host ?: server.server, IpHostListener(measurement))
        repeat(THREADS) { Thread(DownloadTask(measurement), "speed-test-download-$it").start() }
        measurement.startLatch.countDown()
        // Blocks the calling thread, with no timeout, until onFinished counts down.
        finished.await()
        onFinish(taskName, taskId)
    }

    /** The speed over the last sample: its bytes in kilobits over its time since the first byte. */
    private fun createResult(result: SpeedTest.Result): DownloadResult = synchronized(result) {
        val duration = result.durations.lastOrNull() ?: 0L
        val bytes = result.bytes.lastOrNull() ?: 0L
        // Speed is bytes times 8 over the duration. For example, 1,250,000 bytes over a duration
        // of 1,000 gives 10,000. A zero or missing duration gives 0 instead of a division by zero.
        DownloadResult(
            taskId, getId(), getTaskName(), jobType, dataEndpoint, System.currentTimeMillis(),
            if (duration > 0) bytes * 8 / duration else 0L, bytes
        )
    }

    override fun onTransferStarted(result: SpeedTest.Result) {
        // The first sample comes with the bytes that follow
    }

    override fun onProgress(result: SpeedTest.Result) {
        listener?.onTaskProgress(jobType, createResult(result))
    }

    override fun onFinished(result: SpeedTest.Result, report: String) {
        // The final result goes out before the latch opens, so the listener hears it before
        // onFinish runs.
        listener?.onTaskCompleted(jobType, createResult(result))
        finished.countDown()
    }

    companion object {
        const val THREADS = 2
        const val SAMPLING_INTERVAL_MS = 100L
    }
}
