// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack.packet;

/** Stream management: the client's &lt;enable resume max/&gt;, and, when received, the server's &lt;enabled id/&gt;. */
public class enable_packet extends Packet {
    private boolean resume;
    private int max;
    String enableId;

    public enable_packet() { }

    public void SetResumed(boolean resume) { this.resume = resume; }
    public void SetMax(int max) { this.max = max; }
    public String GetEnableId() { return enableId; }

    public String toXML() {
        StringBuilder b = new StringBuilder(enableId == null ? "<enable" : "<enabled");
        attr(b, "xmlns", SM_NS);
        attr(b, "id", enableId);
        attr(b, "resume", resume ? "true" : null);
        attr(b, "max", max > 0 ? String.valueOf(max) : null);
        return b.append("/>").toString();
    }
}
