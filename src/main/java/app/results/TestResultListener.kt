/*
 * Told when a test starts, completes or fails; a failure may pass null.
 */
package app.results

interface TestResultListener {
    fun onTestStarted5(result: TestResult)

    fun onTestComplete5(result: TestResult)

    fun onTestError3(result: TestResult?)
}
