package transfer;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test stand-in for the speed-test server: GET /download?bytes=N sends N random bytes (a request
 * carrying If-None-Match is answered 304); POST /upload keeps the body it receives. Over TLS it
 * serves a certificate made for 127.0.0.1 at start, which {@link #clientContext()} trusts.
 */
public final class SpeedTestServer implements AutoCloseable {
    public final List<byte[]> uploads = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final String scheme;
    private SSLContext context;

    public SpeedTestServer() throws Exception {
        this(false);
    }

    SpeedTestServer(boolean tls) throws Exception {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        if (tls) {
            context = selfSignedContext();
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        scheme = tls ? "https" : "http";
        server.createContext("/download", exchange -> {
            if (exchange.getRequestHeaders().containsKey("If-None-Match")) {
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
            int size = Integer.parseInt(exchange.getRequestURI().getQuery().replace("bytes=", ""));
            byte[] body = new byte[size];
            new Random(size).nextBytes(body);
            exchange.sendResponseHeaders(200, size);
            // Sent in ten slices a few milliseconds apart, as across a network.
            try (OutputStream out = exchange.getResponseBody()) {
                int slice = Math.max(1, size / 10);
                for (int offset = 0; offset < size; offset += slice) {
                    out.write(body, offset, Math.min(slice, size - offset));
                    out.flush();
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.createContext("/upload", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                uploads.add(in.readAllBytes());
            }
            // Answered a round trip later, as a server across a network would be.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return scheme + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A client context that trusts this server's certificate. */
    SSLContext clientContext() {
        return context;
    }

    /** A context serving, and trusting, a certificate made for 127.0.0.1 now. */
    public static SSLContext selfSignedContext() throws Exception {
        File store = File.createTempFile("speedtest", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        Files.delete(store.toPath());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
