// Stand-in for the app's XMPP chat server, which can't be had: a small XMPP server on loopback (plain JVM,
// no Android classes). It does SASL PLAIN login against the accounts it is given, resource bind and session,
// routes chat messages between users and keeps them for users who are offline (delivered when they send their
// first presence), answers every message from a client with the ack the app waits for (a chat message with the
// same id and req-ack='req-ack'), speaks the app's stream-management subset (enable/enabled, resume/resumed or
// failed, <r h='sent'/>, <a h='handled'/>; unacknowledged messages are delivered again after a dropped
// connection), and plays the "groupmaster" account that fans group messages out to the members named in
// their groupinfo attribute (name[g]member[a,b], memberadd[c], memberdel[d]) and answers a member's
// "getgroupinfo" (subject 17) with the groups it keeps that hold the member. Every message it delivers
// carries a first extension <x><getTime>millis</getTime></x>: the time the server received it.
package com.Valbetor.stubs;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.util.XmlNode;

public class XmppServer {
    private static final String SM = "urn:xmpp:sm:3";

    /** The account that fans group messages out (the app's pref "groupmaster", default "groupmaster"). */
    public volatile String groupMaster = "groupmaster";

    private final int port;
    private ServerSocket listener;
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private volatile Function<String, String> accountLookup;
    private final List<Session> sessions = new ArrayList<>();
    private final Map<String, List<XmlNode>> offline = new HashMap<>();
    private final Map<String, Set<String>> groups = new HashMap<>();
    private final Map<String, String> groupSenders = new LinkedHashMap<String, String>() {
        protected boolean removeEldestEntry(Map.Entry<String, String> e) { return size() > 10000; }
    };
    private final Map<String, Object[]> smSessions = new HashMap<>(); // id -> {user, handled count}

    /** @param port the loopback port to listen on (the app's is 443, or XMPPPORT of its config); 0 picks a free one */
    public XmppServer(int port) { this.port = port; }

