package com.raltatia.sdk.framework;

/**
 * Names of the local broadcasts the SDK sends to its host app.
 */
public final class TUSDKCallbacks {
    private TUSDKCallbacks() {}

    public static String getExportComplete_Action() {
        return "com.raltatia.sdk.framework.EXPORT_COMPLETE";
    }

    public static String getExportCompleteSuccess_Extra() {
        return "EXPORT_COMPLETE_SUCCESS";
    }

    public static String getExportFromStart_Extra() {
        return "EXPORT_FROM_START";
    }
}
