package app.icmp

/** A throughput test that a timeout can end: it reports a status for its target and stops its runner. */
abstract class ThroughputTest {
    abstract val testTarget: String

    abstract val testRunner: Runner

    abstract fun reportStatus(target: String, status: String, message: String)

    interface Runner {
        fun stop()
    }
}
