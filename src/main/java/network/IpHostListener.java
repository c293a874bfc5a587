/*
 * Receives IP lookup results for a measurement, storing the addresses in its result and logging
 * the outcome.
 */
package network;

import netutil.IpHostCallback;

public final class IpHostListener implements IpHostCallback {

    public final SpeedMeasurement owner;

    public IpHostListener(SpeedMeasurement owner) {
        this.owner = owner;
    }

    @Override
    public void onIpHostDetected(final String ipv4, final String ipv6,
                                   final String host) {
        // The host argument is not stored; only the two addresses reach the result.
        owner.result.ipv4 = ipv4;
        owner.result.ipv6 = ipv6;

        owner.reportEvent("IP_HOST_DETECTED", null);
    }

    @Override
    public void onIpHostError() {
        // On error the result keeps its previous addresses.
        owner.reportEvent("IP_HOST_ERROR", null);
    }
}
