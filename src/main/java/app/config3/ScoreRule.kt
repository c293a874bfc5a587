package app.config3

/**
 * A test server with the score it starts from.
 */
data class ScoreRule(val server: String, val score: Int)
