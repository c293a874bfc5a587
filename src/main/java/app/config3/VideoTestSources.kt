/*
 * Four progressive-stream defaults, each with weight 25. Their weights add up to 25 × 4 = 100, so
 * each one is picked with a chance of 25 in 100.
 */
package app.config3

import app.config.Item
import app.exoplayer.StreamType

/**
 * Default video test items; a served config replaces them.
 */
object VideoTestSources {
    val PRIMARY = Item(25, "AUTO", "https://video-primary.example/video.mp4", "RALTATIA", StreamType.PROGRESSIVE)
    val SECONDARY = Item(25, "AUTO", "https://video-secondary.example/video.mp4", "RALTATIA", StreamType.PROGRESSIVE)
    val TERTIARY = Item(25, "AUTO", "https://video-tertiary.example/video.mp4", "RALTATIA", StreamType.PROGRESSIVE)
    val QUATERNARY = Item(25, "AUTO", "https://video-quaternary.example/video.mp4", "RALTATIA", StreamType.PROGRESSIVE)
}
