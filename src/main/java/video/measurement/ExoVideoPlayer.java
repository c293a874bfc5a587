package video.measurement;

import android.content.Context;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.RenderersFactory;

import app.network.detect.ConnectivityProbe;
import app.network.detect.ServiceStateDetector;

/**
 * The video player on ExoPlayer, with the load control the test config gives.
 */
public class ExoVideoPlayer extends BaseVideoPlayer {

    public volatile boolean keepAlive;
    public KeepAliveHandle keepAliveHandle;
    public PlayerListener playerListener;
    /** Builds the renderers; a device without decoders is given one that consumes the samples. */
    public RenderersFactory renderersFactory;

    public ExoVideoPlayer(Context context, ConnectivityProbe connectivityProbe) {
        super(context, connectivityProbe);
        renderersFactory = new DefaultRenderersFactory(context);
    }

    /** A player whose run is watched by the given service-state detector. */
    public ExoVideoPlayer(Context context, ServiceStateDetector bandwidthMonitor, ConnectivityProbe connectivityProbe) {
        this(context, connectivityProbe);
        this.bandwidthMonitor = bandwidthMonitor;
    }

    @Override
    protected ExoPlayer createPlayer() {
        ExoPlayer.Builder builder = new ExoPlayer.Builder(context, renderersFactory)
                .setLooper(handlerThread.getLooper());
        if (loadControlValues != null) {
            builder.setLoadControl(new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(loadControlValues[0], loadControlValues[1],
                            loadControlValues[2], loadControlValues[3])
                    .build());
        }
        ExoPlayer exoPlayer = builder.build();
        exoPlayer.addListener(new PlayerEventAdapter(this));
        if (playerListener != null) {
            playerListener.onPlayerCreated(exoPlayer);
        }
        return exoPlayer;
    }

    /** Reports a player state to the listener as a custom event. */
    public void notifyState(int state, Object extra) {
        VideoEventListener listener = eventListener;
        if (listener != null) {
            listener.onCustomEvent(new VideoEvent("STATE_" + state, getElapsedTime()));
        }
    }
}
