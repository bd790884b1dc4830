// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack;

/** Where to connect. TLS is never offered by the stand-in server, so "enabled" means plain text here. */
public class ConnectionConfiguration {
    public enum SecurityMode { enabled }

    final String host;
    final int port;
    private SecurityMode securityMode = SecurityMode.enabled;
    boolean reconnectionAllowed = true, debuggerEnabled, selfSignedCertificateEnabled;

    public ConnectionConfiguration(String host, int port) { this.host = host; this.port = port; }
    public void setReconnectionAllowed(boolean allowed) { reconnectionAllowed = allowed; }
    public void setSecurityMode(SecurityMode mode) { securityMode = mode; }
    public SecurityMode getSecurityMode() { return securityMode; }
    public void setDebuggerEnabled(boolean enabled) { debuggerEnabled = enabled; }
    public void setSelfSignedCertificateEnabled(boolean enabled) { selfSignedCertificateEnabled = enabled; }
    public String getKeystorePath() { return System.getProperty("javax.net.ssl.keyStore"); }
    public String getKeystoreType() { return System.getProperty("javax.net.ssl.keyStoreType", "jks"); }
}
