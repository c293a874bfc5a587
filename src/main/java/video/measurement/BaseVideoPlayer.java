/*
 * Runs one playback and turns it into figures. play() starts a progress thread and posts building
 * and preparing the player, in that order, to the handler thread. ExoPlayer state changes and the
 * handle* callbacks then update the timing fields and append named events, timed from play(), to a
 * JSON log. The first of several ends calls finish, such as the end of the stream, reaching
 * testLength, a player error or endTest. finish posts a snapshot behind any pending release and
 * starts an info thread, and the result reaches the listener through notifyInfoReady. That last
 * step quits the handler thread, so an instance runs only once; the two event logs are locked
 * because threads other than the handler add to them.
 */
package video.measurement;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;

import com.raltatia.sdk.common.measurements.videotest.ExoPlayerAnalyticsListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.config3.AdaptiveConfig;
import app.exoplayer.StreamType;
import app.network.detect.ConnectivityProbe;
import app.network.detect.ContinuousNetworkDetector;
import app.network.detect.ServiceStateDetector;
import app.videoconfig.VideoTestConfig;
import video.network.TrafficStatsDetector;
import app.util2.AppUtils;
import events.EventSink;
import events.Metric;

/**
 * The video test's player: plays one URL in ExoPlayer on its own handler thread, records the
 * playback events and figures, and hands a {@link VideoMeasurementInfo} to the listener once the
 * run ends (played its length, ended, failed or timed out).
 */
public abstract class BaseVideoPlayer {

    /** Gets the playback's figures when the run ends; the callback passes them to the listener. */
    public interface InfoListener {
    }

    /** Told when the ExoPlayer is built. */
    public interface PlayerListener {
        void onPlayerCreated(ExoPlayer player);
    }

    public final Context context;
    public final ConnectivityProbe connectivityProbe;
    public final HandlerThread handlerThread;
    /**
     * Read into a local before each call, because it can be set or cleared from another thread
     * between the check and the call.
     */
    public volatile VideoEventListener eventListener;
    /**
     * Set once by finish(). After that, a second finish, a later prepare and each queued progress
     * tick do nothing.
     */
    public final AtomicBoolean isFinished = new AtomicBoolean(false);

    /**
     * Copied into the info as they stand when finish runs.
     */
    public String platform = "UNKNOWN";
    public String resource = "";
    public volatile String videoUrl;
    public long testLength;
    public int[] loadControlValues;
    /**
     * Uptime in ms when play() first ran. A value of 0 means not started, and getElapsedTime then
     * reports 0.
     */
    public long testStartTime;
    /**
     * Set when the posted preparation runs. The initialisation time is readyTime less this value.
     */
    public long initialisationStartTime;

    public long globalTimeoutMillis;
    public long playerLoadTimeoutMillis;
    public long bufferingTimeoutMillis;
    public long infoTimeoutMillis;
    /**
     * stopPlayback cancels all three timers. The load timer is also cancelled on the first READY,
     * and the buffering timer when a stall ends.
     */
    public CountDownTimer globalTimer;
    public CountDownTimer playerLoadTimer;
    public CountDownTimer bufferingTimer;
    public volatile int timeoutReason;
    public volatile boolean networkChanged;
    public volatile String errorReason;
    public volatile String errorId;

    /**
     * A value of -1 or empty text means not yet known. The state listener and
     * handleDownstreamFormatChanged fill these in as playback reports them.
     */
    public volatile long videoDurationMillis = -1;
    public volatile long videoBitrate = -1;
    public volatile String videoMime = "";
    public volatile String videoFormat = "";
    public volatile String videoCodec = "";
    public volatile int videoHeight = -1;
    public volatile int videoWidth = -1;
    public volatile float videoFrameRate = -1;
    /**
     * Filled by fetchVideoInfo and copied into the info by notifyInfoReady rather than by finish,
     * because finish takes its snapshot before the info thread starts.
     */
    public volatile String ip = "";
    public volatile String host = "";
    /**
     * Running total of the tx counts passed to addTrafficEvent.
     */
    public volatile long bytesSent;

