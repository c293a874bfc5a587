/*
 * Four location priorities carry the int codes 0 to 3. The codes can be turned back into
 * constants, and each constant can be translated to the matching TULocationRequestType. Both
 * conversions fall back to PRIORITY_BALANCED_POWER_ACCURACY.
 */
package com.raltatia.sdk.framework;

enum TTNATLocationRequestType {
    PRIORITY_NO_POWER(0),
    PRIORITY_BALANCED_POWER_ACCURACY(1),
    PRIORITY_HIGH_ACCURACY(2),
    PRIORITY_LOW_POWER(3);

    private static final String TAG = TTNATLocationRequestType.class.getSimpleName();
    int priority;

    private TTNATLocationRequestType(int locationRequestType) {
        this.priority = locationRequestType;
    }

    /**
     * Balanced accuracy maps through the default branch rather than its own case; a null argument
     * throws NullPointerException at the switch.
     */
    public static TULocationRequestType getLocationRequestType(TTNATLocationRequestType locRequestType) {
        switch (locRequestType) {
            case PRIORITY_HIGH_ACCURACY:
                return TULocationRequestType.PRIORITY_HIGH_ACCURACY;
            case PRIORITY_LOW_POWER:
                return TULocationRequestType.PRIORITY_LOW_POWER;
            case PRIORITY_NO_POWER:
                return TULocationRequestType.PRIORITY_NO_POWER;
            default:
                return TULocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;
        }
    }

    /**
     * A linear scan over values() compares each stored priority with the argument, e.g. 3 returns
     * PRIORITY_LOW_POWER.
     */
    public static TTNATLocationRequestType getLocationRequestTypeFromInt(int locRequestTypeNumber) {
        TTNATLocationRequestType[] types = values();
        int length = types.length;
        int index = 0;
        while (index < length) {
            TTNATLocationRequestType type = types[index];
            if (type.priority != locRequestTypeNumber) {
                index++;
            } else {
                return type;
            }
        }
        // Any code with no match, e.g. 7 or -1, is logged as an error and replaced by the balanced
        // priority instead of throwing.
        TNAT_SDK_Logger.e(TAG, "Wrong value for location type: " + locRequestTypeNumber, "Value passed in method is out of range <0,3>");
        return PRIORITY_BALANCED_POWER_ACCURACY;
    }

    public int getPriority() {
        return this.priority;
    }
}
