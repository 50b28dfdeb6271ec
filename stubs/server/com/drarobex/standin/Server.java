// Stand-in for the app's servers (no real server can be had): one small HTTPS + websocket server on port 443 of the
// loopback address that <build dir>/hosts gives the app's host names (-Djdk.net.hosts.file); its certificate is
// <build dir>/stand-in.jks (both made by tools/Prep.java). It answers the REST paths and the /wss2/ websocket requests
// that the app sends, from the store in Store.java (first data: stubs/server/data.json).
package com.drarobex.standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import javax.net.ssl.*;

public class Server implements AutoCloseable {
    /** Key under which the running server is kept in System properties (shared by all class loaders). */
    static final String KEY = "standin.server";
    private static Server current;

    public final Store store;
    private final List<ServerSocket> listeners = new ArrayList<>();

    /** Starts the server, or gives the running one back with its store reloaded from the data file. */
    public static synchronized Server start() throws Exception {
        if (current != null) {
            current.store.reset();
            return current;
        }
        Object other = System.getProperties().get(KEY);  // one started by another (Robolectric) class loader
        if (other instanceof AutoCloseable) ((AutoCloseable) other).close();
        current = new Server(new Store(dataFile()));
        System.getProperties().put(KEY, current);
        return current;
    }

    static Path dataFile() {
        return Paths.get(System.getProperty("standin.data", "stubs/server/data.json"));
    }

    Server(Store store) throws Exception {
        this.store = store;
        String keystore = System.getProperty("javax.net.ssl.trustStore", "target/stand-in.jks");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(Paths.get(keystore))) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");  // under Robolectric: Conscrypt's (the JDK's TLS then fails on its EC setup)
        ssl.init(kmf.getKeyManagers(), null, null);
        listen(ssl.getServerSocketFactory().createServerSocket(443, 50, address()));
    }

    /** The loopback address that the hosts file (-Djdk.net.hosts.file, made by tools/Prep.java) gives the app's names. */
    static InetAddress address() throws IOException {
        String hosts = System.getProperty("jdk.net.hosts.file");
        String ip = hosts != null && Files.exists(Paths.get(hosts)) ? Files.readString(Paths.get(hosts)).trim().split("\\s+")[0] : "127.0.0.1";
        return InetAddress.getByAddress(InetAddress.getByName(ip).getAddress());
    }

    private void listen(ServerSocket ss) {
        listeners.add(ss);
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    Thread c = new Thread(() -> serve(s), "stand-in connection");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "stand-in " + ss.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    @Override
    public synchronized void close() throws IOException {
        for (ServerSocket ss : listeners) ss.close();
        store.closeSockets();
        synchronized (Server.class) {
            if (current == this) current = null;
        }
        System.getProperties().remove(KEY, this);
    }

    /** One connection: one HTTP request, or a websocket after an upgrade on /wss2/. */
    private void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                int i = h.indexOf(':');
                if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
            }
            String path = line[1];
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                        (headers.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                webSocket(s, in, out);
                return;
            }
            byte[] body = readBody(in, headers);
            int q = path.indexOf('?');
            Store.Reply r;
            try {
                r = store.http(line[0], q < 0 ? path : path.substring(0, q), headers, body, q < 0 ? "" : path.substring(q + 1));
            } catch (RuntimeException e) {  // a request the stand-in can't read
                e.printStackTrace();
                r = new Store.Reply(400, Store.obj("errmsg", String.valueOf(e)));
            }
            out.write(("HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + r.type
                    + "\r\nContent-Length: " + r.body.length + etag(line[0], body) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(r.body);
            out.flush();
        } catch (Exception e) {
            // a client that went away
        }
    }

    /** A stored file's ETag (the hex MD5 of its bytes), as S3 answers a PUT: the AWS SDK checks it against the upload. */
    private static String etag(String method, byte[] body) throws Exception {
        if (!method.equals("PUT")) return "";
        return "\r\nETag: \"" + String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(body))) + "\"";
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) b.write(in.readNBytes(n));
            while (!readLine(in).isEmpty()) { }
            return b.toByteArray();
        }
        return in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new EOFException();
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    /** Websocket frames (RFC 6455): text messages go to the store; ping gets pong; close ends. */
    private void webSocket(Socket s, InputStream in, OutputStream out) throws IOException {
        Store.Peer peer = new Store.Peer() {
            public synchronized void send(String text) {
                try {
                    frame(out, 1, text.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    // closed
                }
            }

            public void close() {
                try {
                    s.close();
                } catch (IOException e) {
                    // closed
                }
            }
        };
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        try {
            while (true) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) return;
                long len = b1 & 0x7f;
                if (len == 126) len = (in.read() << 8) | in.read();
                else if (len == 127) len = new DataInputStream(in).readLong();
                byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
                byte[] data = in.readNBytes((int) len);
                for (int i = 0; mask != null && i < data.length; i++) data[i] ^= mask[i % 4];
                int op = b0 & 0x0f;
                if (op == 8) {
                    synchronized (peer) { frame(out, 8, data); }
                    return;
                } else if (op == 9) {
                    synchronized (peer) { frame(out, 10, data); }
                } else if (op == 0 || op == 1) {
                    message.write(data);
                    if ((b0 & 0x80) != 0) {
                        String text = message.toString(StandardCharsets.UTF_8);
                        message.reset();
                        store.socket(peer, text);
                    }
                }
            }
        } finally {
            store.gone(peer);
        }
    }

    private static void frame(OutputStream out, int op, byte[] data) throws IOException {
        out.write(0x80 | op);
        if (data.length < 126) {
            out.write(data.length);
        } else if (data.length < 65536) {
            out.write(126);
            out.write(data.length >> 8);
            out.write(data.length & 0xff);
        } else {
            out.write(127);
            new DataOutputStream(out).writeLong(data.length);
        }
        out.write(data);
        out.flush();
    }
}
