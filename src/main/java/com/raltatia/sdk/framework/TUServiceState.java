package com.raltatia.sdk.framework;

import android.telephony.ServiceState;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TUServiceState {
    private static final Pattern NR_STATE = Pattern.compile("nrState\\s*=\\s*([A-Z_]+)");

    private TUServiceState() {}

    /**
     * Reads the NR state that ServiceState prints for its data registration (the getter is
     * hidden). With fromString false or nothing printed, the default is returned.
     */
    static TUEnums.NR_STATE findNrStatus(ServiceState serviceState, TUEnums.NR_STATE defaultState, boolean fromString) {
        if (serviceState == null || !fromString) {
            return defaultState;
        }
        Matcher matcher = NR_STATE.matcher(serviceState.toString());
        if (!matcher.find()) {
            return defaultState;
        }
        try {
            return TUEnums.NR_STATE.valueOf(matcher.group(1));
        } catch (IllegalArgumentException e) {
            return TUEnums.NR_STATE.UNKNOWN;
        }
    }
}
