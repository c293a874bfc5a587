package app.dependencies

/** A library the video test needs on the class path, known by one of its classes. */
enum class Dependency(private val className: String) {
    EXOPLAYER("com.google.android.exoplayer2.ExoPlayer"),
    EXOPLAYER_DASH("com.google.android.exoplayer2.source.dash.DashMediaSource"),
    EXOPLAYER_HLS("com.google.android.exoplayer2.source.hls.HlsMediaSource");

    fun getClassName(): String = className
}