    public VideoTestConfig testConfig;
    public AdaptiveConfig playerOptions;
    public String playerType = "";
    /** Watch the network, the service state and the traffic while the run lasts. */
    public ContinuousNetworkDetector networkDetector;
    public ServiceStateDetector bandwidthMonitor;
    public TrafficStatsDetector trafficStatsDetector;

    /** Records the network and service-state events reported during the run. */
    public final EventSink resultCallback = (name, entries, elapsedMillis) -> addEvent(name, Arrays.toString(entries));
    /**
     * Runs updateProgress until the run finishes. play() starts a new one only when none exists or
     * the old one was interrupted.
     */
    public Thread progressThread;
    protected ExoPlayer player;
    /**
     * Posts to handlerThread's looper. The player, its building and release, and most timing
     * fields are handled there, in posting order.
     */
    private final Handler handler;
    /**
     * addEvent and addTrafficEvent can be called from threads other than the handler's, so each
     * array is read or written only under its own lock.
     */
    private final JSONArray events = new JSONArray();
    private final JSONArray trafficEvents = new JSONArray();
    /**
     * A value of -1 means not yet happened. readyTime, bufferingStartTime and playingStartTime
     * also decide which state transition applies.
     */
    private long timeToFirstFrame = -1;
    private long readyTime = -1;
    private long bufferingStartTime = -1;
    private long bufferingTime;
    private int bufferingCount;
    private long playingStartTime = -1;
    private long playingTime;
    private long bytesLoaded;

