/*
 * Opens HTTPS connections to the speed-test server through the base factory, then swaps in a
 * TlsSocketFactory for the TLS handshake.
 */
package network;

import com.google.android.gms.internal.measurement.HttpConnectionFactory;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

import netutil.TlsSocketFactory;
import app.speedtest.SpeedTestServer;

public final class SslHttpConnection extends HttpConnectionFactory {

    public SslHttpConnection(final SpeedTestServer speedTestServer) {
        super(speedTestServer);
    }

    @Override
    public HttpURLConnection openConnection() {
        // The cast requires super.openConnection() to return an HTTPS connection; a plain HTTP one throws
        // ClassCastException.
        HttpsURLConnection con = (HttpsURLConnection) super.openConnection();
        // If creating the TlsSocketFactory throws NullPointerException, NoSuchAlgorithmException
        // or KeyManagementException, the connection keeps its default socket factory and is still
        // returned.
        try {
            con.setSSLSocketFactory(new TlsSocketFactory());
        } catch (final NullPointerException | NoSuchAlgorithmException |
                KeyManagementException ignored) {
        }
        return con;
    }


}
