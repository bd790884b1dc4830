// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack.packet;

/** Stream management: the server's ack request &lt;r h='N'/&gt;, N = stanzas the server has sent on this session. */
public class r_number extends Packet {
    String number;

    public r_number() { }

    public String GetNumber() { return number; }

    public String toXML() {
        StringBuilder b = new StringBuilder("<r");
        attr(b, "xmlns", SM_NS);
        attr(b, "h", number);
        return b.append("/>").toString();
    }
}
