// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack.sasl;

import org.jivesoftware.smack.packet.Packet;

/** Only its Failure packet is used: a received &lt;failure/&gt; or stream-management &lt;failed/&gt;. */
public abstract class SASLMechanism {
    public static class Failure extends Packet {
        private final String condition;

        public Failure(String condition) { this.condition = condition; }

        public String toXML() {
            return "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>" + (condition == null ? "" : "<" + condition + "/>") + "</failure>";
        }
    }
}
