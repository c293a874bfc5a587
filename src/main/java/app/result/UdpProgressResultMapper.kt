package app.result

/** The server-response (UDP) job's progress comes as the same result class as its final result. */
class UdpProgressResultMapper : ThroughputServerResponseJobResultMapper()
