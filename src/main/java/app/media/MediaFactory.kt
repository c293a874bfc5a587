package app.media

/** Handed to the video job with its player's services. */
class MediaFactory
