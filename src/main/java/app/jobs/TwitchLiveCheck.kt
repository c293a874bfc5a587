package app.jobs

import live.stream.LiveStreamCheck

/** A Twitch channel's stream is live; a recorded one is under /videos/. */
class TwitchLiveCheck : LiveStreamCheck {
    override fun isLiveVideo(url: String): Boolean = !url.contains("/videos/")
}
