/*
 * Supplies TLS sockets to Apache HttpClient as a layered socket factory. One SSLContext is built
 * lazily on first use and shared by both createSocket overloads. connectSocket takes the passed
 * socket or a new one from createSocket, binds it locally when asked, connects with the connection
 * timeout, applies the read timeout and checks the server host name before returning it. All
 * instances compare equal and share one hash code.
 */
package com.drarobex.notes.commons.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class EasySSLSocketFactory implements LayeredSocketFactory {

    /**
     * Null until getSslContext builds it; after that, every socket this instance creates reuses
     * it.
     */
    private SSLContext sslContext = null;

    private static SSLContext createSslContext() throws IOException {

        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key and trust managers make JSSE fall back to the platform's default ones.
            context.init(null, null, new SecureRandom());
            return context;

        } catch (Exception e) {
            // Checked security exceptions become an IOException that keeps only the message, so
            // callers handle a single exception type.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Builds the context on the first call and returns that same context on later calls.
     */
    public SSLContext getSslContext() throws IOException {
        if (sslContext == null)
            sslContext = createSslContext();
        return sslContext;
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A socket passed in must be an SSLSocket or the cast throws ClassCastException; otherwise
        // a fresh, unconnected socket comes from createSocket.
        SSLSocket sslSocket = (SSLSocket) ((sock != null) ? sock : createSocket());

        // Binding happens only for a non-null local address or a positive port: a null address
        // with port -1 skips it, while an address with port -1 binds to that address on any free
        // port.
        if ((localAddress != null) || (localPort > 0)) {
            // we need to bind explicitly
            if (localPort < 0)
                localPort = 0; // indicates "any"

            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            sslSocket.bind(isa);
        }

        sslSocket.connect(remoteAddress, connTimeout);
        sslSocket.setSoTimeout(soTimeout);
        // The host name is checked against the server certificate; on failure the socket is
        // closed, ignoring errors from the close, and the original exception is rethrown to the
        // caller.
        try {
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
        } catch (IOException e) {
            try {
                sslSocket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSslContext().getSocketFactory().createSocket();
    }

    @Override
    public boolean equals(Object obj) {
        // Any two instances are equal, matching hashCode below, so wherever factories are compared
        // they count as the same one.
        return ((obj != null) && obj.getClass().equals(EasySSLSocketFactory.class));
    }

    @Override
    public int hashCode() {
        return EasySSLSocketFactory.class.hashCode();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        return getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        // Reports every socket as secure without inspecting it.
        return true;
    }

}
