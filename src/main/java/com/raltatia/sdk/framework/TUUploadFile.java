/*
 * Sends one file as a raw POST body to the export URL in TNAT_INTERNAL_Globals' configuration.
 * Headers carry the deployment key, the file name and a log-or-database kind. Success means any
 * 2xx reply, after which a database file's digest is stored for duplicate checks. Any failure is
 * logged and returned as false, not thrown.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an exported file to the SDK's export endpoint (TNAT_INTERNAL_Globals' configuration).
 */
final class TUUploadFile {
    private static final String TAG = "TUUploadFile";

    private TUUploadFile() {}

    /**
     * @return true when the endpoint accepted the file (HTTP 2xx)
     */
    static boolean uploadFile(Context context, String deploymentKey, String fileName, File file, boolean isLogFile) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(TNAT_INTERNAL_Globals.getConfiguration().exportURL).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // The body length is declared up front, so the request streams without buffering the
            // whole file, and the bytes written must match file.length().
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("X-Deployment-Key", deploymentKey);
            connection.setRequestProperty("X-File-Name", fileName);
            connection.setRequestProperty("X-File-Kind", isLogFile ? "log" : "database");
            in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read signals end of file.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // Closing the output stream ends the body before the response code is requested.
            out.close();
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Upload refused: HTTP " + code, null);
                return false;
            }
            if (!isLogFile) {
                // Runs only after a 2xx reply, so a refused upload never replaces the stored
                // digest.
                TUUtilityFunctions.rememberExportedFile(context, file);
            }
            return true;
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Upload failed: " + e.getMessage(), e);
            return false;
        } finally {
            TUUtilityFunctions.ioStreamSafeClose(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
