package app.listeners

/** Handed to the video job with its player's services. */
class PlayerEventListenerFactory
