package app.videolisteners

/** Handed to the video job with its player's services. */
class ExoPlayerVideoListenerFactory
