package app.config3

/**
 * Default video test items; a served config replaces them.
 */
object VideoTestSources {
    val PRIMARY = "video-primary.example"
    val SECONDARY = "video-secondary.example"
    val TERTIARY = "video-tertiary.example"
    val QUATERNARY = "video-quaternary.example"
}
