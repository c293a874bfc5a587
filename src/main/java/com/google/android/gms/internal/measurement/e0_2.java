package com.google.android.gms.internal.measurement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.speedtest.SpeedTestServer;

/**
 * The speed-test server's connection factory: d() is the server's download URL, e() opens a
 * connection to it (HTTPS for an https URL).
 */
public class e0_2 {

    public final SpeedTestServer server;

    public e0_2(SpeedTestServer server) {
        this.server = server;
    }

    public String d() {
        return server.getServer();
    }

    public HttpURLConnection e() {
        try {
            return (HttpURLConnection) new URL(d()).openConnection();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
