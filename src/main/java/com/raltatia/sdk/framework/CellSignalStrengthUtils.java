/*
 * Returns the LTE cell signal entries from a SignalStrength, filtered by the CellSignalStrengthLte
 * class.
 */
package com.raltatia.sdk.framework;

import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;

import java.util.List;

public final class CellSignalStrengthUtils {
    public static List getLteSignalStrengths(SignalStrength signalStrength) {
        return signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class);
    }
}
