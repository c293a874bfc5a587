package app.config3

/**
 * Default UDP targets; a served config replaces them.
 */
object UdpTargets {
    val PRIMARY = ScoreRule("udp-primary.example", 0)
    val SECONDARY = ScoreRule("udp-secondary.example", 0)
}
