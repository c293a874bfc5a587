package video.measurement;

/**
 * Receives the player's playback events and, once the run ends, its measurement info.
 */
public interface VideoEventListener {

    void onCustomEvent(VideoEvent event);

    void onVideoError(String errorMessage);

    void onVideoMeasurementInfo(VideoMeasurementInfo videoMeasurementInfo);

    void onVideoCurrentPositionUpdate(long playbackTime);

    void onVideoReady();

    void onBufferingStarted();

    void onBufferingEnded();

    void onSeekStarted();

    void onSeekEnded();

    void onVideoEnded();

    void onVideoStarted();

    default void onGettingInformation() {
    }
}
