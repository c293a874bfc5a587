/*
 * Receives display info and service state events. Each kind has a first-reading call and a
 * later-change call, which ServiceStateDetector's listener chooses between.
 */
package app.network.detect;

import android.telephony.TelephonyDisplayInfo;

public interface ServiceStateCallback {
    void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo);

    void onDisplayInfoDetected2(TelephonyDisplayInfo telephonyDisplayInfo);

    void onServiceStateChanged(InternalServiceState internalServiceState);

    void onServiceStateDetected(InternalServiceState internalServiceState);
}
