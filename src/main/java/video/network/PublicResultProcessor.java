package video.network;

import android.os.AsyncTask;

import java.net.InetAddress;
import java.net.URL;

import video.measurement.ResolveCallback;

/**
 * Resolves the host of a URL to its IP address off the player's thread and hands both on.
 */
public final class PublicResultProcessor extends AsyncTask<String, Void, Void> {

    private final ResolveCallback callback;

    public PublicResultProcessor(ResolveCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(String... urls) {
        try {
            String host = new URL(urls[0]).getHost();
            callback.onResolved(host, InetAddress.getByName(host).getHostAddress());
        } catch (Exception e) {
            callback.player.addEvent("RESOLVE_ERROR", e);
        }
        return null;
    }
}
