// Stand-in for the modified Smack library (org.jivesoftware.smack) the app was built with, which can't be had:
// only the classes and members the app calls, written from the callers.
package org.jivesoftware.smack.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One XML element read from the XMPP stream (name with its prefix, attributes, text, children), and a small
 * streaming reader that needs no parser library, so the same code runs on Android and on a plain JVM.
 */
public final class XmlNode {
    public final String name;
    public final Map<String, String> attrs = new LinkedHashMap<>();
    public final List<XmlNode> kids = new ArrayList<>();
    public final StringBuilder text = new StringBuilder();

    public XmlNode(String name) { this.name = name; }

    public String attr(String key) { return attrs.get(key); }

    public XmlNode child(String childName) {
        for (XmlNode k : kids) if (k.name.equals(childName)) return k;
        return null;
    }

    public String xml() {
        StringBuilder b = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> a : attrs.entrySet()) b.append(' ').append(a.getKey()).append("='").append(esc(a.getValue())).append('\'');
        if (text.length() == 0 && kids.isEmpty()) return b.append("/>").toString();
        b.append('>').append(esc(text.toString()));
        for (XmlNode k : kids) b.append(k.xml());
        return b.append("</").append(name).append('>').toString();
    }

    public static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    static String unesc(String s) {
        if (s.indexOf('&') < 0) return s;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi < 0) { b.append(c); continue; }
            String e = s.substring(i + 1, semi);
            if (e.equals("lt")) b.append('<');
            else if (e.equals("gt")) b.append('>');
            else if (e.equals("amp")) b.append('&');
            else if (e.equals("quot")) b.append('"');
            else if (e.equals("apos")) b.append('\'');
            else if (e.startsWith("#x")) b.appendCodePoint(Integer.parseInt(e.substring(2), 16));
            else if (e.startsWith("#")) b.appendCodePoint(Integer.parseInt(e.substring(1)));
            else b.append('&').append(e).append(';');
            i = semi;
        }
        return b.toString();
    }

    /** Reads top-level elements one at a time: the stream header comes back without children. */
    public static final class Parser {
        private final Reader in;
        private int back = -1;

        public Parser(Reader in) { this.in = in; }

        /** The next element under the stream root, the root's open tag itself, or null at the stream's end. */
        public XmlNode next() throws IOException {
            while (true) {
                if (read() != '<') continue;
                int c = read();
                if (c == '?') { until("?>"); continue; }
                if (c == '!') { until("-->"); continue; }
                if (c == '/') { until(">"); return null; }
                back = c;
                return element();
            }
        }

        private int read() throws IOException {
            int c = back;
            if (c >= 0) { back = -1; return c; }
            c = in.read();
            if (c < 0) throw new EOFException("XML stream ended");
            return c;
        }

        private String until(String end) throws IOException {
            StringBuilder b = new StringBuilder();
            while (b.length() < end.length() || b.lastIndexOf(end) != b.length() - end.length()) b.append((char) read());
            return b.substring(0, b.length() - end.length());
        }

        /** Reads an element whose '<' is consumed. */
        private XmlNode element() throws IOException {
            StringBuilder nm = new StringBuilder();
            int c = read();
            while (c > ' ' && c != '>' && c != '/') { nm.append((char) c); c = read(); }
            XmlNode n = new XmlNode(nm.toString());
            while (true) {
                while (c <= ' ') c = read();
                if (c == '/') { read(); return n; }
                if (c == '>') break;
                StringBuilder key = new StringBuilder();
                while (c != '=') { if (c > ' ') key.append((char) c); c = read(); }
                int q = read();
                while (q <= ' ') q = read();
                StringBuilder val = new StringBuilder();
                for (c = read(); c != q; c = read()) val.append((char) c);
                n.attrs.put(key.toString(), unesc(val.toString()));
                c = read();
            }
            if (n.name.equals("stream:stream")) return n;
            StringBuilder raw = new StringBuilder();
            while (true) {
                c = read();
                if (c != '<') { raw.append((char) c); continue; }
                n.text.append(unesc(raw.toString()));
                raw.setLength(0);
                c = read();
                if (c == '/') { until(">"); return n; }
                if (c == '?') { until("?>"); continue; }
                if (c == '!') {
                    if (read() == '[') n.text.append(until("]]>").substring(6)); else until("-->");
                    continue;
                }
                back = c;
                n.kids.add(element());
            }
        }
    }
}
