/*
 * Listener-holder notifier that passes the stored LocationAvailability to a z4.f_2 listener's
 * onLocationAvailability; b() does nothing, and a listener of another type makes the cast fail.
 */
package location.internal;

import com.google.android.gms.location.LocationAvailability;

public final class LocationAvailabilityNotifier implements j4.i_2.b_2 {
    public final LocationAvailability availability;

    @Override // j4.i_2.b_2
    public final void a(Object obj) {
        ((z4.f_2) obj).onLocationAvailability(this.availability);
    }

    @Override // j4.i_2.b_2
    public final void b() {
    }

    public LocationAvailabilityNotifier(LocationAvailability locationAvailability) {
        this.availability = locationAvailability;
    }
}
