package live.stream

/** Tells whether the video at a URL is a live stream. */
interface LiveStreamCheck {
    fun isLiveVideo(url: String): Boolean
}
