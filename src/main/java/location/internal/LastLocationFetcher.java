/*
 * Gets the last location synchronously. It attaches an h1.k_2 that holds an AtomicReference and a
 * one-count latch to the result task, waits up to 30 seconds and returns the reference's value. It
 * returns null when starting the request fails or the wait runs out.
 */
package location.internal;

import android.location.Location;

import i4.e_2;
import z4.b_2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class LastLocationFetcher implements b_2 {
    public final Location a(e_2 googleApiClient) {
        k4.n.a("GoogleApiClient parameter is required.", googleApiClient != null);
        ActionDispatcher actionDispatcher = (ActionDispatcher) googleApiClient.g(AppState.CLIENT_KEY);
        AtomicReference atomicReference = new AtomicReference();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        f5.k_2 resultSource = new f5.k_2();
        try {
            // Any exception from starting the request is swallowed, and null is returned before
            // any waiting.
            actionDispatcher.getLastLocation(new z4.e_2(Long.MAX_VALUE, 0, false, null, null), resultSource);
        } catch (Exception e) {
            return null;
        }
        resultSource.a.b(new h1.k_2(atomicReference, countDownLatch));
        // Wait up to 30 seconds without giving up on interrupts; the interrupt flag is restored afterwards
        boolean interrupted = false;
        try {
            TimeUnit unit = TimeUnit.SECONDS;
            long remainingNanos = unit.toNanos(30L);
            long deadline = System.nanoTime() + remainingNanos;
            while (true) {
                try {
                    // A true result means the latch reached zero, and the reference is returned
                    // even if it still holds null; false means the time ran out.
                    if (countDownLatch.await(remainingNanos, TimeUnit.NANOSECONDS)) {
                        return (Location) atomicReference.get();
                    }
                    return null;
                } catch (InterruptedException e) {
                    interrupted = true;
                    // The remaining time is measured against a fixed deadline, so interrupts never
                    // extend the wait: after an interrupt 12 s in, the next await gets about 18 s.
                    remainingNanos = deadline - System.nanoTime();
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
