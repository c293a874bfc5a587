/*
 * Static helpers used across the SDK. They cover permission checks and the PhoneStateListener
 * event mask, connection-type tests, value cleanup, and JSON or array conversion. File helpers
 * copy, zip, fingerprint and delete export files. rememberExportedFile stores a SHA-256 hex string
 * under one TUConfiguration key, and isFileDuplicate compares against it, so both must keep the
 * same key and format.
 */
package com.raltatia.sdk.framework;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.PhoneStateListener;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class TUUtilityFunctions {
    private static final String TAG = "TUUtilityFunctions";
    private static final String LAST_EXPORTED_FILE_DIGEST = "lastExportedFileDigest";

    /**
     * Whether the telephony listeners currently hear cell-location changes.
     */
    static boolean isPhoneStateCellLocationRegistered = false;

    private TUUtilityFunctions() {}

    // region permissions
    static boolean checkPhonePermissionAvailability(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Cell location needs fine location; with fineRequired false coarse location is enough.
     */
    static boolean checkAdvancedLocationPermissionAvailability(Context context, boolean fineRequired) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Example: with only coarse location granted this returns false when fineRequired is true
        // and true when it is false; fine location alone always passes.
        return !fineRequired && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The PhoneStateListener events to hear: cell location only with location permission, display
     * info (API 30+) only with phone permission. Records whether cell location is heard.
     */
    @SuppressWarnings("deprecation")
    static int getPhoneStateListenerEvents(int subId, int sdkInt, boolean isMultiSim, boolean hasPhonePermission) {
        // Service state and signal strengths are always heard; the other events depend on
        // permission and API level.
        int events = PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
        // Fine location is required here, so coarse alone adds no cell-location events; the static
        // flag is updated on every call.
        isPhoneStateCellLocationRegistered = checkAdvancedLocationPermissionAvailability(TNAT_INTERNAL_Globals.getContext(), true);
        if (isPhoneStateCellLocationRegistered) {
            events |= PhoneStateListener.LISTEN_CELL_LOCATION;
        }
        // Display info events exist from API 30 (R) and are added only with phone permission.
        if (sdkInt >= Build.VERSION_CODES.R && hasPhonePermission) {
            events |= PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
        }
        return events;
    }
    // endregion

    // region connection types
    static boolean isWifiConnectionType(TUConnectivityState connectivityState) {
        return connectivityState == TUConnectivityState.WIFI;
    }

    static boolean isMobileConnectionType(TUConnectivityState connectivityState) {
        return connectivityState == TUConnectivityState.MOBILE;
    }
    // endregion

    // region values
    static int sanitizeSignalStrengthValues(int value) {
        // Integer.MAX_VALUE is the platform's marker for an unavailable reading, so it becomes the
        // SDK's error code; any other value passes through.
        return value == Integer.MAX_VALUE ? T_StaticDefaultValues.getDefaultErrorCode() : value;
    }

    /**
     * An MCC or MNC is 2 or 3 digits; anything else is the error code.
     */
    static String validateMccMncFormat(String mccMnc) {
        // Example: "310" and "26" pass, while "1", "3100", "31a" and null give the error code
        // string.
        if (mccMnc == null || !mccMnc.matches("\\d{2,3}")) {
            return T_StaticDefaultValues.getDefaultErrorCodeString();
        }
        return mccMnc;
    }

    static long getCurrentTimeSecondsRounded(long timeMillis) {
        // Rounds half up instead of truncating: 1500 ms gives 2 and 1499 ms gives 1.
        return Math.round(timeMillis / 1000.0);
    }

    static String getArrayAsArrayString(Object[] values) {
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < values.length; i++) {
            // Example: {1, "a", null} gives "[1,a,null]", and an empty array gives "[]".
            builder.append(i == 0 ? "" : ",").append(values[i]);
        }
        return builder.append("]").toString();
    }

    static String getListAsArrayString(List<Integer> values) {
        // A null list gives the default empty-array string, while an empty list gives "[]" through
        // getArrayAsArrayString.
        return values == null ? T_StaticDefaultValues.getDefaultEmptyArrayString() : getArrayAsArrayString(values.toArray());
    }

    static ArrayList<String> getArrayFromJSONString(JSONArray jsonArray) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }
        return list;
    }

    static ArrayList<Double[]> getLocationArrayFromJSONString(JSONArray jsonArray) throws JSONException {
        ArrayList<Double[]> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element must be a numeric array, and inner arrays may differ in length; a
            // non-array or non-numeric entry throws JSONException, so no partial list is returned.
            JSONArray location = jsonArray.getJSONArray(i);
            Double[] values = new Double[location.length()];
            for (int j = 0; j < values.length; j++) {
                values[j] = location.getDouble(j);
            }
            list.add(values);
        }
        return list;
    }
    // endregion

    // region files
    static void ioStreamSafeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close failures are swallowed, so cleanup in finally blocks cannot mask the
                // earlier result or exception.
                closeable.close();
            } catch (Exception e) {
                // Nothing left to do.
            }
        }
    }

    static boolean copy(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            // An existing target is overwritten, since FileOutputStream truncates it.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Copy failed", e);
            return false;
        } finally {
            ioStreamSafeClose(in);
            ioStreamSafeClose(out);
        }
    }

    /**
     * Zips the database file into filesDir/TEMPZIP.zip as TNData_<lastTimeFileCreated>.sqlite.
     */
    static void archiveExistingDBFile(Context context, String dbFileName, long lastTimeFileCreated) {
        File dbFile = context.getDatabasePath(dbFileName);
        // getDatabasePath resolves the name in the app's database directory; a missing file means
        // nothing is archived.
        if (!dbFile.exists()) {
            return;
        }
        ZipOutputStream zip = null;
        InputStream in = null;
        try {
            // Each call replaces any earlier TEMPZIP.zip, which cleanUpTempDBFiles deletes unless
            // it is the kept path.
            zip = new ZipOutputStream(new FileOutputStream(new File(context.getFilesDir(), "TEMPZIP.zip")));
            // Example: lastTimeFileCreated 1234 names the entry TNData_1234.sqlite.
            zip.putNextEntry(new ZipEntry("TNData_" + lastTimeFileCreated + ".sqlite"));
            in = new FileInputStream(dbFile);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                zip.write(buffer, 0, read);
            }
            zip.closeEntry();
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Archiving the DB failed", e);
        } finally {
            ioStreamSafeClose(in);
            ioStreamSafeClose(zip);
        }
    }

    /**
     * True when the file is the one last uploaded (same digest).
     */
    static boolean isFileDuplicate(Context context, File file) throws Exception {
        // With no stored digest, nothing counts as a duplicate.
        String lastDigest = TUConfiguration.getValueFromPreferenceKey(context, LAST_EXPORTED_FILE_DIGEST);
        // The file is hashed only when a stored digest exists, and reading or hashing errors
        // propagate to the caller.
        return lastDigest != null && lastDigest.equals(fileDigest(file));
    }

    static void rememberExportedFile(Context context, File file) throws Exception {
        // Overwrites the previous digest, so only the most recent upload counts as a duplicate.
        TUConfiguration.setValueForPreferenceKey(context, LAST_EXPORTED_FILE_DIGEST, fileDigest(file));
    }

    private static String fileDigest(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
        } finally {
            ioStreamSafeClose(in);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte becomes two lowercase hex digits, giving a 64-character string.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Deletes TEMPZIP.zip and the upload copies (*.zip in filesDir) except the file at keepPath.
     * True when every deletion succeeded.
     */
    static boolean cleanUpTempDBFiles(Context context, String keepPath) {
        boolean allDeleted = true;
        File[] files = context.getFilesDir().listFiles();
        // listFiles returns null when the directory cannot be read, which counts as nothing to
        // delete.
        if (files == null) {
            return true;
        }
        for (File file : files) {
            // Any .zip in filesDir qualifies, not only TEMPZIP.zip; keepPath is compared with
            // absolute paths, so a relative path matches nothing.
            if (file.getName().endsWith(".zip") && !file.getAbsolutePath().equals(keepPath)) {
                // &= stays false once any delete fails, while the later files are still tried.
                allDeleted &= file.delete();
            }
        }
        return allDeleted;
    }
    // endregion
}
