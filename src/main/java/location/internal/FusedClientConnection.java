/*
 * When zze runs, hands a FusedClientErrorNotifier to the registration's listener holder, and that
 * notifier then calls onNotified on the same registration.
 */
package location.internal;

import z4.t_2;

public final class FusedClientConnection extends t_2 {
    public final CallbackRegistration locationClient;

    @Override // z4.t_2
    public final void zze() {
        this.locationClient.getListenerHolder().b(new FusedClientErrorNotifier(this));
    }

    public FusedClientConnection(ListenerCallbackRegistration fusedLocationProviderClient) {
        this.locationClient = fusedLocationProviderClient;
    }
}
