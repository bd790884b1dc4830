package com.Valbetor.stubs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device-level SIP/RTP engine (a native library in the real app, not to be had
 * here). It only keeps state, with no network: the SIP users its server knows (given by the host,
 * e.g. from the back end's onAccountCreated), a registration state per account, a call state per
 * dialled number (or incoming caller), and the SRTP mode.
 */
public class SipEngine {
	public static final int REG_OK = 200;
	public static final int REG_FORBIDDEN = 403;
	public static final String CALL_CONFIRMED = "CONFIRMED";
	public static final String CALL_INCOMING = "INCOMING";

	/** Told of a call coming in (SipService sets it). */
	public interface IncomingListener { void onIncomingCall(String remoteContact); }
	public static IncomingListener incomingListener;

	private static final Map<String, String> users = new LinkedHashMap<String, String>();
	private static final Map<String, Integer> registrations = new LinkedHashMap<String, Integer>();
	private static final Map<String, String> calls = new LinkedHashMap<String, String>();
	private static int srtpMode = 0;

	/** A SIP user the server accepts (a new password replaces the old one). */
	public static synchronized void addUser(String user, String password) { users.put(user, password); }

	/** Registers accId at registrar; the server answers 403 unless user and password are one it knows. */
	public static synchronized int register(String accId, String registrar, String user, String password) {
		int code = password != null && password.equals(users.get(user)) ? REG_OK : REG_FORBIDDEN;
		registrations.put(accId, code);
		return code;
	}

	public static synchronized void unregister(String accId) { registrations.remove(accId); }

	/** The last registration answer for accId, or 0 when it is not registered. */
	public static synchronized int getRegistration(String accId) {
		Integer code = registrations.get(accId);
		return code == null ? 0 : code;
	}

	/** Places a call from a registered account; returns false when the account is not registered. */
	public static synchronized boolean makeCall(String accId, String number) {
		if (getRegistration(accId) != REG_OK) return false;
		calls.put(number, CALL_CONFIRMED);
		return true;
	}

	/** The server's part: a call from remoteContact (e.g. "Bob" <sip:1001@host>) comes in and waits. */
	public static void incomingCall(String remoteContact) {
		synchronized (SipEngine.class) { calls.put(remoteContact, CALL_INCOMING); }
		if (incomingListener != null) incomingListener.onIncomingCall(remoteContact);
	}

	/** Answers the call from remoteContact when it is coming in: it becomes confirmed. */
	public static synchronized void answer(String remoteContact) {
		if (CALL_INCOMING.equals(calls.get(remoteContact))) calls.put(remoteContact, CALL_CONFIRMED);
	}

	public static synchronized void hangupAll() { calls.clear(); }

	/** The state of the call to number, or null when there is none. */
	public static synchronized String getCallState(String number) { return calls.get(number); }

	/** The number of the current call, or null. */
	public static synchronized String getCurrentCall() {
		return calls.isEmpty() ? null : calls.keySet().iterator().next();
	}

	public static synchronized void setSrtp(int mode) { srtpMode = mode; }

	public static synchronized int getSrtp() { return srtpMode; }

	/** Closes the stack: every call ends and every account is unregistered. */
	public static synchronized void shutdown() {
		calls.clear();
		registrations.clear();
	}
}
