package servertest

import app.config3.ServerResponseTestConfig
import db.LocationRepository
import transfer.TrafficStatTagger

/** What a server-response test runs with, and who is told of it. */
class ServerResponseTestRunner(
    val config: ServerResponseTestConfig,
    val locationRepository: LocationRepository,
    val trafficStatTagger: TrafficStatTagger
) {
    var listener: ThroughputListener? = null
}
