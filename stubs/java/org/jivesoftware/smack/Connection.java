// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jivesoftware.smack.filter.PacketFilter;

/** Base of {@link XMPPConnection}: the debug switch and the receive listeners (public, as the app clears them). */
public abstract class Connection {
    public static boolean DEBUG_ENABLED = false;
    public final Map<PacketListener, PacketFilter> recvListeners = new ConcurrentHashMap<>();
}
