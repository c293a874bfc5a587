/*
 * Holds the SDK's sentinel codes and file size limits as package-wide statics, giving each code
 * both as an int and as its decimal string so that numeric and text fields store the same value.
 */
package com.raltatia.sdk.framework;

/**
 * Sentinel values the SDK stores where a value is missing (error) or was not measured.
 */
final class T_StaticDefaultValues {
    /**
     * Negative, so it cannot be confused with a real non-negative count or code.
     */
    private static final int DEFAULT_ERROR_CODE = -16384;
    private static final int DEFAULT_TEST_NOT_PERFORMED_CODE = -32768;
    private static final int DEFAULT_DAILY_ERROR_COUNT = 10;

    /**
     * Computed in int and widened to long: 10 × 1024 × 1024 = 10485760 bytes; not final, so
     * package code can change it.
     */
    static long hardFileLimit = 10 * 1024 * 1024;
    /**
     * 5 × 1024 × 1024 = 5242880 bytes, half the hard limit.
     */
    static long softFileLimit = 5 * 1024 * 1024;

    private T_StaticDefaultValues() {}

    public static int getDefaultErrorCode() {
        return DEFAULT_ERROR_CODE;
    }

    public static String getDefaultErrorCodeString() {
        return String.valueOf(DEFAULT_ERROR_CODE);
    }

    public static int getDefaultTestNotPerformedCode() {
        return DEFAULT_TEST_NOT_PERFORMED_CODE;
    }

    public static String getDefaultTestNotPerformedCodeString() {
        return String.valueOf(DEFAULT_TEST_NOT_PERFORMED_CODE);
    }

    public static String getDefaultEmptyArrayString() {
        return "[]";
    }

    public static int getDefaultDailyErrorCount() {
        return DEFAULT_DAILY_ERROR_COUNT;
    }
}
