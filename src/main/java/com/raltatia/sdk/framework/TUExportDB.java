/*
 * Exports the SDK's SQLite database by uploading a zip of it. exportDatabase packs its arguments
 * into a TUExportParameterHolder and starts a new thread running ExportDBRunnable. That runnable
 * calls exportDbBlocking, may clear the database, and broadcasts the outcome through
 * finishOffExport. exportDbBlocking either archives the current DB file or checks TEMPZIP.zip in
 * the files directory for a stale entry, then copies that zip to a timestamped file, uploads the
 * copy and cleans up temp files. Results come back as a Bundle keyed by the flag constants below,
 * where a missing key reads as false.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

final class TUExportDB {

    private static final String TAG = "TUExportDB";
    /**
     * Bundle keys written by exportDbBlocking; CONNECTIVITY_ISSUE is set, but only EXPORT_RESULT
     * and DB_CLEAR_REQUEST are read in this class.
     */
    private static final String CONNECTIVITY_ISSUE = "CONNECTIVITY_ISSUE_Flag";
    private static final String DB_CLEAR_REQUEST = "DB_CLEAR_REQUEST_Flag";
    private static final String EXPORT_RESULT = "Export_Result_Flag";

    public TUExportDB() {}

    /**
     * Sends the completion intent through TUBroadcastManager, with the action and both extra keys
     * taken from TUSDKCallbacks, carrying the success flag and whether the export came from
     * startup.
     */
    private static void broadcastExportComplete(Context myContext,
                                                boolean isSuccessfulExport, boolean isFromStartUp) {
        Intent exportCompleteIntent = new Intent();
        exportCompleteIntent.setAction(TUSDKCallbacks.getExportComplete_Action());
        exportCompleteIntent.putExtra(TUSDKCallbacks.getExportCompleteSuccess_Extra(),
                isSuccessfulExport);
        exportCompleteIntent.putExtra(TUSDKCallbacks.getExportFromStart_Extra(),
                isFromStartUp);
        TUBroadcastManager.getInstance(myContext).sendBroadcast(exportCompleteIntent);
    }

    /**
     * Returns right away, and each call starts its own export thread. Only InternalError and
     * OutOfMemoryError from creating or starting the thread are caught and logged, and in that
     * case no export and no broadcast happen.
     */
    public static void exportDatabase(Context context, String sqLiteDatabaseName,
                                      SQLiteDatabase dbInstance, String deploymentKey, boolean isFromStart){
        try{
            TUExportParameterHolder pSetParams = new TUExportParameterHolder(context,
                    sqLiteDatabaseName, dbInstance, deploymentKey,
                    isFromStart);
            ExportDBRunnable exportDBRunnable = new ExportDBRunnable(pSetParams);
            Thread exportDBThread = new Thread(exportDBRunnable);
            exportDBThread.start();

        }catch (InternalError e){
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low,
                    TAG, "InternalError while starting exportDB thread." , null);
        } catch (OutOfMemoryError e2) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low,
                    TAG, "OOM while starting exportDB thread." , null);
        }
    }
    /**
     * Resets the file size prewarning flag only after a successful export, then broadcasts the
     * outcome either way; an exception here is logged and can leave the broadcast unsent.
     */
    private static void finishOffExport(Context context, Boolean wasSuccessful, Boolean fromStart){
        try{
            if(wasSuccessful){
                TUDBUtilityFunctions.setPrewarnedOfFileSize(false);
            }
            broadcastExportComplete(context, wasSuccessful, fromStart);

        } catch (Exception e){
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high,
                    TAG, "Warning: " + e.getMessage(),e);
        }
    }

    /**
     * Runs one export on the background thread, using the parameters captured at construction.
     */
    public static class ExportDBRunnable implements Runnable{
        private TUExportParameterHolder receivedParams;

        public ExportDBRunnable(TUExportParameterHolder receivedParams) {
            this.receivedParams = receivedParams;
        }

        @Override
        public void run() {
            // Any exception escaping below is logged and skips finishOffExport, so no completion
            // broadcast is sent.
            try{
                TUExportParameterHolder pSetParams = receivedParams;
                // Passes false and 0, so exportDbBlocking archives the existing DB file with a
                // zero timestamp and skips the TEMPZIP.zip duplicate check.
                Bundle outcomeOfExport = exportDbBlocking(
                        pSetParams.context,
                        pSetParams.databaseName,
                        pSetParams.deploymentKey,
                        false,
                        0
                );
                // Every early return in exportDbBlocking gives an empty bundle, so this reads
                // false and the database is left alone; it is true once an upload of the copied
                // zip was attempted.
                boolean shouldTryClearDatabase = outcomeOfExport
                        .getBoolean(DB_CLEAR_REQUEST, false);

                if (shouldTryClearDatabase) {
                    try {

                    // A failure to clear is logged and does not stop the outcome broadcast below.
                    TUDBUtilityFunctions.clearDatabase(pSetParams.dbInstance ,true);
                    TNAT_INTERNAL_Globals.getDbInstance();

                    } catch (Exception e) {
                        TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG,
                                "Cannot clear DB after manual export attempt", e);
                    }
                }

                boolean wasSuccessful = outcomeOfExport.getBoolean(EXPORT_RESULT, false);
                finishOffExport(pSetParams.context, wasSuccessful, pSetParams.fromStart);
            }catch (Exception e){
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG,
                        "Exception during manual export(ExportDBRunnable).", e);

            }
        }
    }

    /**
     * When requestDBClearAfterUpload is false the existing DB file is archived first;
     * otherwise TEMPZIP.zip is checked for an already known DB file.
     * A copy of TEMPZIP.zip is then uploaded and the temporary files are cleaned up.
     *
     * @param context context
     * @param dbFileName name of the database file
     * @param deploymentKey deploymentKey
     * @param requestDBClearAfterUpload false archives the existing DB file instead of checking the temp zip
     * @param lastTimeFileCreated timestamp used for archiving and for the duplicate check
     * @return bundle holding the export result, connectivity issue and DB clear request flags
     */
    private static Bundle exportDbBlocking(Context context, String dbFileName, String deploymentKey,
                                           boolean requestDBClearAfterUpload, long lastTimeFileCreated){
        // Starts empty; callers read every flag with a false default, so each early return reports
        // a failed export with no DB clear.
        Bundle outcomeOfExport = new Bundle();
        boolean wasSuccessful = false;
        try{
            // Seconds since the epoch, used to name the copy; for example, dbFileName data.db at
            // 1000 seconds gives data.db_1000.zip in the files directory.
            long currentTime = System.currentTimeMillis() / 1000 ;

            File tempZipFile = new File(context.getFilesDir() + "/TEMPZIP.zip");
            boolean newUnsentInsteadOfExport = !requestDBClearAfterUpload;

            if (newUnsentInsteadOfExport) {
                TUUtilityFunctions.archiveExistingDBFile(context, dbFileName,
                        lastTimeFileCreated);

            } else {
                ZipInputStream zin = null;
                try {
                    try {
                        // A zip that TUUtilityFunctions already reports as a duplicate is
                        // discarded without upload.
                        if (TUUtilityFunctions.isFileDuplicate(context, tempZipFile)) {
                            TUUtilityFunctions.cleanUpTempDBFiles(context, null);
                            return outcomeOfExport;
                        }

                        zin = new ZipInputStream(new FileInputStream(tempZipFile));
                        // Only the first entry of the archive is checked.
                        String fileName = zin.getNextEntry().getName();
                        // Entry names are expected to end in TNData_<number>.sqlite, and 7 is the
                        // length of TNData_. For TNData_12345.sqlite the substring is 12345, and
                        // the file counts as a duplicate when 12345 is below lastTimeFileCreated.
                        if (fileName.contains("TNData_")) {
                            int startFromHere = fileName.lastIndexOf("TNData_") + 7;
                            String timestampTillISO = fileName.substring(startFromHere,
                                    fileName.lastIndexOf(".sqlite"));
                            if (Long.parseLong(timestampTillISO) < lastTimeFileCreated) {
                                TULog.utilitiesLog(TUBaseLogCode.DEBUG.high,
                                        TAG, "Duplicate DB file detected" +
                                                " in archive #2", null);
                                TUUtilityFunctions.cleanUpTempDBFiles(context, null);
                                return outcomeOfExport;
                            }
                        }
                    } catch (Exception e){
                        // Any failure in the check discards the temp files and returns the empty
                        // bundle. This covers a null first entry, a name without .sqlite, and a
                        // non-numeric number.
                        TUUtilityFunctions.cleanUpTempDBFiles(context, null);
                        return outcomeOfExport;
                    }
                } finally {
                    // Runs on every path out of the check, including the early returns, so the zip
                    // stream gets closed.
                    TUUtilityFunctions.ioStreamSafeClose(zin);
                }
            }

            // Reached after archiving or after a passed check; without a regular TEMPZIP.zip file
            // there is nothing to upload.
            if (! tempZipFile.exists() || ! tempZipFile.isFile()) {
                // We have nothing to do here.
                TUUtilityFunctions.cleanUpTempDBFiles(context, null);
                return outcomeOfExport;
            }
            File finalCopyOfDBFile = null;
            String originalFileName =
                    context.getFilesDir() +
                            "/" + dbFileName +
                            "_" + currentTime +
                            ".zip";
            finalCopyOfDBFile =
                    new File(originalFileName);
            // The upload works on a copy, not on TEMPZIP.zip itself; a failed, missing or empty
            // copy aborts with the empty bundle.
            boolean copySuccess = TUUtilityFunctions.copy(tempZipFile,
                    finalCopyOfDBFile);
            if (!copySuccess ||
                    !finalCopyOfDBFile.exists() ||
                    finalCopyOfDBFile.length() == 0) {
                TUUtilityFunctions.cleanUpTempDBFiles(context, null);
                return outcomeOfExport;
            }
            // This boolean alone decides which cleanup runs and what EXPORT_RESULT holds.
            wasSuccessful = TUUploadFile.uploadFile
                    (context, deploymentKey, dbFileName, finalCopyOfDBFile, false);
            if ( wasSuccessful ) {
                boolean wasDeletionSuccessful = TUUtilityFunctions.
                        cleanUpTempDBFiles(context, null);
                if (! wasDeletionSuccessful ) {
                    TULog.utilitiesLog(TUBaseLogCode.WARNING.high,
                            TAG, "Could not delete dbFile 2)", null);
                }
            } else {
                // Marks a connectivity issue and, unlike the other cleanup calls, passes the temp
                // zip's path instead of null.
                outcomeOfExport.putBoolean(CONNECTIVITY_ISSUE, true);
                boolean wasDeletionSuccessful = TUUtilityFunctions.cleanUpTempDBFiles
                        (context, tempZipFile.getAbsolutePath());
                if (! wasDeletionSuccessful ) {
                    TULog.utilitiesLog(TUBaseLogCode.WARNING.high,
                            TAG, "Could not delete temp files 3", null);
                }
            }
            outcomeOfExport.putBoolean(EXPORT_RESULT, wasSuccessful);
            // Set in both branches, so the runnable clears the database whenever an upload was
            // attempted, whether or not it succeeded.
            outcomeOfExport.putBoolean(DB_CLEAR_REQUEST, true);
        }catch(Exception e){
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high,
                    TAG, "Exception during Exporting files: " + e.getMessage(), e);
            try{
                boolean wasDeletionSuccessful = TUUtilityFunctions.cleanUpTempDBFiles(context, null);
                if (! wasDeletionSuccessful ) {
                    TULog.utilitiesLog(TUBaseLogCode.WARNING.high,
                            TAG, "Could not delete temp files 4", null);
                }
            }catch(Exception sE){
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high,
                        TAG, "Could not delete temp files 5." , sE);
            }
            // On an exception EXPORT_RESULT stays unset and reads false, while DB_CLEAR_REQUEST is
            // true only if the upload had already succeeded before the exception.
            outcomeOfExport.putBoolean(CONNECTIVITY_ISSUE, true);
            outcomeOfExport.putBoolean(DB_CLEAR_REQUEST, wasSuccessful);
        }

        return outcomeOfExport;
    }

    /**
     * Exports the database (BLOCKING).
     * @param context context
     * @param databaseName name of the database file
     * @param deploymentKey deploymentKey
     * @param isFromStart passed on as the request to check the temp zip before uploading
     * @param lastTimeFileCreated timestamp used for archiving and for the duplicate check
     * @return bundle holding the outcome of the export
     */
    public static Bundle exportDatabaseBlocking(Context context, String databaseName,
                                                String deploymentKey, boolean isFromStart,
                                                long lastTimeFileCreated){
        // Runs on the caller's thread and only returns the bundle: unlike the runnable path, no
        // database clear and no broadcast happen here.
        return exportDbBlocking(
                context,
                databaseName,
                deploymentKey,
                isFromStart,
                lastTimeFileCreated);
    }

}
