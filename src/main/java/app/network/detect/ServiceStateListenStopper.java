/*
 * Undoes the starter on the handler thread. An event mask of 0 unregisters the detector's phone
 * listener, and the handler thread is then quit so its looper stops.
 */
package app.network.detect;

import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class ServiceStateListenStopper implements Runnable {

    public final ServiceStateDetector detector;

    public final TelephonyManager telephonyManager;
    
    public ServiceStateListenStopper(
        ServiceStateDetector serviceStateDetector, 
        TelephonyManager telephonyManager
    ) {
        this.detector = serviceStateDetector;
        this.telephonyManager = telephonyManager;
    }

    @Override
    public final void run() {
        ServiceStateDetector detector = this.detector;
        TelephonyManager telManager = this.telephonyManager;
        if (telManager != null) {
            PhoneStateListener listener = detector.phoneListener;
            telManager.listen(listener, 0);
        }
        // Quitting comes last because this runnable itself runs on that thread, and messages still
        // queued behind it are discarded.
        HandlerThread handlerThread = detector.handlerThread;
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }
}
