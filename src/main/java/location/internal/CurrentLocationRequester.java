/*
 * Runs a single current-location request on an ActionDispatcher. When the dispatcher reports
 * feature z4.o_2.a, the request goes straight to the service's getCurrentLocation. Otherwise an
 * update request with the same settings is registered, with a listener built around resultSource.
 * The same two fields also back getCacheFile, which reads them as a String name and a
 * DependencyChecker.
 */
package location.internal;

import com.google.android.gms.location.LocationRequest;
import i4.a_2.e_2;
import i4.a_2.f_2;
import j4.i_2;
import j4.j_2;
import j4.o_2;
import z4.a_2;

import java.io.File;

public final class CurrentLocationRequester implements o_2 {
    /**
     * Holds a z4.a_2 request for g but a String file name for getCacheFile, so each instance suits
     * only one of the two, and the other method's cast throws ClassCastException.
     */
    public final Object target;
    public final Object directoryProvider;

    @Override // j4.o_2
    public final void g(e_2 client, Object callback) {
        a_2 request = (a_2) this.target;
        h1.c_2.b(this.directoryProvider);
        ActionDispatcher actionDispatcher = (ActionDispatcher) client;
        f5.k_2 resultSource = (f5.k_2) callback;
        f_2 clientKey = AppState.CLIENT_KEY;
        actionDispatcher.getClass();
        if (actionDispatcher.hasFeature(z4.o_2.a)) {
            ((GoogleLocationManagerService) actionDispatcher.getService()).getCurrentLocation(request, new PasswordFieldController(resultSource));
            return;
        }
        // Older services: emulate a single current-location request with location updates
        i_2 taskAdapter = j_2.b(new CurrentLocationListener(actionDispatcher, resultSource), "GetCurrentLocation", DirectExecutor.INSTANCE);
        taskAdapter.c.getClass();
        androidx.appcompat.widget.j_2 listener = new androidx.appcompat.widget.j_2(taskAdapter, resultSource);
        f5.k_2 updatesSource = new f5.k_2();
        LocationRequest.a_2 builder = new LocationRequest.a_2(request.n_2);
        builder.c = 0L;
        long duration = request.o;
        // Duration must be above 0. maxUpdateAge passes only when it is -1 or at least 0, so -1
        // and 0 pass and -2 fails.
        k4.n.a("durationMillis must be greater than 0", duration > 0);
        builder.e = duration;
        builder.b(request.m);
        long maxUpdateAge = request.c_4;
        boolean z2 = true;
        if (maxUpdateAge != -1 && maxUpdateAge < 0) {
            z2 = false;
        }
        k4.n.a("maxUpdateAgeMillis must be greater than or equal to 0, or IMPLICIT_MAX_UPDATE_AGE", z2);
        builder.i = maxUpdateAge;
        builder.m = request.p;
        builder.d(request.q);
        builder.h = true;
        builder.c(request.r);
        builder.n_2 = request.s;
        // resultSource reaches both the listener, through taskAdapter, and the handler r4.f_2
        // attached to the registration's own task updatesSource.
        actionDispatcher.requestLocationUpdates(listener, builder.a(), updatesSource);
        updatesSource.a.b(new r4.f_2(resultSource));
    }

    public CurrentLocationRequester(Object target, Object directoryProvider) {
        this.target = target;
        this.directoryProvider = directoryProvider;
    }

    public final File getCacheFile() {
        return new File(((DependencyChecker) this.directoryProvider).getCrashlyticsDirectory(), (String) this.target);
    }
}
