package ratings;

import java.util.List;

import model.SpeedTestResult;

/**
 * An app of the catalogue, with what it needs and the activities it is rated on.
 */
public final class AppEntry {
    public final String key;
    public final String name;
    public final String iconFile;
    public final Requirement requirements;
    public final List<AppActivity> activities;

    public AppEntry(String key, String name, String iconFile, Requirement requirements, List<AppActivity> activities) {
        this.key = key;
        this.name = name;
        this.iconFile = iconFile;
        this.requirements = requirements;
        this.activities = activities;
    }

    /**
     * The best rating whose multiple of the requirement the result reaches, in download speed
     * and latency; POOR when it reaches none.
     */
    public static PerformanceRating rate(Requirement requirements, SpeedTestResult result) {
        long latencyMicros = result.latency * 1000;
        for (PerformanceRating rating : new PerformanceRating[]{PerformanceRating.ROCKET, PerformanceRating.AWESOME,
                PerformanceRating.VERY_GOOD, PerformanceRating.GOOD}) {
            if (result.downloadSpeed >= requirements.speed * rating.factor
                    && latencyMicros * rating.factor <= requirements.latencyMicros) {
                return rating;
            }
        }
        return PerformanceRating.POOR;
    }

    /** One thing the app does; the label is also the name of its string resource, lower-cased. */
    public static final class AppActivity {
        public final String label;
        public final Requirement requirements;

        public AppActivity(String label, Requirement requirements) {
            this.label = label;
            this.requirements = requirements;
        }
    }
}
