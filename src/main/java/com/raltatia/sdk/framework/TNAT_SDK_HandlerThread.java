/*
 * Lazily creates one background looper thread on first request and hands every caller the same
 * Handler posting to it.
 */
package com.raltatia.sdk.framework;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The SDK's own thread, on which its receivers run.
 */
final class TNAT_SDK_HandlerThread {
    private static Handler mainSDKHandler;

    private TNAT_SDK_HandlerThread() {}

    static synchronized Handler getMainSDKHandler() {
        // Synchronized, so concurrent first calls start only one thread.
        if (mainSDKHandler == null) {
            HandlerThread thread = new HandlerThread("TNAT_SDK_HandlerThread");
            thread.start();
            mainSDKHandler = new Handler(thread.getLooper());
        }
        return mainSDKHandler;
    }
}
