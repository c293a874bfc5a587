package app.result

/** The ICMP job's traceroute progress comes as the same result class as its final result. */
class TracerouteProgressResultMapper : IcmpJobResultMapper()
