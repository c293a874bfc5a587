package netutil;

/**
 * Told the addresses a host name resolves to, or that it does not resolve.
 */
public interface IpHostCallback {
    void onIpHostDetected(String ipv4, String ipv6, String host);

    void onIpHostError();
}
