package video.extras

/** The page the Twitch-style getter reads the stream's URL from, with %s for the resource. */
class ExtraResourceUrl(val url: String)
