/*
 * Video test settings: player buffer sizes in milliseconds, the test length and a timeout for each
 * stage, the weighted Items to pick from, and how stream URLs are resolved (URL format, parser
 * type, InnertubeContext, script and fallback switch).
 */
package app.config3

import app.config.Item

data class VideoConfig(
    val bufferForPlaybackMs: Int,
    val bufferForPlaybackAfterRebufferMs: Int,
    val maxBufferMs: Int,
    val minBufferMs: Int,
    val testLength: Long,
    val initialisationTimeout: Long,
    val bufferingTimeout: Long,
    val seekingTimeout: Long,
    val globalTimeout: Long,
    val items: List<Item>,
    val videoInfoRequestTimeout: Long,
    val youtubeUrlFormat: String,
    val useFallback: Boolean,
    val parserType: Int,
    val parserSettings: InnertubeContext,
    val extraResourceUrl: String,
    val urlPattern: String,
    val parserScript: String,
    val playerOptions: AdaptiveConfig,
    val remoteUrlEndpoint: String
)
