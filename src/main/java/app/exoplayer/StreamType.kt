package app.exoplayer

/** How the player loads a URL: a DASH or HLS manifest, or one media file. */
enum class StreamType {
    DASH,
    HLS,
    PROGRESSIVE
}
