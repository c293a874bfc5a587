package app.testrun

import app.config3.ThroughputTestConfig
import app.listeners.ThroughputCallback
import transfer.TrafficStatTagger

/** What a throughput test runs with, and who is told of it. */
class TestRunContext(val config: ThroughputTestConfig, val tagger: TrafficStatTagger) {
    var callback: ThroughputCallback? = null
}
