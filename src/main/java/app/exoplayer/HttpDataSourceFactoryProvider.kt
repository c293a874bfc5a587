package app.exoplayer

/** Handed to the video job with its player's services. */
class HttpDataSourceFactoryProvider
