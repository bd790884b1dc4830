// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack.packet;

/** A child element of a stanza other than its subject and body. */
public interface PacketExtension {
    String toXML();
}
