package ratings;

/**
 * How well a connection serves an app. The value is what the screens switch on; the factor is how
 * many times the app's requirement a test has to reach for the rating.
 */
public enum PerformanceRating {
    AWESOME(0, 4),
    VERY_GOOD(1, 2),
    GOOD(2, 1),
    POOR(3, 0),
    ROCKET(4, 8);

    private final int value;
    public final int factor;

    PerformanceRating(int value, int factor) {
        this.value = value;
        this.factor = factor;
    }

    public int getValue() {
        return value;
    }
}
