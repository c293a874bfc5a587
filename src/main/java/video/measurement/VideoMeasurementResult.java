/*
 * Mutable record of one video measurement, filled in field by field. Numeric fields start at -1 as
 * their unset default, except testDuration and timeoutReason, which start at 0. Most strings start
 * empty, while networkInterface, requestedQuality, extra and screenInfo start null. toString
 * prints only part of the fields, one per line, under m-prefixed labels.
 */
package video.measurement;

public final class VideoMeasurementResult {
    public long initialisationTime = -1;
    public long timeToFirstFrame = -1;

    public long bufferingTime = -1;
    public long bufferingCounter = -1;
    public long seekingTime = -1;
    public long seekingCounter = -1;
    /**
     * The event logs start empty rather than null, so the length check toString makes on
     * trafficEvents works on a fresh result.
     */
    public String events = "";
    public String trafficEvents = "";
    public String bufferingUpdatesEvents = "";
    /**
     * The platform reads UNKNOWN until it is set.
     */
    public String platform = "UNKNOWN";
    public String networkInterface;
    public String resource = "";
    public long duration = -1;
    public boolean networkChanged = false;
    public String ip = "";
    public String host = "";
    public long testDuration = 0L;

    public long bitrate = -1L;
    public String mime = "";
    public int videoHeight = -1;
    public int videoWidth = -1;
    public String codec = "";
    public int profile = -1;
    public int level = -1;
    public double initialBufferTime = -1;
    public double stallingRatio = -1;
    public double videoPlayDuration = -1;
    public int videoResolution = -1;
    public int videoCode = -1;
    public int videoCodeProfile = -1;
    /**
     * Starts at 0; the timeout tasks in this package set 1 for player loading, 2 for buffering and
     * 4 for the global limit.
     */
    public int timeoutReason = 0;
    public long requestedVideoLengthMillis = -1;
    public boolean isQualityChanged = false;
    public String requestedQuality;
    public String extra;
    public boolean isLive = false;
    public long playingTime = -1;
    public long bytesReceived = -1;
    public long bytesSent = -1;
    public float frameRate = -1;
    public String screenInfo;
    public double playbackRate = -1;
    public double totalBufferTime = -1;
    public int stallCount = -1;
    public int qualityChangeCount = -1;
    public int droppedFrameCount = -1;
    public int videoTrackCount = -1;
    public long timeToStart = -1;
    public boolean isRemoteUrl = false;

    @Override
    public String toString() {
        // Fields from extra onward are left out, and trafficEvents is cut to its first 100
        // characters, so 250 characters print as 100. From testDuration on, values are wrapped in
        // quotes even when numeric, and null strings print as null.
        return "\nVideoMeasurementResult{" +
                "\n  mInitialisationTime = " + initialisationTime +
                "\n  mTimeToFirstFrame = " + timeToFirstFrame +
                "\n  mBufferingTime = " + bufferingTime +
                "\n  mBufferingCounter = " + bufferingCounter +
                "\n  mSeekingTime = " + seekingTime +
                "\n  mSeekingCounter = " + seekingCounter +
                "\n  mEvents = '" + events + '\'' +
                "\n  mTrafficEvents = '" + (trafficEvents.length() > 100 ? trafficEvents.substring(0, 100) : trafficEvents)+ '\'' +
                "\n  mBufferingUpdatesEvents = '" + bufferingUpdatesEvents + '\'' +
                "\n  mPlatform = '" + platform + '\'' +
                "\n  mInterface = '" + networkInterface + '\'' +
                "\n  mResource = '" + resource + '\'' +
                "\n  mDuration = " + duration +
                "\n  mIsNetworkChanged = " + networkChanged +
                "\n  mIp = '" + ip + '\'' +
                "\n  mHost = '" + host + '\'' +
                "\n  mTestDuration = '" + testDuration + '\'' +
                "\n  mBitrate = '" + bitrate + '\'' +
                "\n  mMime = '" + mime + '\'' +
                "\n  mVideoHeight = '" + videoHeight + '\'' +
                "\n  mVideoWidth = '" + videoWidth + '\'' +
                "\n  mCodec = '" + codec + '\'' +
                "\n  mProfile = '" + profile + '\'' +
                "\n  mLevel = '" + level + '\'' +
                "\n  mInitialBufferTime = '" + initialBufferTime + '\'' +
                "\n  mStallingRatio = '" + stallingRatio + '\'' +
                "\n  mVideoPlayDuration = '" + videoPlayDuration + '\'' +
                "\n  mVideoResolution = '" + videoResolution + '\'' +
                "\n  mVideoCode = '" + videoCode + '\'' +
                "\n  mVideoCodeProfile = '" + videoCodeProfile + '\'' +
                "\n  mTimeoutReason = '" + timeoutReason + '\'' +
                "\n  mRequestedVideoLengthMillis = '" + requestedVideoLengthMillis + '\'' +
                "\n  mIsQualityChanged = '" + isQualityChanged + '\'' +
                "\n  mRequestedQuality = '" + requestedQuality + '\'' +
                '}';
    }
}
