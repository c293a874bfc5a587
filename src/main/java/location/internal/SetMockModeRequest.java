/*
 * Turns mock mode on or off through the dispatcher, using the callback variant when feature
 * z4.o_2.c is reported.
 */
package location.internal;

import i4.a_2.e_2;
import i4.a_2.f_2;
import j4.o_2;

public final class SetMockModeRequest implements o_2 {
    public final boolean mockEnabled;

    @Override // j4.o_2
    public final void g(e_2 client, Object callback) {
        ActionDispatcher actionDispatcher = (ActionDispatcher) client;
        f5.k_2 resultSource = (f5.k_2) callback;
        f_2 clientKey = AppState.CLIENT_KEY;
        actionDispatcher.getClass();
        if (actionDispatcher.hasFeature(z4.o_2.c)) {
            ((GoogleLocationManagerService) actionDispatcher.getService()).setMockModeWithCallback(this.mockEnabled, new StatusCallbackAdapter(null, resultSource));
            return;
        }
        ((GoogleLocationManagerService) actionDispatcher.getService()).setMockMode(this.mockEnabled);
        resultSource.a(null);
    }

    public SetMockModeRequest(boolean z) {
        this.mockEnabled = z;
    }
}
