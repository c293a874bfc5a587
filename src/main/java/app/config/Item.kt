package app.config

/** One video of the video test's config: the item is picked with a chance of [weight] in 100. */
data class Item(
    val weight: Int,
    val platform: String,
    val resource: String,
    val quality: String,
    val extras: String
)
