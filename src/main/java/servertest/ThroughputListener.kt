/*
 * Receives a TestResult once when a test starts and once when it completes.
 */
package servertest

interface ThroughputListener {
    fun onTestStarted(result: TestResult)

    fun onTestComplete(result: TestResult)
}
