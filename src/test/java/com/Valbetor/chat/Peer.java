package com.Valbetor.chat;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

/** The other account of a chat test: a plain client of the Smack stand-in, logged in and available. */
class Peer {
	final XMPPConnection conn;
	final LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

	Peer(int port, String user, String password) throws Exception {
		conn = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", port));
		conn.connect();
		conn.addPacketListener(p -> inbox.add((Message) p), new PacketTypeFilter(Message.class));
		conn.login(user, password);
		conn.sendPacket(new Presence(Presence.Type.available));
	}

	/** The next routed message (not a server ack) that matches, within 10 s; null if none came. */
	Message next(Predicate<Message> match) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		for (Message m; (m = inbox.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; )
			if (m.getAttribute("req-ack") == null && match.test(m)) return m;
		return null;
	}

	/** Sends a chat message to user@127.0.0.1 with the given attributes (name, value, ...). */
	Message send(String user, String id, String body, String... attrs) {
		return notice(user, id, null, body, attrs);
	}

	/** The same with a &lt;subject&gt; element (the server's notices). */
	Message notice(String user, String id, String subject, String body, String... attrs) {
		Message m = new Message(user + "@127.0.0.1", Message.Type.chat);
		m.setSubject(subject);
		m.setPacketID(id);
		m.setBody(body);
		for (int i = 0; i + 1 < attrs.length; i += 2) m.setAttribute(attrs[i], attrs[i + 1]);
		conn.sendPacket(m);
		return m;
	}

	void close() { conn.disconnect(); }
}