    public static void main(String[] args) throws IOException {
        XmppServer s = new XmppServer(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        for (int i = 1; i < args.length; i++) {
            String[] up = args[i].split(":", 2);
            s.addAccount(up[0], up.length > 1 ? up[1] : "");
        }
        s.start();
        System.out.println("XMPP server on 127.0.0.1:" + s.getPort());
    }

    public void addAccount(String user, String password) { accounts.put(user, password); }

    /** Optional: asked for the password of a user with no account here (e.g. the HTTP back-end's accounts). */
    public void setAccountLookup(Function<String, String> passwordOfUser) { accountLookup = passwordOfUser; }

    public synchronized XmppServer start() throws IOException {
        if (listener != null) return this;
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        ServerSocket ss = listener;
        daemon(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    daemon(() -> new Session(s).run(), "xmpp-session").start();
                } catch (IOException e) {
                    if (!ss.isClosed()) e.printStackTrace();
                }
            }
        }, "xmpp-accept").start();
        return this;
    }

    public int getPort() { return listener != null ? listener.getLocalPort() : port; }

    public void stop() {
        try { if (listener != null) listener.close(); } catch (IOException ignored) { }
        List<Session> all;
        synchronized (this) { all = new ArrayList<>(sessions); listener = null; }
        for (Session s : all) s.close();
    }

    /**
     * A message delivered to user `to` as from user `from`, as a client would send it: another phone's (a
     * picture, say), or the server's own notices (the call server's missed-call notice). Subject may be null;
     * attrs are the app's message attributes (name, value, ...).
     */
    public void send(String from, String to, String subject, String body, String... attrs) {
        XmlNode m = new XmlNode("message"), b = new XmlNode("body");
        m.attrs.put("id", UUID.randomUUID().toString());
        m.attrs.put("type", "chat");
        m.attrs.put("from", from + "@127.0.0.1");
        for (int i = 0; i + 1 < attrs.length; i += 2) m.attrs.put(attrs[i], attrs[i + 1]);
        stamp(m);
        if (subject != null) {
            XmlNode sub = new XmlNode("subject");
            sub.text.append(subject);
            m.kids.add(sub);
        }
        b.text.append(body);
        m.kids.add(b);
        deliver(to, m);
    }

    /** True while the user has a session that sent its available presence. */
    public synchronized boolean isOnline(String user) {
        for (Session s : sessions) if (s.available && user.equals(s.user)) return true;
        return false;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private String password(String user) {
        String p = accounts.get(user);
        Function<String, String> f = accountLookup;
        return p != null || f == null ? p : f.apply(user);
    }

    private static String local(String jid) {
        if (jid == null) return null;
        int at = jid.indexOf('@'), slash = jid.indexOf('/');
        String bare = slash < 0 ? jid : jid.substring(0, slash);
        return at < 0 || at > bare.length() ? null : bare.substring(0, at);
    }

    /** Sends a message to every available session of the user, or keeps it until the user's next login. */
    private synchronized void deliver(String user, XmlNode msg) {
        boolean sent = false;
        for (Session s : sessions) {
            if (!s.available || !user.equals(s.user)) continue;
            XmlNode copy = copy(msg);
            copy.attrs.put("to", s.jid);
            s.sendStanza(copy, true);
            sent = true;
        }
        if (sent) return;
        if (password(user) != null) offline.computeIfAbsent(user, k -> new ArrayList<>()).add(msg);
        else System.err.println("xmpp: no account " + user + ", message " + msg.attr("id") + " dropped");
    }

    private void routeMessage(Session from, XmlNode m) {
        String id = m.attr("id");
        if (id != null) {
            XmlNode ack = new XmlNode("message");
            ack.attrs.put("id", id);
            ack.attrs.put("type", "chat");
            ack.attrs.put("from", from.domain);
            ack.attrs.put("to", from.jid);
            ack.attrs.put("req-ack", "req-ack");
            from.sendStanza(ack, false);
        }
        String to = local(m.attr("to"));
        if (to == null || m.attr("req-ack") != null) return;
        m.attrs.put("from", from.jid);
        stamp(m);
        if (to.equals(groupMaster)) fanOut(from, m); else deliver(to, m);
    }

    /** Makes the message's first extension the time the server received it, in place of any it carried. */
    private static void stamp(XmlNode m) {
        m.kids.removeIf(k -> k.child("getTime") != null);
        XmlNode time = new XmlNode("x"), t = new XmlNode("getTime");
        time.attrs.put("xmlns", "urn:xmpp:valbetor:time");
        t.text.append(System.currentTimeMillis());
        time.kids.add(t);
        m.kids.add(0, time);
    }

    /** groupmaster: keeps each group's members from the groupinfo attribute and copies the message to them. */
    private void fanOut(Session from, XmlNode m) {
        String group = m.attr("groupname"), info = m.attr("groupinfo") == null ? "" : m.attr("groupinfo");
        if ("17".equals(m.attr("subject"))) { groupList(from); return; }
        if (group == null || group.isEmpty()) return;
        String sender = m.attr("groupmsgfrom");
        if (sender == null || sender.isEmpty()) m.attrs.put("groupmsgfrom", sender = from.user);
        m.attrs.put("from", groupMaster + "@" + from.domain);
        List<String> to;
        synchronized (this) {
            if ("12".equals(m.attr("subject"))) { // a member's receipt goes back to the message's sender only
                String original = groupSenders.get(m.attr("id"));
                if (original != null) deliver(original, m);
                return;
            }
            Set<String> members = groups.computeIfAbsent(group, k -> new LinkedHashSet<>());
            members.addAll(list(info, "member"));
            members.addAll(list(info, "memberadd"));
            members.add(from.user);
            if (m.attr("id") != null) groupSenders.put(m.attr("id"), from.user);
            to = new ArrayList<>(members);
            members.removeAll(list(info, "memberdel"));
            if (members.isEmpty()) groups.remove(group);
        }
        for (String member : to) if (!member.equals(sender) && !member.equals(from.user)) deliver(member, m);
    }

    /**
     * Subject 17 "getgroupinfo": the groups the user is a member of, in one message with a &lt;subject&gt;
     * 17 (and no subject attribute): getgroupinfo&lt;GroupList&gt;&lt;GroupName&gt;g&lt;/GroupName&gt;&lt;GroupPictureUrl&gt;&lt;/GroupPictureUrl&gt;
     * &lt;Group member="n"/&gt;...&lt;/GroupList&gt;... (no group has a picture here).
     */
    private void groupList(Session from) {
        StringBuilder body = new StringBuilder("getgroupinfo");
        synchronized (this) {
            groups.forEach((g, members) -> {
                if (!members.contains(from.user)) return;
                body.append("<GroupList><GroupName>").append(g).append("</GroupName><GroupPictureUrl></GroupPictureUrl>");
                for (String n : members) body.append("<Group member=\"").append(n).append("\"/>");
                body.append("</GroupList>");
            });
        }
        XmlNode reply = new XmlNode("message"), subject = new XmlNode("subject"), text = new XmlNode("body");
        reply.attrs.put("id", UUID.randomUUID().toString());
        reply.attrs.put("type", "chat");
        reply.attrs.put("from", groupMaster + "@" + from.domain);
        subject.text.append("17");
        text.text.append(body);
        reply.kids.add(subject);
        reply.kids.add(text);
        deliver(from.user, reply);
    }

    private static List<String> list(String info, String key) {
        List<String> out = new ArrayList<>();
        Matcher mt = Pattern.compile(key + "\\[([^\\]]*)\\]").matcher(info);
        while (mt.find()) for (String s : mt.group(1).split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    /** One client connection. */
    private final class Session {
        final Socket socket;
        OutputStream out;
        String domain = "localhost", user, jid;
        volatile boolean available;
        boolean authed, cleanClose, smOn;
        String smId;
        int sent, offset, handled, echoSeq;
        final ArrayDeque<Object[]> unacked = new ArrayDeque<>(); // {seq, message} routed messages not yet acked

        Session(Socket socket) { this.socket = socket; }

        void run() {
            try {
                out = socket.getOutputStream();
                XmlNode.Parser p = new XmlNode.Parser(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
                for (XmlNode n; (n = p.next()) != null; ) handle(n);
                cleanClose = true;
            } catch (IOException | RuntimeException e) {
                if (!(e instanceof EOFException) && !socket.isClosed()) System.err.println("xmpp session " + user + ": " + e);
            } finally {
                close();
            }
        }

        void handle(XmlNode n) {
            switch (n.name) {
                case "stream:stream":
                    if (n.attr("to") != null) domain = n.attr("to");
                    send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                            + " id='" + UUID.randomUUID() + "' from='" + XmlNode.esc(domain) + "' version='1.0'><stream:features>"
                            + (authed ? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/><sm xmlns='" + SM + "'/>"
                                      : "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>")
                            + "</stream:features>");
                    break;
                case "auth":
                    String[] parts = new String(Base64.getDecoder().decode(n.text.toString().trim()), StandardCharsets.UTF_8).split("\0", -1);
                    String u = parts.length == 3 ? parts[1] : null, pw = u == null ? null : password(u);
                    if (pw != null && pw.equals(parts[2]) && "PLAIN".equals(n.attr("mechanism"))) {
                        authed = true;
                        user = u;
                        send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                    } else {
                        send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                    }
                    break;
                case "iq": iq(n); break;
                case "presence":
                    if (jid == null) break;
                    if (smOn) handled++;
                    if ("unavailable".equals(n.attr("type"))) { available = false; cleanClose = true; break; }
                    if (available || n.attr("type") != null) break;
                    XmlNode echo = new XmlNode("presence");
                    echo.attrs.put("from", jid);
                    echo.attrs.put("to", jid);
                    sendStanza(echo, false);
                    echoSeq = sent;
                    synchronized (XmppServer.this) {
                        available = true;
                        List<XmlNode> kept = offline.remove(user);
                        if (kept != null) for (XmlNode m : kept) deliver(user, m);
                    }
                    break;
                case "message":
                    if (jid == null) break;
                    if (smOn) handled++;
                    routeMessage(this, n);
                    break;
                case "enable": enableSm(UUID.randomUUID().toString().replace("-", ""), null); break;
                case "resume":
                    Object[] old;
                    synchronized (XmppServer.this) { old = smSessions.get(n.attr("previd")); }
                    if (old == null || !old[0].equals(user)) {
                        send("<failed xmlns='" + SM + "'><item-not-found xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></failed>");
                    } else {
                        // The client counts on from its old total; its total already includes our presence echo.
                        enableSm(n.attr("previd"), parse(n.attr("h")));
                        send("<resumed xmlns='" + SM + "' previd='" + XmlNode.esc(smId) + "' h='" + old[1] + "'/>");
                        handled = (Integer) old[1];
                    }
                    break;
                case "a": ack(parse(n.attr("h"))); break;
                case "r": send("<a xmlns='" + SM + "' h='" + handled + "'/>"); break;
                default: break;
            }
        }

        void iq(XmlNode n) {
            String id = n.attr("id") == null ? "" : n.attr("id"), type = n.attr("type");
            XmlNode bind = n.child("bind");
            if (authed && bind != null && jid == null) {
                XmlNode res = bind.child("resource");
                String r = res != null && res.text.length() > 0 ? res.text.toString() : "res" + UUID.randomUUID().toString().substring(0, 6);
                jid = user + "@" + domain + "/" + r;
                List<Session> replaced = new ArrayList<>();
                synchronized (XmppServer.this) {
                    for (Session s : sessions) if (jid.equals(s.jid)) replaced.add(s);
                    sessions.add(this);
                }
                for (Session s : replaced) s.close(); // same full JID logged in again: the old session goes
                send("<iq type='result' id='" + XmlNode.esc(id) + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + XmlNode.esc(jid) + "</jid></bind></iq>");
            } else if (authed && n.child("session") != null) {
                send("<iq type='result' id='" + XmlNode.esc(id) + "'/>");
            } else if ("get".equals(type) || "set".equals(type)) {
                send("<iq type='error' id='" + XmlNode.esc(id) + "'><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            }
        }

        /**
         * Starts counting. From then on the client's count h stands for our own count h + offset: on enable the
         * client starts again from 0 at our &lt;enabled/&gt;; on resume it goes on from the h it gave, which already
         * includes our presence echo.
         */
        void enableSm(String id, Integer resumeH) {
            synchronized (XmppServer.this) {
                smSessions.values().removeIf(v -> v[0].equals(user));
                smSessions.put(id, new Object[] {user, 0});
            }
            synchronized (this) {
                smOn = true;
                smId = id;
                handled = 0;
                offset = resumeH == null ? sent : echoSeq - resumeH;
                if (resumeH == null) send("<enabled xmlns='" + SM + "' id='" + XmlNode.esc(id) + "' resume='true' max='120'/>");
            }
        }

        synchronized void ack(int h) {
            while (!unacked.isEmpty() && (Integer) unacked.peek()[0] <= h + offset) unacked.poll();
        }

        /** Writes a message or presence; routed messages are kept until the client acknowledges them. */
        synchronized void sendStanza(XmlNode n, boolean keep) {
            sent++;
            if (keep) unacked.add(new Object[] {sent, n});
            send(n.xml());
            if (keep && smOn) send("<r xmlns='" + SM + "' h='" + (sent - offset) + "'/>");
        }

        synchronized void send(String xml) {
            try {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                try { socket.close(); } catch (IOException ignored) { }
            }
        }

        void close() {
            List<XmlNode> again = new ArrayList<>();
            synchronized (XmppServer.this) {
                sessions.remove(this);
                synchronized (this) {
                    available = false;
                    if (smOn) smSessions.computeIfPresent(smId, (k, v) -> new Object[] {user, handled});
                    // Delivered but never acknowledged: keep them for the next login (the app drops duplicate ids).
                    if (smOn || !cleanClose) for (Object[] u : unacked) again.add((XmlNode) u[1]);
                    unacked.clear();
                }
                for (XmlNode m : again) deliver(user, m);
            }
            try { socket.close(); } catch (IOException ignored) { }
        }
    }

    private static int parse(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    /** A deep copy: each delivery gets its own element, as it is changed on the way (time stamp, ids). */
    private static XmlNode copy(XmlNode n) {
        XmlNode c = new XmlNode(n.name);
        c.attrs.putAll(n.attrs);
        c.text.append(n.text);
        for (XmlNode k : n.kids) c.kids.add(copy(k));
        return c;
    }
}
