/*
 * When c runs, hands a FusedClientNotifier to the registration's listener holder, and that
 * notifier then calls onNotified on the same registration.
 */
package location.internal;

import z4.q_2;

public final class FusedLocationConnectedCallback extends q_2 {
    public final CallbackRegistration locationClient;

    @Override // z4.q_2
    public final void c() {
        this.locationClient.getListenerHolder().b(new FusedClientNotifier(this));
    }

    public FusedLocationConnectedCallback(CallbackRegistration fusedLocationProviderClient) {
        this.locationClient = fusedLocationProviderClient;
    }
}
