/*
 * Holds immutable logger settings: five identifying strings plus the Context, with a log directory
 * and two files inside it derived once in the constructor. Equality and hashing both use the
 * toString text, which covers only the five strings.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

import java.io.File;

class TULoggerConfig {

    //Constants
    private static final String LOGFOLDERNAME = "TLogs";
    /**
     * File names are the reporting name plus these suffixes; for example, sdkReportingName abc
     * gives abc.tlog and abc.tdinfo.
     */
    private static final String LOGSUFFIX = ".tlog";
    private static final String DINFOSUFFIX = ".tdinfo";
    //Fields
    //     -- TULoggerConfig --
    private final Context context;
    private final String deploymentKey;
    private final String sdkReportingName;
    private final String sdkVer;
    private final String dbVer;
    private final String gps_version;

    //Derived Fields
    private final File mainLogDirectory;
    private final File mainLogFile;
    private final File mainDeviceInfoFile;



    public TULoggerConfig(Context context, String deploymentKey, String sdkReportingName, String sdkVer, String dbVer,
                          String gps_version) {
        this.context = context;
        this.deploymentKey = deploymentKey;
        this.sdkReportingName = sdkReportingName;
        this.sdkVer = sdkVer;
        this.dbVer = dbVer;
        this.gps_version = gps_version;

        // Must run after context and sdkReportingName are assigned, since the derivation reads
        // both, and before the two files, which are placed inside the result.
        this.mainLogDirectory = deriveMainLogDirectory();
        this.mainDeviceInfoFile = new File(mainLogDirectory, sdkReportingName + DINFOSUFFIX);
        this.mainLogFile = new File(mainLogDirectory, sdkReportingName + LOGSUFFIX);
    }

    private File deriveMainLogDirectory() {
        // For sdkReportingName abc this is <filesDir>/TLogs/abc/; a null name appears as the text
        // null in the path.
        final String pathName = context.getFilesDir().getAbsolutePath() + "/" + LOGFOLDERNAME + "/" + this.sdkReportingName + "/";
        return new File(pathName);
    }

    @Override
    public boolean equals(final Object obj) {
        if(obj == null) {return false;}

        if(!(obj instanceof TULoggerConfig)) {return false;}

        // Compares toString text, so Context and the derived files are ignored and two configs
        // match when their five strings print the same.
        return this.toString().equals(obj.toString());
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("TULC: [");
        stringBuilder.append("deploymentKey=").append(this.deploymentKey);
        stringBuilder.append(", sdkReportingName=").append(this.sdkReportingName);
        stringBuilder.append(", sdkVer=").append(this.sdkVer);
        stringBuilder.append(", dbVer=").append(this.dbVer);
        stringBuilder.append(", gps_version=").append(this.gps_version);
        stringBuilder.append("]");

        return stringBuilder.toString();
    }

    // MARK: --- Public Methods ---

    public final Context getContext() {
        return this.context;
    }

    public final String getDbVer() {
        return this.dbVer;
    }


    public final String getDeploymentKey() {
        return this.deploymentKey;
    }

    public final String getGPSVersion() {
        return this.gps_version;
    }

    public File getMainDeviceInfoFile() {
        return this.mainDeviceInfoFile;
    }

    public final File getMainLogDirectory() {
        return this.mainLogDirectory;
    }

    public final File getMainLogFile() {
        return this.mainLogFile;
    }

    public final String getSdkReportingName() {
        return this.sdkReportingName;
    }

    public final String getSdkVer() {
        return this.sdkVer;
    }



    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, so equal configs get equal hash codes.
        return this.toString().hashCode();
    }
}
