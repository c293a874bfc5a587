/*
 * Runs on the detector's handler thread. It creates the detector's phone state listener and
 * registers it with the TelephonyManager, choosing which events to listen for from the SDK level,
 * the app config and the phone state permission.
 */
package app.network.detect;

import android.annotation.SuppressLint;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.device.ApplicationInfo2;
import permission.api.PermissionChecker;

public final class ServiceStateListenStarter implements Runnable {

    public final ServiceStateDetector detector;

    public final TelephonyManager telephonyManager;

    public ServiceStateListenStarter(ServiceStateDetector serviceStateDetector, TelephonyManager telephonyManager) {
        this.detector = serviceStateDetector;
        this.telephonyManager = telephonyManager;
    }

    @Override
    @SuppressLint({"InlinedApi"})
    public final void run() {
        TelephonyManager telManager = this.telephonyManager;
        // With a null TelephonyManager nothing is created or registered, and phoneListener keeps
        // its previous value.
        if (telManager != null) {
            ServiceStateDetector detector = this.detector;
            // This instance is stored on the detector so that the stopper can unregister the same
            // object later.
            detector.phoneListener =
                new ServiceStateDetector.DetectorPhoneStateListener(detector);

            boolean isAtLeastS = detector.signalSettings.isAtLeastS();
            ApplicationInfo2 cellConfig = detector.cellConfig;
            
            // Display info is requested when isAtLeastS and cellConfig.isSOrLater both hold, or on
            // R and later when isPhoneStateGranted returns TRUE. A null or false grant, or an
            // older SDK, gets service state only.
            int flags;
            if (isAtLeastS && cellConfig.isSOrLater()) {
                flags = 0 | PhoneStateListener.LISTEN_SERVICE_STATE
                          | PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
            }  else if (detector.signalSettings.isAtLeastR()) {
                PermissionChecker permissionChecker = detector.preferences;
                boolean granted = permissionChecker.isPhoneStateGranted() != null
                        ? permissionChecker.isPhoneStateGranted().booleanValue() : false;
                if (granted) {
                    flags = 0 | PhoneStateListener.LISTEN_SERVICE_STATE
                              | PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
                } else {
                    flags = 0 | PhoneStateListener.LISTEN_SERVICE_STATE;
                }
            } else {
                flags = 0 | PhoneStateListener.LISTEN_SERVICE_STATE;
            }

            PhoneStateListener phoneStateListener = detector.phoneListener;
            telManager.listen(phoneStateListener, flags);
        }
    }

}
