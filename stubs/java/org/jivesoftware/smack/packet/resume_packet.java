// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack.packet;

/** Stream management: &lt;resume previd h/&gt; sent by the client; a received &lt;resumed/&gt; reads into it too. */
public class resume_packet extends Packet {
    private final String previd, h;
    boolean resumed;

    public resume_packet(String previd, String h) {
        this.previd = previd;
        this.h = h;
    }

    public String toXML() {
        StringBuilder b = new StringBuilder(resumed ? "<resumed" : "<resume");
        attr(b, "xmlns", SM_NS);
        attr(b, "previd", previd);
        attr(b, "h", h);
        return b.append("/>").toString();
    }
}
