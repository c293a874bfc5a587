package app.maps;

import android.content.Context;
import android.content.SharedPreferences;

import meteor.test.and.grade.internet.connection.speed.Application;

/**
 * The app's preferences: flags of what the user has seen and decided, and the map settings.
 */
public final class MapPreferences {
    private static final MapPreferences INSTANCE = new MapPreferences();

    private MapPreferences() {
    }

    public static MapPreferences getInstance() {
        return INSTANCE;
    }

    public static SharedPreferences prefs() {
        Application application = Application.getInstance();
        return application.getSharedPreferences(application.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** The results the map and stats page shows, stored under pref_map_filter by value. */
    public enum FilterType {
        ALL(0), BEST(1), WORST(2);

        private final int value;

        FilterType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The filter stored as [value]; ALL for an unknown value. */
        public static FilterType getSelectedFilterFromValue(int value) {
            for (FilterType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return ALL;
        }
    }

    /** Marks a one-time prompt as done, e.g. a mascot tip after "got it". */
    public static void setFlag(String key) {
        prefs().edit().putBoolean(key, true).apply();
    }

    public static boolean isFlagSet(String key) {
        return getBoolean(key);
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }
}
