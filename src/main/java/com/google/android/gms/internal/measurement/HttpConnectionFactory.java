package com.google.android.gms.internal.measurement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.speedtest.SpeedTestServer;

/**
 * The speed-test server's connection factory: url() is the server's download URL, openConnection()
 * opens a connection to it (HTTPS for an https URL).
 */
public class HttpConnectionFactory {

    public final SpeedTestServer server;

    public HttpConnectionFactory(SpeedTestServer server) {
        this.server = server;
    }

    public String url() {
        return server.getServer();
    }

    public HttpURLConnection openConnection() {
        try {
            return (HttpURLConnection) new URL(url()).openConnection();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
