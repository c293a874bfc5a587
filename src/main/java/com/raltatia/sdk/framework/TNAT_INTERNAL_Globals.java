package com.raltatia.sdk.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * SDK-wide state: the application context, the configuration given at start, the SDK's database
 * and the last known connection.
 */
final class TNAT_INTERNAL_Globals {
    static final String DATABASE_NAME = "TNData.sqlite";

    private static Context context;
    private static Configuration configuration = new Configuration();
    private static SQLiteDatabase dbInstance;
    private static TUConnectivityState lastConnType = TUConnectivityState.UNKNOWN;
    private static long lastKnownConnectionId = 0;
    private static boolean isArchivePending = false;

    private TNAT_INTERNAL_Globals() {}

    static Context getContext() {
        return context;
    }

    static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    static Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Opens the SDK's database when it is not open (again after a clear).
     */
    static synchronized SQLiteDatabase getDbInstance() {
        if (dbInstance == null || !dbInstance.isOpen()) {
            dbInstance = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
        return dbInstance;
    }

    static TUConnectivityState getLastConnType() {
        return lastConnType;
    }

    static long getLastKnownConnectionId() {
        return lastKnownConnectionId;
    }

    /**
     * A new connection type starts a new connection id.
     */
    static void setLastConnType(TUConnectivityState connType) {
        if (connType != lastConnType) {
            lastKnownConnectionId++;
        }
        lastConnType = connType;
    }

    static void setIsArchivePending(boolean archivePending) {
        isArchivePending = archivePending;
    }

    /**
     * Settings the host gives at the SDK's start.
     */
    static final class Configuration {
        String deploymentKey = "";
        /** Where exported databases and logs are posted. */
        String exportURL = "";
        long tutFloorInstallInSeconds = 0;
    }
}
