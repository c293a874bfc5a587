/*
 * Binder interface with two callbacks: a StatusResult delivery and a completion signal.
 */
package location.internal;

import android.os.IInterface;

public interface FusedLocationProviderCallback extends IInterface {
    void onComplete();

    void onLocationResult(StatusResult statusResult);
}
