// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack.util;

public class StringUtils {
    /** "user@domain/resource" -> "user@domain". */
    public static String parseBareAddress(String jid) {
        if (jid == null) return null;
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }
}
