// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack;

public class XMPPException extends Exception {
    public XMPPException(String message) { super(message); }
    public XMPPException(String message, Throwable cause) { super(message, cause); }
}
