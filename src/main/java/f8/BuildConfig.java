package f8;

/** Build constants of the SDK. */
public final class BuildConfig {
    /** Scheduled tests run from the app's minimum API level. */
    public static final String MIN_API_LEVEL_TO_RUN_SCHEDULED_TEST = "21";

    private BuildConfig() {
    }
}
