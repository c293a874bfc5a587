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
    public int timeoutReason = 0;
    public boolean networkChanged = false;
    public String errorReason;
    public String errorId;
}
