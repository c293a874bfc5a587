/*
 * Holds one run's results as public mutable fields that the player fills and the listener reads;
 * most numeric fields start at -1 and most text fields at empty, so an unset value stays apart
 * from a measured zero.
 */
package video.measurement;

/**
 * What one playback measured, handed to the listener when the run ends. -1 means not measured.
 */
public final class VideoMeasurementInfo {
    public long durationMillis = -1;
    public long bitrate = -1;
    public String mime = "";
    public String format = "";
    public int videoHeight = -1;
    public int videoWidth = -1;
    public String codec = "";
    public long timeToFirstFrame = -1;
    public long initialisationTime = -1;
    public long bufferingTime = -1;
    public long bufferingCount = -1;
    public long playingTime = -1;
    public long bytesReceived = -1;
    public String events = "";
    public String platform = "UNKNOWN";
    public String resource = "";
    public String ip = "";
    public String host = "";
    /**
     * Unlike the other counters this starts at 0, so a 0 here cannot tell an unset reason from a
     * recorded one.
     */
    public int timeoutReason = 0;
    public boolean networkChanged = false;
    public String errorReason;
    public String errorId;
    public String trafficEvents = "";
    public String bufferingUpdatesEvents = "";
    public boolean isLive;
    public long seekingTime = -1;
    public long seekingCount = -1;
    public String networkInterface;
    public long bytesSent = -1;
    public float frameRate = -1;
    public String screenInfo;
    /** Null when the player kept no buffer statistics. */
    public BufferStats bufferStats;
    public int videoTrackCount = -1;
    public long timeToStart = -1;
    public boolean isRemoteUrl;
    public String requestedQuality;

    /**
     * These fields default to zero, not -1, so a present BufferStats cannot show which of its
     * values went unmeasured.
     */
    public static final class BufferStats {
        public double initialBufferTime;
        public double playbackRate;
        public double totalBufferTime;
        public int stallCount;
        public int qualityChangeCount;
        public int droppedFrameCount;
    }
}
