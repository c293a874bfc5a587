/*
 * Holds fixed build constants (SDK version, SDK ids, database version, release flag and required
 * permissions) and exposes them through static getters. Hard and soft file-size limits are the
 * exception: they are persisted through TNAT_INTERNAL_Preference using the context from
 * TNAT_INTERNAL_Globals. When no limit has been stored, T_StaticDefaultValues supplies it.
 */
package com.raltatia.sdk.framework;

class TNAT_SDK_SystemConfiguration {
    private static final int CSDK_ID = 22;
    private static final int DEFAULT_SDK_ID = 16;
    private static final boolean NAT_RELEASE = false;
    private static final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET", "android.permission-group.LOCATION"};
    private static final String SDK_Version = "12.1.16";
    private static final int database_version = 17;
    private static final int sdkId = 22;

    public TNAT_SDK_SystemConfiguration() {}

    /**
     * Returns the shared array itself, so any caller writing into it changes what every later
     * caller sees.
     */
    public static String[] getAllRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    public static int getCSDKId() {
        return CSDK_ID;
    }

    public static int getDatabaseVersion() {
        return 17;
    }

    public static int getDefaultSdkId() {
        return DEFAULT_SDK_ID;
    }

    public static long getHardFileSizeLimitation() {
        // The preference key reuses the getter's method signature, and the matching setter writes
        // the same string, so a value set there is read back here.
        return TNAT_INTERNAL_Preference.getNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation()", T_StaticDefaultValues.hardFileLimit);
    }

    public static String getSDKVersion() {
        return SDK_Version;
    }

    public static int getSdkId() {
        return sdkId;
    }

    public static long getSoftFileSizeLimitation() {
        return TNAT_INTERNAL_Preference.getNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation()", T_StaticDefaultValues.softFileLimit);
    }

    public static boolean isNatRelease() {
        return false;
    }

    /**
     * Uses the getter-named key on purpose so the stored value overrides
     * T_StaticDefaultValues.hardFileLimit on the next read.
     */
    public static void setHardFileSizeLimitation(long hardFileSizeLimit) {
        TNAT_INTERNAL_Preference.setNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation()", hardFileSizeLimit);
    }

    public static void setSoftFileSizeLimitation(long softFileSizeLimit) {
        TNAT_INTERNAL_Preference.setNATLongPreference(TNAT_INTERNAL_Globals.getContext(), "TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation()", softFileSizeLimit);
    }
}
