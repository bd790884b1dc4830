// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack.packet;

public class Presence extends Packet {
    public enum Type { available, unavailable }

    private final Type type;

    public Presence(Type type) { this.type = type; }

    public String toXML() {
        StringBuilder b = new StringBuilder("<presence");
        attr(b, "id", getPacketID());
        attr(b, "to", getTo());
        attr(b, "from", getFrom());
        if (type == Type.unavailable) attr(b, "type", "unavailable");
        return b.append("/>").toString();
    }
}
