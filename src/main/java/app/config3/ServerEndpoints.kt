package app.config3

/**
 * Default shortest-distance speed-test servers; a served config replaces them.
 */
object ServerEndpoints {
    val PRIMARY = ScoreRule("server-primary.example", 0)
    val SECONDARY = ScoreRule("server-secondary.example", 0)
    val TERTIARY = ScoreRule("server-tertiary.example", 0)
    val QUATERNARY = ScoreRule("server-quaternary.example", 0)
    val QUINARY = ScoreRule("server-quinary.example", 0)
}
