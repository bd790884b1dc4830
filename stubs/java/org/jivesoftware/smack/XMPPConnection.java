// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.XmlNode;

/**
 * A plain-socket XMPP client connection: stream open, SASL PLAIN, resource bind, session; then every received
 * stanza is handed, on one listener thread, to the listeners in {@link #recvListeners} whose filter takes it.
 */
public class XMPPConnection extends Connection {
    private static final long TIMEOUT_MS = 15000;
    private static final XmlNode EOF = new XmlNode("eof");

    private final ConnectionConfiguration config;
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final BlockingQueue<XmlNode> handshake = new LinkedBlockingQueue<>();
    private final Object writeLock = new Object();
    private Socket socket;
    private Writer out;
    private ExecutorService dispatcher;
    private volatile boolean connected;
    private volatile String user;

    public XMPPConnection(ConnectionConfiguration config) { this.config = config; }

    public String getHost() { return config.host; }
    /**
     * Always false in this stub, which never negotiates TLS; Smack starts TLS when the server
     * offers it and the security mode allows it.
     */
    public boolean isUsingTLS() { return false; }
    public boolean isConnected() { return connected; }
    /** The full JID once logged in, else null. */
    public String getUser() { return user; }

    public synchronized void connect() throws XMPPException {
        if (connected) return;
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(config.host, config.port), (int) TIMEOUT_MS);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            synchronized (writeLock) {
                socket = s;
                out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
                handshake.clear();
                dispatcher = Executors.newSingleThreadExecutor(r -> daemon(r, "smack-listener"));
                connected = true;
            }
            daemon(() -> readLoop(s, in), "smack-reader").start();
            openStream();
            await("stream:features");
        } catch (IOException | XMPPException e) {
            close(s, null, false);
            try { s.close(); } catch (IOException ignored) { }
            throw e instanceof XMPPException ? (XMPPException) e
                    : new XMPPException("Can't connect to " + config.host + ":" + config.port, e);
        }
    }

    /** SASL PLAIN, then bind and session. Throws IllegalStateException when already logged in. */
    public synchronized void login(String username, String password) throws XMPPException {
        if (!connected) throw new IllegalStateException("Not connected to server.");
        if (user != null) throw new IllegalStateException("Already logged in to server.");
        // This stub always uses SASL PLAIN and never reads the mechanisms the server advertised,
        // whereas Smack chooses among the advertised mechanisms.
        String plain = "\0" + username + "\0" + password;
        write("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
                + Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8)) + "</auth>");
        if (!await("success", "failure").name.equals("success")) throw new XMPPException("SASL authentication failed for " + username);
        openStream();
        XmlNode features = await("stream:features");
        write("<iq type='set' id='bind_1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>Smack</resource></bind></iq>");
        XmlNode bind = awaitIq("bind_1").child("bind");
        XmlNode jid = bind == null ? null : bind.child("jid");
        if (features.child("session") != null) {
            write("<iq type='set' id='sess_1'><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>");
            awaitIq("sess_1");
        }
        user = jid != null ? jid.text.toString() : username + "@" + config.host + "/Smack";
    }

    /**
     * Sending while disconnected silently drops the stanza in this stub, unlike Smack's
     * sendPacket, which throws IllegalStateException when not connected.
     */
    public void sendPacket(Packet packet) { write(packet.toXML()); }

    public void disconnect() { close(socket, null, true); }

    public void addConnectionListener(ConnectionListener l) { if (l != null && !connectionListeners.contains(l)) connectionListeners.add(l); }
    public void removeConnectionListener(ConnectionListener l) { connectionListeners.remove(l); }

    public void addPacketListener(PacketListener l, PacketFilter filter) {
        if (l != null) recvListeners.put(l, filter != null ? filter : p -> true);
    }
    public void removePacketListener(PacketListener l) { if (l != null) recvListeners.remove(l); }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private void openStream() {
        write("<stream:stream to='" + XmlNode.esc(config.host) + "' xmlns='jabber:client' "
                + "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
    }

    private void write(String xml) {
        synchronized (writeLock) {
            if (!connected) return;
            if (DEBUG_ENABLED) System.out.println("XMPP SENT: " + xml);
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                try { socket.close(); } catch (IOException ignored) { } // the reader sees it and reports the error
            }
        }
    }

    private XmlNode await(String... names) throws XMPPException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            for (XmlNode n; (n = handshake.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                if (n == EOF) throw new XMPPException("Connection closed by the server");
                if (Arrays.asList(names).contains(n.name)) return n;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        throw new XMPPException("No answer from the server (waiting for " + Arrays.toString(names) + ")");
    }

    private XmlNode awaitIq(String id) throws XMPPException {
        while (true) {
            XmlNode n = await("iq");
            if (!id.equals(n.attr("id"))) continue;
            if ("error".equals(n.attr("type"))) throw new XMPPException("Server refused " + id + ": " + n.xml());
            return n;
        }
    }

    private void readLoop(Socket s, BufferedReader in) {
        try {
            XmlNode.Parser parser = new XmlNode.Parser(in);
            for (XmlNode n; (n = parser.next()) != null; ) {
                if (DEBUG_ENABLED) System.out.println("XMPP RCVD: " + n.xml());
                if (n.name.equals("stream:error")) throw new IOException("Stream error: " + n.xml());
                if (user == null) { handshake.add(n); continue; }
                Packet p = Packet.fromXml(n);
                if (p != null) dispatcher.execute(() -> deliver(p));
            }
            close(s, new IOException("Stream closed by the server"), true);
        } catch (Exception e) {
            close(s, e, true);
        }
    }

    private void deliver(Packet p) {
        for (Map.Entry<PacketListener, PacketFilter> e : recvListeners.entrySet()) {
            try {
                if (e.getValue().accept(p)) e.getKey().processPacket(p);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }

    /** Closes the given socket's session once; tells the connection listeners if asked. */
    private void close(Socket s, Exception error, boolean notify) {
        synchronized (writeLock) {
            if (s == null || s != socket || !connected) return;
            if (error == null) {
                try { out.write("</stream:stream>"); out.flush(); } catch (IOException ignored) { }
            }
            connected = false;
            user = null;
            try { s.close(); } catch (IOException ignored) { }
            dispatcher.shutdown();
        }
        handshake.add(EOF);
        if (!notify) return;
        // Listeners only hear of the close: this stub never reconnects, so reconnectingIn and the
        // reconnection callbacks are never called, while Smack's reconnection manager retries
        // after an error when reconnection is allowed.
        for (ConnectionListener l : connectionListeners) {
            if (error == null) l.connectionClosed(); else l.connectionClosedOnError(error);
        }
    }
}
