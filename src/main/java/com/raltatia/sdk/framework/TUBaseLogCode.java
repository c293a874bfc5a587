package com.raltatia.sdk.framework;

/**
 * Log codes: each level owns a disjoint range from low to high, so a code tells its level.
 */
enum TUBaseLogCode {
    DEBUG(100, 199), INFO(200, 299), WARNING(300, 399), ERROR(400, 499);

    final int low;
    final int high;

    TUBaseLogCode(int low, int high) {
        this.low = low;
        this.high = high;
    }

    private boolean holds(int code) {
        return code >= low && code <= high;
    }

    static boolean isError(int code) {
        return ERROR.holds(code);
    }

    static boolean isWarning(int code) {
        return WARNING.holds(code);
    }

    static boolean isInfo(int code) {
        return INFO.holds(code);
    }
}
