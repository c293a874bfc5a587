package app.config3

/**
 * Default short-distance speed-test servers; a served config replaces them.
 */
object DownloadEndpoints {
    val PRIMARY = ScoreRule("download-primary.example", 0)
    val SECONDARY = ScoreRule("download-secondary.example", 0)
    val TERTIARY = ScoreRule("download-tertiary.example", 0)
}
