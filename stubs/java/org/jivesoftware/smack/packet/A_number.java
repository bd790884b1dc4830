// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack.packet;

/** Stream-management ack sent by the client: &lt;a h='N'/&gt;, N = stanzas (messages and presences) handled. */
public class A_number extends Packet {
    private final String h;

    public A_number(String h) { this.h = h; }

    public String toXML() {
        StringBuilder b = new StringBuilder("<a");
        attr(b, "xmlns", SM_NS);
        attr(b, "h", h);
        return b.append("/>").toString();
    }
}
