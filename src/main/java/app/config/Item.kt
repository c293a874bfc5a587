package app.config

import app.exoplayer.StreamType

/**
 * One video of the video test's config (the config's "items", read by VideoConfigMapper): the item is
 * picked with a chance of [weight] in 100; [extras] is the manifest kind it names.
 */
data class Item(
    val weight: Int,
    val quality: String,
    val resource: String,
    val platform: String,
    val extras: StreamType
)
