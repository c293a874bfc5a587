package video.resource

import app.telemetry.AppUtilsMapper

/** Takes the playable URL out of a page's text with the config's pattern (its first group). */
class VideoUrlMapper(private val urlPattern: String) : AppUtilsMapper() {
    override fun map(url: String): String =
        Regex(urlPattern).find(url)?.groupValues?.getOrNull(1) ?: url
}
