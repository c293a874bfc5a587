/*
 * Client-side binder for FusedLocationProviderCallback; its descriptor must match the one
 * FusedLocationProviderCallbackStub registers.
 */
package location.internal;

import android.os.IBinder;

public final class FusedLocationProviderCallbackProxy extends BaseProxy implements FusedLocationProviderCallback {
    public FusedLocationProviderCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }
}
