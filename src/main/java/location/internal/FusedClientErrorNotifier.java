/*
 * Listener-holder notifier created by FusedClientConnection: a() calls onNotified on the owner's
 * registration, and b() does nothing.
 */
package location.internal;

public final class FusedClientErrorNotifier implements j4.i_2.b_2 {
    public final FusedClientConnection owner;

    @Override // j4.i_2.b_2
    public final void a(Object obj) {
        // Requires a z4.g_2 listener; any other type throws ClassCastException before onNotified
        // runs.
        z4.g_2 callback = (z4.g_2) obj;
        this.owner.locationClient.onNotified();
    }

    public FusedClientErrorNotifier(FusedClientConnection fusedClientConnection) {
        this.owner = fusedClientConnection;
    }

    @Override // j4.i_2.b_2
    public final void b() {
    }
}
