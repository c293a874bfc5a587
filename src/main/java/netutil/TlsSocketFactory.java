/*
 * Wraps the socket factory of a TLS SSLContext created with default settings. Every createSocket
 * overload delegates to it and then passes the socket through enableTls. enableTls replaces the
 * enabled protocols with every supported protocol whose name does not start with "SSL". Cipher
 * suite queries pass through unchanged.
 */
package netutil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A socket factory of the platform's TLS context whose sockets have every TLS version the
 * platform supports enabled, older devices leaving the newer ones off by default.
 */
public final class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Created once in the constructor; every socket and cipher suite list comes from this factory.
     */
    private final SSLSocketFactory delegate;

    public TlsSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Passing nulls makes JSSE use the default key managers, trust managers and random source.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    private Socket enableTls(Socket socket) {
        // Sockets that are not SSLSockets are returned untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> protocols = new ArrayList<String>();
            for (String protocol : ssl.getSupportedProtocols()) {
                // For example, supported {SSLv3, TLSv1, TLSv1.1, TLSv1.2} yields {TLSv1, TLSv1.1,
                // TLSv1.2}, and SSLv2Hello is dropped by the same prefix test.
                if (!protocol.startsWith("SSL")) {
                    protocols.add(protocol);
                }
            }
            // This replaces the socket's enabled list outright rather than adding to the
            // platform's defaults.
            ssl.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This is the layered form: it wraps the existing socket s for host and port, and
        // autoClose decides whether closing the TLS socket also closes s.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
