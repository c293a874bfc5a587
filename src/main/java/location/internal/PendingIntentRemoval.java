/*
 * Sends the stored PendingIntent to the location service. When feature z4.o_2.e is reported it
 * goes through registerGeofence with a receiver that wraps it, and otherwise through a
 * LocationRequestUpdate whose first argument is 2. The class also serves as an f5.b_2 whose h
 * copies the stored object into a new list.
 */
package location.internal;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.Collection;

import f5.b_2;
import i4.a_2.e_2;
import i4.a_2.f_2;
import j4.o_2;

public final class PendingIntentRemoval implements o_2, b_2 {
    /**
     * Read as a PendingIntent by g but as a Collection by h, so each instance supports only one of
     * the two methods.
     */
    public final Object pendingIntent;

    @Override // j4.o_2
    public final void g(e_2 client, Object callback) {
        PendingIntent pendingIntent = (PendingIntent) this.pendingIntent;
        ActionDispatcher actionDispatcher = (ActionDispatcher) client;
        f5.k_2 resultSource = (f5.k_2) callback;
        f_2 clientKey = AppState.CLIENT_KEY;
        actionDispatcher.getClass();
        if (actionDispatcher.hasFeature(z4.o_2.e)) {
            ((GoogleLocationManagerService) actionDispatcher.getService()).registerGeofence(new LocationReceiver(3, null, null, pendingIntent, null, null), new StatusCallbackAdapter(null, resultSource));
        } else {
            ((GoogleLocationManagerService) actionDispatcher.getService()).requestLocationUpdates(new LocationRequestUpdate(2, null, null, null, pendingIntent, new FusedCallbackAdapter(null, resultSource), null));
        }
    }

    @Override // f5.b_2
    public final Object h(f5.j_2 task) {
        ArrayList arrayList = new ArrayList();
        arrayList.addAll((Collection) this.pendingIntent);
        return f5.m_2.d(arrayList);
    }

    public PendingIntentRemoval(Object obj) {
        this.pendingIntent = obj;
    }
}
