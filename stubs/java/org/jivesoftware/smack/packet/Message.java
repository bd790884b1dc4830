// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack.packet;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.jivesoftware.smack.util.XmlNode;

/**
 * A &lt;message/&gt; stanza. The modified library adds free-form attributes: setAttribute/getAttribute are plain
 * XML attributes on the &lt;message&gt; element (e.g. subject='6' fileurl='...', and the server's req-ack='req-ack').
 */
public class Message extends Packet {
    public enum Type { normal, chat, groupchat, headline, error }

    private Type type = Type.normal;
    private String subject, body, language;
    private final Map<String, Object> attributes = Collections.synchronizedMap(new LinkedHashMap<>());

    private Message() { }

    public Message(String to, Type type) {
        setTo(to);
        this.type = type;
    }

    public Type getType() { return type; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public String getLanguage() { return language; }

    /** There is one body; it is removed whatever the language asked for. */
    public boolean removeBody(String language) {
        boolean had = body != null;
        body = null;
        return had;
    }

    public void setAttribute(String name, Object value) {
        if (value == null) attributes.remove(name); else attributes.put(name, String.valueOf(value));
    }
    public Object getAttribute(String name) { return attributes.get(name); }

    public String toXML() {
        StringBuilder b = new StringBuilder("<message");
        attr(b, "id", getPacketID());
        attr(b, "to", getTo());
        attr(b, "from", getFrom());
        attr(b, "type", type.name());
        attr(b, "xml:lang", language);
        synchronized (attributes) {
            for (Map.Entry<String, Object> a : attributes.entrySet()) attr(b, a.getKey(), (String) a.getValue());
        }
        b.append('>');
        if (subject != null) b.append("<subject>").append(XmlNode.esc(subject)).append("</subject>");
        if (body != null) b.append("<body>").append(XmlNode.esc(body)).append("</body>");
        for (PacketExtension e : extensions) b.append(e.toXML());
        return b.append("</message>").toString();
    }

    static Message read(XmlNode n) {
        Message m = new Message();
        for (Map.Entry<String, String> a : n.attrs.entrySet()) {
            String k = a.getKey();
            if (k.equals("type")) {
                for (Type t : Type.values()) if (t.name().equals(a.getValue())) m.type = t;
            } else if (k.equals("xml:lang")) {
                m.language = a.getValue();
            } else if (!k.equals("id") && !k.equals("to") && !k.equals("from") && !k.startsWith("xmlns")) {
                m.attributes.put(k, a.getValue());
            }
        }
        for (XmlNode k : n.kids) {
            if (k.name.equals("subject")) m.subject = k.text.toString();
            else if (k.name.equals("body")) m.body = k.text.toString();
            else if (!k.name.equals("thread")) {
                DefaultPacketExtension e = new DefaultPacketExtension(k.name, k.attr("xmlns"));
                for (XmlNode v : k.kids) e.setValue(v.name, v.text.toString());
                m.extensions.add(e);
            }
        }
        return m;
    }
}
