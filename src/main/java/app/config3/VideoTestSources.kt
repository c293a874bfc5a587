package app.config3

import app.config.Item

/**
 * Default video test items; a served config replaces them.
 */
object VideoTestSources {
    val PRIMARY = Item(25, "RALTATIA", "https://video-primary.example/video.mp4", "AUTO", "")
    val SECONDARY = Item(25, "RALTATIA", "https://video-secondary.example/video.mp4", "AUTO", "")
    val TERTIARY = Item(25, "RALTATIA", "https://video-tertiary.example/video.mp4", "AUTO", "")
    val QUATERNARY = Item(25, "RALTATIA", "https://video-quaternary.example/video.mp4", "AUTO", "")
}
