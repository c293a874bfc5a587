/*
 * Throughput test start, completion and error callbacks; an error's result may be null.
 */
package app.listeners

interface ThroughputCallback {
    fun onTestStarted(result: ThroughputResult)

    fun onTestComplete(result: ThroughputResult)

    fun onTestError(result: ThroughputResult?)
}
