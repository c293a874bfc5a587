package video.measurement;

/**
 * One named playback event and the run's elapsed time when it happened.
 */
public final class VideoEvent {
    public final String name;
    public final long elapsedMillis;

    public VideoEvent(String name, long elapsedMillis) {
        this.name = name;
        this.elapsedMillis = elapsedMillis;
    }

    @Override
    public String toString() {
        return "VideoEvent{" + name + " at " + elapsedMillis + " ms}";
    }
}
