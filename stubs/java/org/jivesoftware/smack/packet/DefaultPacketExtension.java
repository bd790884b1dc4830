// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack.packet;

import java.util.LinkedHashMap;
import java.util.Map;
import org.jivesoftware.smack.util.XmlNode;

/** An extension element read as name/value pairs of its child elements (e.g. &lt;getTime&gt;millis&lt;/getTime&gt;). */
public class DefaultPacketExtension implements PacketExtension {
    private final String elementName, namespace;
    private final Map<String, String> values = new LinkedHashMap<>();

    public DefaultPacketExtension(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }
    public synchronized String getValue(String name) { return values.get(name); }
    public synchronized void setValue(String name, String value) { values.put(name, value); }

    public synchronized String toXML() {
        StringBuilder b = new StringBuilder("<").append(elementName);
        Packet.attr(b, "xmlns", namespace);
        b.append('>');
        for (Map.Entry<String, String> v : values.entrySet())
            b.append('<').append(v.getKey()).append('>').append(XmlNode.esc(v.getValue())).append("</").append(v.getKey()).append('>');
        return b.append("</").append(elementName).append('>').toString();
    }
}
