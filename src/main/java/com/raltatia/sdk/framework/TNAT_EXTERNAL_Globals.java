package com.raltatia.sdk.framework;

/**
 * Run state of the SDK as seen from outside.
 */
public final class TNAT_EXTERNAL_Globals {
    private static volatile boolean running = false;
    private static volatile boolean androidOStop = false;

    private TNAT_EXTERNAL_Globals() {}

    public static boolean isRunning() {
        return running;
    }

    static void setRunning(boolean isRunning) {
        running = isRunning;
    }

    /**
     * Set when a sister app runs the SDK: the SDK stays stopped on this device.
     */
    public static boolean isAndroidOStop() {
        return androidOStop;
    }

    static void setAndroidOStop(boolean stop) {
        androidOStop = stop;
    }
}
