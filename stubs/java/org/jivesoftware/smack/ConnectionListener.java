// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack;

public interface ConnectionListener {
    void connectionClosed();
    void connectionClosedOnError(Exception e);
    void reconnectingIn(int seconds);
    void reconnectionSuccessful();
    void reconnectionFailed(Exception e);
}
