// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack.packet;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.util.XmlNode;

/** A stanza or stream element sent or received. */
public abstract class Packet {
    static final String SM_NS = "urn:xmpp:sm:3";
    private static final String PREFIX = UUID.randomUUID().toString().substring(0, 5);
    private static final AtomicLong COUNTER = new AtomicLong();

    private String id, to, from;
    final List<PacketExtension> extensions = new CopyOnWriteArrayList<>();

    /** The id; one is made up the first time it is asked for if none was set. */
    public synchronized String getPacketID() {
        if (id == null) id = PREFIX + "-" + COUNTER.incrementAndGet();
        return id;
    }
    public synchronized void setPacketID(String id) { this.id = id; }
    public void setTo(String to) { this.to = to; }
    String getTo() { return to; }
    public String getFrom() { return from; }
    public Collection<PacketExtension> getExtensions() { return extensions; }
    public abstract String toXML();

    public static String getDefaultLanguage() { return Locale.getDefault().getLanguage(); }

    static void attr(StringBuilder b, String key, String value) {
        if (value != null) b.append(' ').append(key).append("='").append(XmlNode.esc(value)).append('\'');
    }

    /** Turns a received element into a packet; null for elements no listener of the app can take (iq, a, ...). */
    public static Packet fromXml(XmlNode n) {
        Packet p;
        switch (n.name) {
            case "message": p = Message.read(n); break;
            case "presence": p = new Presence("unavailable".equals(n.attr("type")) ? Presence.Type.unavailable : Presence.Type.available); break;
            case "r": r_number r = new r_number(); r.number = n.attr("h"); p = r; break;
            case "enabled":
                enable_packet e = new enable_packet();
                e.enableId = n.attr("id") == null ? "" : n.attr("id");
                e.SetResumed("true".equals(n.attr("resume")) || "1".equals(n.attr("resume")));
                if (n.attr("max") != null) e.SetMax(Integer.parseInt(n.attr("max")));
                p = e;
                break;
            case "resumed": resume_packet rp = new resume_packet(n.attr("previd"), n.attr("h")); rp.resumed = true; p = rp; break;
            case "failed": case "failure": p = new SASLMechanism.Failure(n.kids.isEmpty() ? null : n.kids.get(0).name); break;
            default: return null;
        }
        p.id = n.attr("id");
        p.to = n.attr("to");
        p.from = n.attr("from");
        return p;
    }
}
