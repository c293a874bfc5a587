package tb

/**
 * Maps the video test's resources for the video-test binders.
 */
class VideoResourceMapper
