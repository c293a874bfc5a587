/*
 * Runs the downloader and uploader against a local SpeedTestServer under Robolectric, both as
 * built by DefaultTransferFactory and as HttpDownloader and HttpUploader built directly. Listeners
 * collect results and progress into lists, and a CrashReporter double records what is reported.
 * The assertions follow each call without waiting, so they rely on every download or upload
 * delivering its callbacks before it returns.
 */
package transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.crash.CrashReporter;
import upload.UploadObserver;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * JUnit makes a new test instance for each test method, so these lists start empty in each
     * test.
     */
    private final List<DownloadResult> results = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    private final List<String> reported = new ArrayList<>();

    private final Downloader.DownloadListener listener = new Downloader.DownloadListener() {
        @Override public void onResult(DownloadResult result) { results.add(result); }
        @Override public void onProgress(int p) { progress.add(p); }
    };

    /**
     * Only the messages are kept; report(Exception, String) drops the exception. This lets the
     * last test compare reports by text.
     */
    private final CrashReporter crashReporter = new CrashReporter() {
        @Override public void initialise(String apiConfigSecret) {}
        @Override public void report(Throwable e) { reported.add(e.toString()); }
        @Override public void report(String message) { reported.add(message); }
        @Override public void report(Exception e, String message) { reported.add(message); }
    };

    @Test
    public void downloaderFetchesTheBodyAndHonoursNotModified() throws Exception {
        TransferFactory factory = new DefaultTransferFactory(new TrafficStatTagger(), crashReporter);
        Downloader downloader = factory.createDownloader();
        downloader.setListener(listener);
        try (SpeedTestServer server = new SpeedTestServer()) {
            // Asks the stub server for 50000 bytes, sent in ten slices.
            downloader.download(server.url("/download?bytes=50000"), new HashMap<>(), 0);
            HashMap<String, String> headers = new HashMap<>();
            // The stub answers any request carrying If-None-Match with 304, whatever the tag.
            headers.put("If-None-Match", "\"v1\"");
            downloader.download(server.url("/download?bytes=10"), headers, 0);
        }
        byte[] expected = new byte[50000];
        // The server seeds Random with the byte count, so the same seed here rebuilds the exact
        // body it sent.
        new Random(50000).nextBytes(expected);
        assertArrayEquals(expected, ((DownloadResult.Success) results.get(0)).getBody());
        // The last progress value equals the 50000 bytes received, so progress is a running total.
        assertEquals(50000, (int) progress.get(progress.size() - 1));
        assertSame(DownloadResult.NotModified.INSTANCE, results.get(1));
        // One result per download call: the body, then the not-modified answer.
        assertEquals(2, results.size());
    }

    @Test
    public void uploaderSendsThePayloadInChunksOverTls() throws Exception {
        List<DownloadResult> uploads = new ArrayList<>();
        List<Integer> written = new ArrayList<>();
        Uploader uploader = new DefaultTransferFactory(new TrafficStatTagger(), crashReporter).createUploader();
        uploader.setListener(new UploadObserver() {
            @Override public void onProgress(int w, int total) { written.add(w); }
            @Override public void onResult(DownloadResult result) { uploads.add(result); }
        });
        byte[] payload = new byte[10000];
        new Random(1).nextBytes(payload);
        // The default socket factory is JVM-wide, so it is saved here and restored in finally;
        // otherwise later code would trust only the test certificate.
        SSLSocketFactory systemFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        try (SpeedTestServer server = new SpeedTestServer(true)) {
            HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
            uploader.upload(server.url("/upload"), payload, new HashMap<>(), 0);
            // Checked inside the try, while the server and its upload list are still live.
            assertArrayEquals(payload, server.uploads.get(0));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(systemFactory);
        }
        assertTrue(uploads.get(0) instanceof DownloadResult.Success);
        // 4096-byte chunks; the last, short one brings the count to the payload size.
        assertEquals(List.of(4096, 8192, 10000), written);
    }

    @Test
    public void refusedConnectionsAreRetriedThenFail() throws Exception {
        // Binding to port 0 and closing at once yields a port that was just free, so connections
        // to it are expected to be refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Shared suffix; the http or https prefix is added per call.
        String url = "://127.0.0.1:" + port + "/x";
        Downloader downloader = new HttpDownloader(new TrafficStatTagger());
        downloader.setListener(listener);
        // Despite any retries inside the downloader, the refused download should give exactly one
        // Failed result.
        downloader.download("http" + url, new HashMap<>(), 0);

        List<DownloadResult> uploads = new ArrayList<>();
        Uploader uploader = new HttpUploader(new TrafficStatTagger(), crashReporter);
        uploader.setListener(new UploadObserver() {
            @Override public void onProgress(int written, int total) {}
            @Override public void onResult(DownloadResult result) { uploads.add(result); }
        });
        // A refused https upload should end with a plain Failed result and report nothing.
        uploader.upload("https" + url, new byte[10], new HashMap<>(), 0);
        // A plain http address is no HttpsURLConnection: an unhandled error, reported.
        uploader.upload("http" + url, new byte[10], new HashMap<>(), 0);

        assertEquals(1, results.size());
        assertSame(DownloadResult.Failed.INSTANCE, results.get(0));
        assertSame(DownloadResult.Failed.INSTANCE, uploads.get(0));
        assertTrue(uploads.get(1) instanceof DownloadResult.Error);
        // Only the http upload is reported, so the refused connections produce no reports at all.
        assertEquals(List.of("Upload failed due to an unhandled error"), reported);
    }
}
