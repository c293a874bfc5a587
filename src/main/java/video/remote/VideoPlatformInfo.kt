package video.remote

/** The platform, quality and resource a remote URL lookup asks for. */
data class VideoPlatformInfo(val platform: String, val quality: String, val resource: String)
