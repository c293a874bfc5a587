/*
 * Requests location updates delivered to a PendingIntent. When feature z4.o_2.e is reported, the
 * request goes to requestLocationUpdatesWithRequest together with a receiver that wraps the
 * intent. Otherwise a builder copy passed through builder.c(null) is sent with the older
 * requestLocationUpdates inside a LocationRequestUpdate.
 */
package location.internal;

import android.app.PendingIntent;

import com.google.android.gms.location.LocationRequest;
import i4.a_2.e_2;
import i4.a_2.f_2;
import j4.o_2;

public final class PendingIntentLocationRequest implements o_2 {
    public final LocationRequest locationRequest;
    public final PendingIntent pendingIntent;

    @Override // j4.o_2
    public final void g(e_2 client, Object callback) {
        ActionDispatcher actionDispatcher = (ActionDispatcher) client;
        f5.k_2 resultSource = (f5.k_2) callback;
        f_2 clientKey = AppState.CLIENT_KEY;
        actionDispatcher.getClass();
        if (actionDispatcher.hasFeature(z4.o_2.e)) {
            ((GoogleLocationManagerService) actionDispatcher.getService()).requestLocationUpdatesWithRequest(new LocationReceiver(3, null, null, this.pendingIntent, null, null), this.locationRequest, new StatusCallbackAdapter(null, resultSource));
            return;
        }
        GoogleLocationManagerService googleLocationManagerService = (GoogleLocationManagerService) actionDispatcher.getService();
        LocationRequest.a_2 builder = new LocationRequest.a_2(this.locationRequest);
        builder.c(null);
        // The first argument is 1 here, while PendingIntentRemoval's fallback passes 2. The last
        // argument is built from the text "PendingIntent@" and the intent's hashCode.
        googleLocationManagerService.requestLocationUpdates(new LocationRequestUpdate(1, InternalLocationRequest.from(builder.a()), null, null, this.pendingIntent, new FusedCallbackAdapter(null, resultSource), c.e_2.a("PendingIntent@", this.pendingIntent.hashCode())));
    }

    public PendingIntentLocationRequest(LocationRequest locationRequest, PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
        this.locationRequest = locationRequest;
    }
}
