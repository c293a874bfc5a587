/*
 * Listener-holder notifier that calls a() on a z4.g_2 listener; b() does nothing.
 */
package location.internal;

import android.location.Location;

public final class LocationReadyNotifier implements j4.i_2.b_2 {
    @Override // j4.i_2.b_2
    public final void a(Object obj) {
        ((z4.g_2) obj).a();
    }

    @Override // j4.i_2.b_2
    public final void b() {
    }

    public LocationReadyNotifier(Location location) {
    }
}
