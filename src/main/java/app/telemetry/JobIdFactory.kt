package app.telemetry

/**
 * Handed to each measurement job and to the video-test binders.
 */
class JobIdFactory
