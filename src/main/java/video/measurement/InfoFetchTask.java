/*
 * Gathers video metadata for the player and hands it to a listener. When the player has a URL and
 * the connectivity probe reports a connected network, it announces the information phase and then
 * loads the information. A positive infoTimeoutMillis runs the loading on a one-off background
 * thread with a bounded wait. Otherwise the fetch methods run directly on the calling thread.
 * After this step the player's current video fields are copied into the info object and the
 * listener is notified, so the callback also fires when there is no URL or no network, or when the
 * wait times out.
 */
package video.measurement;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.network.detect.ConnectivityProbe;
import app.state.ConnectionStateFlags;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class InfoFetchTask implements Runnable {

    public final BaseVideoPlayer player;
    public final VideoMeasurementInfo info;
    public final BaseVideoPlayer.InfoListener listener;

    public InfoFetchTask(VideoMeasurementInfo info, ReadyCallback callback, BaseVideoPlayer player) {
        this.player = player;
        this.info = info;
        this.listener = callback;
    }

    @Override
    public void run() {
        BaseVideoPlayer player = this.player;
        String url = player.videoUrl;
        // A null or empty URL skips fetching entirely but still reaches the copy and notify steps
        // below.
        if (!TextUtils.isEmpty(url)) {
            ConnectivityProbe probe = player.connectivityProbe;
            ConnectionStateFlags flags = probe.settings;
            boolean connected;
            // The network counts as connected only when the probe's settings are enabled, a
            // ConnectivityManager is present and its active network reports connected; in every
            // other case nothing is fetched.
            if (flags.isEnabled()) {
                ConnectivityManager manager;
                NetworkInfo activeNetworkInfo;
                if (flags.isEnabled() && (manager = probe.connectivityManager) != null) {
                    activeNetworkInfo = manager.getActiveNetworkInfo();
                } else {
                    activeNetworkInfo = null;
                }
                connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            } else {
                connected = false;
            }
            // The listener hook runs before the event is recorded, and both happen only when a
            // fetch is about to start.
            if (connected) {
                VideoEventListener listener = player.eventListener;
                if (listener != null) {
                    listener.onGettingInformation();
                }
                player.addEvent("GETTING_INFORMATION", null);
                // A positive timeout bounds the wait: with infoTimeoutMillis 5000, future.get
                // waits at most five seconds for the loader.
                if (player.infoTimeoutMillis > 0) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    BaseVideoPlayer.InfoLoader loader = player.new InfoLoader(url);
                    Future<?> future = executor.submit(loader);
                    try {
                        future.get(player.infoTimeoutMillis, TimeUnit.MILLISECONDS);
                    } catch (TimeoutException e) {
                        // cancel(true) interrupts the loader thread, and the timeout is recorded
                        // as an event rather than thrown.
                        future.cancel(true);
                        player.addEvent("TIMEOUT_GETTING_VIDEO_INFORMATION", null);
                    } catch (ExecutionException | InterruptedException e) {
                        Thread.currentThread().getName();
                    } finally {
                        // Runs in every outcome, so the one-off executor thread is always asked to
                        // stop after the wait.
                        executor.shutdownNow();
                    }
                } else {
                    // With a zero or negative timeout the two fetches run in this order on the
                    // calling thread, with no limit on how long they take.
                    player.fetchVideoInfo(player.videoUrl);
                    player.fetchStreamInfo(player.videoUrl);
                }
            }
        }
        // Fields the fetch did not update keep whatever values the player already held.
        this.info.durationMillis = player.videoDurationMillis;
        this.info.bitrate = player.videoBitrate;
        this.info.mime = player.videoMime;
        this.info.format = player.videoFormat;
        this.info.videoHeight = player.videoHeight;
        this.info.videoWidth = player.videoWidth;
        this.info.codec = player.videoCodec;
        BaseVideoPlayer.notifyInfoReady(this.listener, this.info);
    }
}
