package transfer;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Random;

/**
 * Test stand-in for the speed-test server: GET /download?bytes=N sends N random bytes; a request
 * carrying If-None-Match is answered 304.
 */
final class SpeedTestServer implements AutoCloseable {
    private final HttpServer server;

    SpeedTestServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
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
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
