package network;

import com.google.android.gms.internal.measurement.e0_2;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

import netutil.TlsSocketFactory;
import app.speedtest.SpeedTestServer;

public final class SslHttpConnection extends e0_2 {

    public SslHttpConnection(final SpeedTestServer speedTestServer) {
        super(speedTestServer);
    }

    @Override
    public HttpURLConnection e() {
        // The cast requires super.e() to return an HTTPS connection; a plain HTTP one throws
        // ClassCastException.
        HttpsURLConnection con = (HttpsURLConnection) super.e();
        try {
            // If the factory cannot be built, the connection keeps its default socket factory.
            con.setSSLSocketFactory(new TlsSocketFactory());
        } catch (final NullPointerException | NoSuchAlgorithmException |
                KeyManagementException ignored) {
        }
        return con;
    }


}
