/*
 * Binder interface to the location manager service, implemented on the calling side by
 * GoogleLocationManagerServiceProxy. Several deprecated calls have callback variants beside them,
 * such as setMockMode and setMockModeWithCallback.
 */
package location.internal;

import android.location.Location;
import android.os.IInterface;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import k4.j_2;
import z4.a_2;
import z4.e_2;

public interface GoogleLocationManagerService extends IInterface {
    /**
     * Returns the token read from the reply, or null when the service sends back no binder.
     */
    @Deprecated
    j_2 getCurrentLocation(a_2 request, PasswordFieldController callback);

    @Deprecated
    Location getLastKnownLocation();

    @Deprecated
    LocationAvailability getLocationAvailability(String str);

    @Deprecated
    void injectLocation(Location location);

    void injectLocationWithCallback(Location location, StatusCallbackAdapter callback);

    void registerGeofence(LocationReceiver receiver, StatusCallbackAdapter callback);

    void removeLocationUpdatesPending(FusedCallbackAdapter callback);

    @Deprecated
    void requestLastLocation(e_2 request, PasswordFieldController callback);

    @Deprecated
    void requestLocationUpdates(LocationRequestUpdate update);

    void requestLocationUpdatesWithRequest(LocationReceiver receiver, LocationRequest locationRequest, StatusCallbackAdapter callback);

    @Deprecated
    void setMockMode(boolean z);

    void setMockModeWithCallback(boolean z, StatusCallbackAdapter callback);
}