    /**
     * Starts the handler thread at once, so every instance owns a live thread until
     * notifyInfoReady quits it.
     */
    protected BaseVideoPlayer(Context context, ConnectivityProbe connectivityProbe) {
        this.context = context;
        this.connectivityProbe = connectivityProbe;
        handlerThread = new HandlerThread("VIDEO-PLAYER-THREAD");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /** Builds the ExoPlayer that plays on the handler thread's looper. */
    protected abstract ExoPlayer createPlayer();

    /** Reports the played position while the run lasts, and ends the run once testLength is played. */
    public final Runnable progressUpdater = this::updateProgress;

    /**
     * Runs on the progress thread. Every 250 ms it posts a check to the handler, so the player is
     * only read there. With testLength 10000, a tick that sees position 10020 logs FINISHED,
     * releases the player and finishes with code 0.
     */
    private void updateProgress() {
        while (!isFinished.get()) {
            handler.post(() -> {
                // Ticks queued before the run ended find the player released or the run finished,
                // and return.
                if (player == null || isFinished.get()) {
                    return;
                }
                long position = player.getCurrentPosition();
                VideoEventListener listener = eventListener;
                if (listener != null) {
                    listener.onVideoCurrentPositionUpdate(position);
                }
                // A testLength of 0 or less lets the video play until it ends, fails or times out.
                if (testLength > 0 && position >= testLength) {
                    addEvent("FINISHED", null);
                    stopPlayback();
                    finish(0);
                }
            });
            // Ticks stop within one sleep of isFinished being set.
            AppUtils.sleepQuietly(250L);
        }
    }

    /**
     * Turns ExoPlayer state changes into the run's timings. The first READY sets readyTime and
     * stops the load timer. Later BUFFERING and READY pairs add to the stall totals, and ENDED
     * finishes the run.
     */
    private final Player.Listener stateListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            long now = SystemClock.uptimeMillis();
            if (state == Player.STATE_READY) {
                // Only the first READY counts as ready; a later READY closes a stall if one is
                // open.
                if (readyTime < 0) {
                    readyTime = now;
                    cancel(playerLoadTimer);
                    addEvent("PLAYER_READY", null);
                    VideoEventListener listener = eventListener;
                    if (listener != null) {
                        listener.onVideoReady();
                    }
                } else if (bufferingStartTime >= 0) {
                    // For example, a stall from 5000 to 5600 ms adds 600 to bufferingTime.
                    bufferingTime += now - bufferingStartTime;
                    bufferingStartTime = -1;
                    cancel(bufferingTimer);
                    addEvent("STOP_BUFFERING", null);
                }
                long duration = player.getDuration();
                // The duration stays unset (negative) until the player knows it, so only positive
                // values are kept.
                if (duration > 0) {
                    videoDurationMillis = duration;
                }
            } else if (state == Player.STATE_BUFFERING && readyTime >= 0 && bufferingStartTime < 0) {
                // Buffering before the first READY is initial loading, so it is not counted as a
                // stall. A second BUFFERING while a stall is open is ignored as well.
                bufferingStartTime = now;
                bufferingCount++;
                addEvent("START_BUFFERING", null);
                // Queued on the handler thread behind work already posted there.
                handler.post(new BufferingTimeout(BaseVideoPlayer.this));
            } else if (state == Player.STATE_ENDED) {
                addEvent("FINISHED", null);
                VideoEventListener listener = eventListener;
                if (listener != null) {
                    listener.onVideoEnded();
                }
                stopPlayback();
                finish(0);
            }
        }
    };

    /** Starts playing the request's URL; the player is built and driven on the handler thread. */
    public void play(ValueHolder request) {
        videoUrl = request.value;
        // Only the first play() sets the start, and later calls keep counting from it.
        if (testStartTime == 0) {
            testStartTime = SystemClock.uptimeMillis();
        }
        // A live progress thread is reused, so repeated play() calls do not start extra tickers.
        if (progressThread == null || progressThread.isInterrupted()) {
            progressThread = new Thread(progressUpdater, "PROGRESS-UPDATER-THREAD");
            progressThread.start();
        }
        // prepare posts first, so the handler builds the player before the post below uses it.
        prepare();
        handler.post(() -> {
            // No player here means the run finished before the player was built, so nothing plays.
            if (player == null) {
                return;
            }
            player.setMediaItem(MediaItem.fromUri(request.value));
            addEvent("PLAYER_PREPARING", null);
            // Initialisation is timed from here, on the handler thread, until the first READY.
            initialisationStartTime = SystemClock.uptimeMillis();
            player.prepare();
            player.setPlayWhenReady(true);
        });
    }

    /** Builds the player on the handler thread, once. */
    public void prepare() {
        handler.post(() -> {
            // Calling prepare again, or after the run has ended, does nothing.
            if (player != null || isFinished.get()) {
                return;
            }
            player = createPlayer();
            player.addListener(stateListener);
            player.addAnalyticsListener(new ExoPlayerAnalyticsListener(this));
        });
    }

    /** A URL ending in .mpd plays as DASH, .m3u8 as HLS, anything else as one media file. */
    public StreamType getStreamType(ValueHolder request) {
        // Only the path is checked, so a query string is ignored: "/live.m3u8?token=x" gives HLS.
        // The match is case-sensitive, so ".MPD" plays as progressive.
        String path = android.net.Uri.parse(request.value).getPath();
        if (path != null && path.endsWith(".mpd")) {
            return StreamType.DASH;
        }
        if (path != null && path.endsWith(".m3u8")) {
            return StreamType.HLS;
        }
        return StreamType.PROGRESSIVE;
    }

    /** The URLs of parser type 3 are resolved by the remote URL endpoint, on the platforms it knows. */
    public static boolean isUrlResolvedRemotely(int parserType, String platform) {
        // The platform must match one of the three upper-case names exactly. Any other parser type
        // is never resolved remotely.
        return parserType == 3 && ("YOUTUBE".equals(platform) || "FACEBOOK".equals(platform) || "TWITCH".equals(platform));
    }

    /** Notes a limit the run is held to; the timeout tasks end it when one passes. */
    public void scheduleTimeout(int millis, String name) {
        // Only logs the limit. For example, 5000 and "load" log the extra "load=5000", and no
        // timer is started here.
        addEvent("TIMEOUT_SET", name + "=" + millis);
    }

    public void addTrafficEvent(long received, long sent) {
        // bytesSent keeps a running total, while each sample is also kept as its own event timed
        // from the start.
        bytesSent += sent;
        JSONObject event = new JSONObject();
        try {
            event.put("time", getElapsedTime());
            event.put("rx", received);
            event.put("tx", sent);
        } catch (org.json.JSONException ignored) {
        }
        synchronized (trafficEvents) {
            trafficEvents.put(event);
        }
    }

    /** Stops the timers and releases the player; the run's figures stay. */
    public void stopPlayback() {
        // Posted so that release happens on the handler thread. Work posted after it finds the
        // player null.
        handler.post(() -> {
            cancel(globalTimer);
            cancel(playerLoadTimer);
            cancel(bufferingTimer);
            if (networkDetector != null) {
                networkDetector.stop();
            }
            if (bandwidthMonitor != null) {
                bandwidthMonitor.stop();
            }
            if (player != null) {
                // A play span still open at release is closed here, so it counts even if no paused
                // callback arrives first.
                if (playingStartTime >= 0) {
                    playingTime += SystemClock.uptimeMillis() - playingStartTime;
                    playingStartTime = -1;
                }
                player.release();
                player = null;
            }
        });
    }

    /**
     * Ends the run once: the video information lookup fills in the figures, then the listener gets
     * them. The code is the timeout reason (0 when none).
     */
    public void finish(int code) {
        // compareAndSet lets only one caller through when a tick, the end of the stream, an error
        // and a timeout race; the others return at once.
        if (!isFinished.compareAndSet(false, true)) {
            return;
        }
        // Runs after the handler's pending work, so the figures of a release just posted are in.
        handler.post(() -> {
            VideoMeasurementInfo info = new VideoMeasurementInfo();
            info.timeToFirstFrame = timeToFirstFrame;
            // Gives -1 when the player never became ready. For example, preparing at 1200 ms and
            // ready at 1900 ms gives 700.
            info.initialisationTime = readyTime < 0 ? -1 : readyTime - initialisationStartTime;
            info.bufferingTime = bufferingTime;
            info.bufferingCount = bufferingCount;
            info.playingTime = playingTime;
            info.bytesReceived = bytesLoaded;
            info.platform = platform;
            info.resource = resource;
            info.timeoutReason = code;
            info.networkChanged = networkChanged;
            info.errorReason = errorReason;
            info.errorId = errorId;
            synchronized (events) {
                info.events = events.toString();
            }
            synchronized (trafficEvents) {
                info.trafficEvents = trafficEvents.toString();
            }
            info.bytesSent = bytesSent;
            info.frameRate = videoFrameRate;
            // Counts from play() rather than from preparing, so it also includes building the
            // player.
            info.timeToStart = readyTime < 0 ? -1 : readyTime - testStartTime;
            info.requestedQuality = testConfig == null ? null : testConfig.getQuality();
            // Uses a separate thread so the handler stays free while the figures are filled in.
            // ReadyCallback hands this player back to notifyInfoReady.
            new Thread(new InfoFetchTask(info, new ReadyCallback(this), this), "VIDEO-INFO-THREAD").start();
        });
    }

    /** Hands the filled info to the listener of the callback's player, then ends its thread. */
    public static void notifyInfoReady(InfoListener listener, VideoMeasurementInfo info) {
        // The listener must be a ReadyCallback, because its player is where host, ip and the event
        // listener are read from.
        BaseVideoPlayer player = ((ReadyCallback) listener).player;
        info.host = player.host;
        info.ip = player.ip;
        VideoEventListener eventListener = player.eventListener;
        if (eventListener != null) {
            eventListener.onVideoMeasurementInfo(info);
        }
        // quitSafely lets queued work finish and then stops the looper. Later posts are dropped,
        // so the instance cannot run again.
        player.handlerThread.quitSafely();
    }

    /** Reports an error that ends the run before or during playback. */
    public void reportError(String reason) {
        // Neither stops nor finishes the run; handlePlayerError does both after calling this.
        errorReason = reason;
        addEvent("ERROR", reason);
        VideoEventListener listener = eventListener;
        if (listener != null) {
            listener.onVideoError(reason);
        }
    }

    /**
     * Ends the run from outside with code 0, in the same order the player's own end uses.
     */
    public void endTest() {
        stopPlayback();
        finish(0);
    }

    public long getElapsedTime() {
        // For example, a start at 1000 ms and an uptime of 3500 ms give 2500.
        return testStartTime == 0 ? 0 : SystemClock.uptimeMillis() - testStartTime;
    }

    /**
     * Each event holds name, time and an optional extra. The extra is stored as text through
     * String.valueOf, such as an exception or a list of entries.
     */
    public void addEvent(String name, Object extra) {
        JSONObject event = new JSONObject();
        try {
            event.put("name", name);
            event.put("time", getElapsedTime());
            if (extra != null) {
                event.put("extra", String.valueOf(extra));
            }
        } catch (org.json.JSONException ignored) {
        }
        synchronized (events) {
            events.put(event);
        }
    }

    public void onFirstFrameRendered() {
        // Only the first rendered frame counts, measured from play().
        if (timeToFirstFrame < 0) {
            timeToFirstFrame = SystemClock.uptimeMillis() - testStartTime;
        }
    }

    /** Fills in the host and IP the URL resolves to. */
    public void fetchVideoInfo(String url) {
        try {
            // The host is set before the address lookup, so a lookup failure leaves the host
            // filled and ip unchanged. A malformed URL changes neither.
            String urlHost = new URL(url).getHost();
            host = urlHost;
            ip = InetAddress.getByName(urlHost).getHostAddress();
        } catch (Exception e) {
            addEvent("VIDEO_INFO_ERROR", e);
        }
    }

    /** Takes the stream's length and type from the server when playback did not tell them. */
    public void fetchStreamInfo(String url) {
        // Skipped only when both the duration and the format are already known. Otherwise the HEAD
        // reply can supply the format.
        if (videoDurationMillis > 0 && !videoFormat.isEmpty()) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            // getContentType() sends the request. For example, a reply typed video/mp4 sets
            // videoFormat when playback left it empty.
            String type = connection.getContentType();
            if (type != null && videoFormat.isEmpty()) {
                videoFormat = type;
            }
        } catch (Exception e) {
            addEvent("STREAM_INFO_ERROR", e);
        } finally {
            // The connection is dropped whether the request worked or not.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Runs both lookups; InfoFetchTask bounds it by infoTimeoutMillis. */
    public final class InfoLoader implements Runnable {
        private final String url;

        public InfoLoader(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // The address lookup comes first, then the HEAD request. Each catches its own failure,
            // so one failing does not stop the other.
            fetchVideoInfo(url);
            fetchStreamInfo(url);
        }
    }

    public void sendEvent(String name, List<Metric.MetricEntry> entries) {
        // Only LOAD_COMPLETED entries named BYTES_LOADED add to bytesLoaded, and every event is
        // still logged. For example, loads of 40000 and 60000 bytes give 100000.
        if (name.equals("LOAD_COMPLETED")) {
            for (Metric.MetricEntry entry : entries) {
                if (entry.name.equals("BYTES_LOADED")) {
                    bytesLoaded += (Long) entry.value;
                }
            }
        }
        addEvent(name, entries);
    }

    /** The entries every event starts with. */
    public List<Metric.MetricEntry> baseParams() {
        List<Metric.MetricEntry> entries = new ArrayList<>();
        entries.add(new Metric.MetricEntry(getElapsedTime(), "ELAPSED_TIME_MS"));
        return entries;
    }

    public void handleDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoad) {
        Format format = mediaLoad.trackFormat;
        // Only video or default tracks count, so audio format changes do not overwrite the video
        // figures.
        if (format == null || (mediaLoad.trackType != com.google.android.exoplayer2.C.TRACK_TYPE_VIDEO
                && mediaLoad.trackType != com.google.android.exoplayer2.C.TRACK_TYPE_DEFAULT)) {
            return;
        }
        // NO_VALUE (-1) marks an unknown field, so the last known value is kept.
        if (format.bitrate != Format.NO_VALUE) {
            videoBitrate = format.bitrate;
        }
        if (format.sampleMimeType != null) {
            videoMime = format.sampleMimeType;
        }
        if (format.containerMimeType != null) {
            videoFormat = format.containerMimeType;
        }
        if (format.codecs != null) {
            videoCodec = format.codecs;
        }
        if (format.frameRate != Format.NO_VALUE) {
            videoFrameRate = format.frameRate;
        }
        // Width and height are taken together, keyed on the width being known.
        if (format.width != Format.NO_VALUE) {
            videoWidth = format.width;
            videoHeight = format.height;
        }
    }

    public void handleIsPlayingChanged(EventTime eventTime, boolean isPlaying) {
        long now = SystemClock.uptimeMillis();
        // true opens a play span, and false closes an open one and adds it. For example, playing
        // from 2000 to 9000 adds 7000 to playingTime.
        if (isPlaying) {
            playingStartTime = now;
            addEvent("STARTED", null);
        } else if (playingStartTime >= 0) {
            playingTime += now - playingStartTime;
            playingStartTime = -1;
            addEvent("PAUSED", null);
        }
    }

    /** A player error ends the run. */
    public void handlePlayerError(EventTime eventTime, int errorCode) {
        // The numeric code is kept as the error id, and its ExoPlayer name becomes the reason.
        errorId = String.valueOf(errorCode);
        reportError(PlaybackException.getErrorCodeName(errorCode));
        stopPlayback();
        finish(0);
    }

    public void handleVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public static List<Metric.MetricEntry> eventTimeParams(EventTime eventTime) {
        List<Metric.MetricEntry> entries = new ArrayList<>();
        // The event's own timing entries, in milliseconds.
        entries.add(new Metric.MetricEntry(eventTime.realtimeMs, "REALTIME_MS"));
        entries.add(new Metric.MetricEntry(eventTime.currentPlaybackPositionMs, "PLAYBACK_POSITION_MS"));
        entries.add(new Metric.MetricEntry(eventTime.totalBufferedDurationMs, "TOTAL_BUFFERED_DURATION_MS"));
        return entries;
    }

    public static List<Metric.MetricEntry> formatParams(Format format) {
        List<Metric.MetricEntry> entries = new ArrayList<>();
        // A null format gives an empty list, and unknown fields go in as NO_VALUE or null.
        if (format == null) {
            return entries;
        }
        entries.add(new Metric.MetricEntry(format.bitrate, "BITRATE"));
        entries.add(new Metric.MetricEntry(format.sampleMimeType, "MIME"));
        entries.add(new Metric.MetricEntry(format.codecs, "CODECS"));
        entries.add(new Metric.MetricEntry(format.width, "WIDTH"));
        entries.add(new Metric.MetricEntry(format.height, "HEIGHT"));
        entries.add(new Metric.MetricEntry(format.frameRate, "FRAME_RATE"));
        return entries;
    }

    public static List<Metric.MetricEntry> loadParams(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoad) {
        List<Metric.MetricEntry> entries = new ArrayList<>();
        // String.valueOf turns a null uri into "null" instead of failing. The BYTES_LOADED name
        // below is the one sendEvent sums.
        entries.add(new Metric.MetricEntry(String.valueOf(loadEventInfo.uri), "URI"));
        entries.add(new Metric.MetricEntry(loadEventInfo.bytesLoaded, "BYTES_LOADED"));
        entries.add(new Metric.MetricEntry(loadEventInfo.loadDurationMs, "LOAD_DURATION_MS"));
        entries.add(new Metric.MetricEntry(mediaLoad.dataType, "DATA_TYPE"));
        entries.add(new Metric.MetricEntry(mediaLoad.trackType, "TRACK_TYPE"));
        entries.addAll(eventTimeParams(eventTime));
        return entries;
    }

    private static void cancel(CountDownTimer timer) {
        // A timer that was never created is skipped.
        if (timer != null) {
            timer.cancel();
        }
    }
}
