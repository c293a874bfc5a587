/*
 * Callbacks for an ICMP test's start and completion, each handed an IcmpTestResult.
 */
package app.icmp

interface IcmpTestListener {
    fun onTestStarted2(result: IcmpTestResult)

    fun onTestComplete2(result: IcmpTestResult)
}
