/*
 * When the timer fires, it reports an ERROR status with the timeout to the test task and stops its
 * runner.
 */
package app.icmp

import java.util.TimerTask

class TimeoutTask internal constructor(
    private val timeoutMillis: Long,
    private val testTask: ThroughputTest
) : TimerTask() {

    override fun run() {
        val error = "Timer has expired after $timeoutMillis"
        testTask.reportStatus(testTask.testTarget, "ERROR", error)
        testTask.testRunner.stop()
    }
}
