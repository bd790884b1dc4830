// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/** Accepts packets of one class (or its subclasses). */
public class PacketTypeFilter implements PacketFilter {
    private final Class<? extends Packet> type;
    public PacketTypeFilter(Class<? extends Packet> type) { this.type = type; }
    public boolean accept(Packet packet) { return type.isInstance(packet); }
}
