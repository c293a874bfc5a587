/*
 * Resets by reflection the static SDK fields these tests rely on, and runs a local HTTP server
 * that records successful uploads. Tests call freshProcess in setUp before starting the SDK, use
 * runSdkThreadFor to move the SDK's looper forward, and open ExportServer in try-with-resources so
 * it is always stopped.
 */
package com.raltatia.sdk.framework;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Puts the SDK's process-wide state back to a fresh process between tests, and the stand-in
 * export endpoint: keeps each body it receives with its file name header.
 */
final class SdkTestSupport {

    /**
     * Static fields keep their values from one test method to the next, so the SDK's are set back
     * here; a renamed field makes getDeclaredField throw, and every test's setup then fails.
     */
    static void freshProcess() throws Exception {
        set(TUTelephonyManager.class, "instance", null);
        set(TNAT_SDK_HandlerThread.class, "mainSDKHandler", null);
        set(TNAT_INTERNAL_Globals.class, "dbInstance", null);
        set(TNAT_INTERNAL_Globals.class, "lastConnType", TUConnectivityState.UNKNOWN);
        set(TNAT_INTERNAL_Globals.class, "configuration", new TNAT_INTERNAL_Globals.Configuration());
        set(TUOreoUtilities.class, "isRegisterSDKRunningReceiverRegistred", false);
        set(TUOreoUtilities.class, "shouldStartSDK", true);
        set(TNAT_SDK_Helper.class, "lastSecondaryCellChange", null);
        set(TUConnectivityReceiver.class, "lastConnectionChange", null);
        TNAT_EXTERNAL_Globals.setRunning(false);
        TNAT_EXTERNAL_Globals.setAndroidOStop(false);
        TNAT_SDK_Logger.setLogger(null);
        TULog.resetLogger();
        // Drops any queued network operations and lets the queue run again for the next test.
        TUNetworkQueue.flushOperationsQueue();
        TUNetworkQueue.setRunQueue(true);
        TUUtilityFunctions.isPhoneStateCellLocationRegistered = false;
    }

    /**
     * Works only on static fields declared directly on owner, since null is passed as the instance
     * and getDeclaredField does not search superclasses.
     */
    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs what the SDK's own thread has due after the given time. */
    static void runSdkThreadFor(long millis) {
        // idleFor moves this looper's clock forward and runs each task that falls due; with 0 it
        // runs only the tasks that are already due.
        Looper looper = TNAT_SDK_HandlerThread.getMainSDKHandler().getLooper();
        shadowOf(looper).idleFor(Duration.ofMillis(millis));
    }

    static final class ExportServer implements AutoCloseable {
        final List<String> names = new CopyOnWriteArrayList<>();
        final List<byte[]> bodies = new CopyOnWriteArrayList<>();
        /**
         * Volatile because tests change it while the server thread reads it in the handler.
         */
        volatile int status = 200;
        private final HttpServer server;

        ExportServer() throws Exception {
            // Port 0 lets the system pick a free port, which url reads back.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/export", exchange -> {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = exchange.getRequestBody()) {
                    // The request body is read in full before the reply is sent.
                    in.transferTo(body);
                }
                // Only uploads answered with 200 are recorded, so a failed upload leaves no trace
                // in names or bodies.
                if (status == 200) {
                    names.add(exchange.getRequestHeaders().getFirst("X-File-Name"));
                    bodies.add(body.toByteArray());
                }
                // A length of -1 means the response has no body.
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            });
            server.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/export";
        }

        @Override
        public void close() {
            // Stops at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
