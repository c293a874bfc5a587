/*
 * Stores three long values per named test (quota used so far, time of the last test and start time
 * of the current quota) in the private "TUQoSTestsV2" SharedPreferences file. Each key is a fixed
 * prefix plus the test name. All public getters and setters go through two private helpers. On a
 * null context or any exception, those helpers return the caller's default or false, and
 * exceptions also raise the logger's preference-error flag. Per-test removal deletes only that
 * test's three keys, while clearOutPreferences empties the whole file.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

class TNAT_SDK_QoSTEST_Preference {
    private static final String PREFERENCE_CURRENT_QUOTA__PREFIX = "TestSizeCurrentQuota:";
    private static final String PREFERENCE_FILE = "TUQoSTestsV2";
    private static final String PREFERENCE_LAST_TEST_TIME_PREFIX = "TestSizeLastTestTime:";
    private static final String PREFERENCE_QUOTA_STARTTIME_PREFIX = "TestSizeQuotaStartTime:";
    private static final String TAG = TNAT_SDK_QoSTEST_Preference.class.getSimpleName();

    public TNAT_SDK_QoSTEST_Preference() {}

    /**
     * Wipes every key in the file, not just one test's, and reports true only when no exception
     * was thrown.
     */
    public static boolean clearOutPreferences(Context context) {
        if (context == null) {
            return false;
        }

        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    getNATSQoSTestDKPreferenceFile(), Context.MODE_PRIVATE).edit();

            editor.clear();
            editor.commit();
            return true;
        } catch (Exception e) {
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, "Error clearing the QOS Test Preferences", e);
        }

        return false;
    }

    /**
     * The key is prefix plus name, e.g. test "Download" reads "TestSizeCurrentQuota:Download"; the
     * default comes back when that key was never written.
     */
    public static long getCurrentQuotaUsedForTest(Context context, String testName, long defaultVal) {
        return getNATQoSTestLongPreference(context, PREFERENCE_CURRENT_QUOTA__PREFIX + testName, defaultVal);
    }

    public static long getLastTestTimeForTest(Context context, String testName, long defaultVal) {
        return getNATQoSTestLongPreference(context, PREFERENCE_LAST_TEST_TIME_PREFIX + testName, defaultVal);
    }

    /**
     * Every read, write and clear opens the file by the name returned here, so changing it orphans
     * all previously stored values.
     */
    public static String getNATSQoSTestDKPreferenceFile() {
        return "TUQoSTestsV2";
    }

    /**
     * Shared read path for the three getters, which pass in only the default and an
     * already-prefixed key.
     */
    private static long getNATQoSTestLongPreference(Context context, String key, long def) {
        if (context == null) {
            return def;
        }

        try {
            return context.getSharedPreferences(
                    getNATSQoSTestDKPreferenceFile(), Context.MODE_PRIVATE).getLong(key, def);
        } catch (Exception e) {
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, "Error getting the " + key + " preference", e);

            return def;
        }
    }

    public static long getStartOFQuotaForTest(Context context, String testName, long defaultVal) {
        return getNATQoSTestLongPreference(context, PREFERENCE_QUOTA_STARTTIME_PREFIX + testName, defaultVal);
    }

    /**
     * Builds the same three prefixed keys the getters and setters use, so it undoes exactly what
     * they stored for this test name.
     */
    public static void removeDynamicConfigPreferences(Context context, String testName) {
        String quotaStartTimeKey = PREFERENCE_QUOTA_STARTTIME_PREFIX + testName;
        String lastTestTimeKey = PREFERENCE_LAST_TEST_TIME_PREFIX + testName;
        String currentQuotaKey = PREFERENCE_CURRENT_QUOTA__PREFIX + testName;

        try {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    getNATSQoSTestDKPreferenceFile(), Context.MODE_PRIVATE);

            // Each key is checked with contains and removed with its own commit, so an absent key
            // writes nothing and a failure partway leaves earlier removals committed.
            if (sharedPrefs.contains(quotaStartTimeKey)) {
                SharedPreferences.Editor editor = sharedPrefs.edit();

                editor.remove(quotaStartTimeKey);
                editor.commit();
            }

            if (sharedPrefs.contains(lastTestTimeKey)) {
                SharedPreferences.Editor editor = sharedPrefs.edit();

                editor.remove(lastTestTimeKey);
                editor.commit();
            }

            if (sharedPrefs.contains(currentQuotaKey)) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.remove(currentQuotaKey);
                editor.commit();
            }
        } catch (Exception e) {
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, "Error removing preferences", e);
        }
    }

    public static boolean setCurrentQuotaUsedForTest(Context context, String testName, long value) {
        return setNATQoSTestLongPreference(context, PREFERENCE_CURRENT_QUOTA__PREFIX + testName, value);
    }

    public static boolean setLastTestTimeForTest(Context context, String testName, long value) {
        return setNATQoSTestLongPreference(context, PREFERENCE_LAST_TEST_TIME_PREFIX + testName, value);
    }

    /**
     * Shared write path for the three setters; commit writes synchronously, and true means only
     * that no exception was thrown.
     */
    private static boolean setNATQoSTestLongPreference(Context context, String key, long value) {
        if (context == null) {
            return false;
        }

        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(
                    getNATSQoSTestDKPreferenceFile(), Context.MODE_PRIVATE).edit();

            edit.putLong(key, value);
            edit.commit();
            return true;
        } catch (Exception e) {
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.log(TUBaseLogCode.ERROR.low, TAG,
                    "Error setting the " + key + " Preference with: " + value, e);

            return false;
        }
    }

    public static boolean setStartOFQuotaForTest(Context context, String testName, long value) {
        return setNATQoSTestLongPreference(context, PREFERENCE_QUOTA_STARTTIME_PREFIX + testName, value);
    }
}
