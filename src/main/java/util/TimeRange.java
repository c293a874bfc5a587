package util;

/**
 * The history ranges of the time slider.
 */
public enum TimeRange {
    DAY(24L * 60 * 60 * 1000),
    WEEK(7L * 24 * 60 * 60 * 1000),
    MONTH(30L * 24 * 60 * 60 * 1000),
    THREE_MONTHS(90L * 24 * 60 * 60 * 1000);

    private final long lengthMillis;

    TimeRange(long lengthMillis) {
        this.lengthMillis = lengthMillis;
    }

    public long getLengthMillis() {
        return lengthMillis;
    }
}
