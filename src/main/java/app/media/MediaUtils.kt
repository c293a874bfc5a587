package app.media

import live.stream.LiveStreamCheck

/** YouTube serves a live stream as an HLS playlist. */
class MediaUtils : LiveStreamCheck {
    override fun isLiveVideo(url: String): Boolean = url.contains(".m3u8")
}
