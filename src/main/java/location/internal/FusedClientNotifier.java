/*
 * Listener-holder notifier created by FusedLocationConnectedCallback: a() calls onNotified on the
 * owner's registration, and b() does nothing.
 */
package location.internal;

public final class FusedClientNotifier implements j4.i_2.b_2 {
    public final FusedLocationConnectedCallback owner;

    @Override // j4.i_2.b_2
    public final void a(Object obj) {
        // Requires a z4.f_2 listener; any other type throws ClassCastException before onNotified
        // runs.
        z4.f_2 callback = (z4.f_2) obj;
        this.owner.locationClient.onNotified();
    }

    public FusedClientNotifier(FusedLocationConnectedCallback fusedLocationConnectedCallback) {
        this.owner = fusedLocationConnectedCallback;
    }

    @Override // j4.i_2.b_2
    public final void b() {
    }
}
