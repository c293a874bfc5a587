/*
 * Looks up all addresses of a host, blocking the calling thread, and keeps the first IPv4 and the
 * first IPv6 address in the returned order. Either is null when the host has none of that family.
 */
package settings;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import netutil.IpHostCallback;

/**
 * Resolves a test server's host name and tells the callback its first IPv4 and IPv6 address.
 */
public final class IpResolver {

    public void resolve(String host, IpHostCallback callback) {
        String ipv4 = null;
        String ipv6 = null;
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (ipv4 == null && address instanceof Inet4Address) {
                    ipv4 = address.getHostAddress();
                } else if (ipv6 == null && address instanceof Inet6Address) {
                    ipv6 = address.getHostAddress();
                }
            }
        } catch (UnknownHostException e) {
            // A failed lookup reports only the error and never calls onIpHostDetected.
            callback.onIpHostError();
            return;
        }
        callback.onIpHostDetected(ipv4, ipv6, host);
    }
}
