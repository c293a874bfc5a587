package app.config3

/**
 * Default long-distance speed-test servers; a served config replaces them.
 */
object BackupEndpoints {
    val PRIMARY = ScoreRule("backup-primary.example", 0)
    val SECONDARY = ScoreRule("backup-secondary.example", 0)
}
