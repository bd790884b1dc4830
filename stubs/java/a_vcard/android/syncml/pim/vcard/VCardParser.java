// Stand-in for the outside library a_vcard (android.syncml.pim vCard classes), which no registry serves.
package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Reads vCard 2.1 and 3.0 text (CRLF or LF, folded lines, quoted-printable, one or more cards)
 * into a VDataBuilder. The version of each card is taken from its VERSION line.
 */
public class VCardParser {

    /** @return true when at least one card was read. */
    public boolean parse(String text, String charset, VDataBuilder builder) throws VCardException, IOException {
        if (text == null) throw new NullPointerException("vCard text is null");
        Charset cs = Charset.forName(charset == null ? "UTF-8" : charset);
        boolean v30 = false, any = false;
        for (String line : logicalLines(text)) {
            PropertyNode p = property(line, cs, v30);
            if (p == null) continue;
            if (p.propName.equals("BEGIN") && p.propValue.equalsIgnoreCase("VCARD")) {
                builder.startRecord("VCARD");
                v30 = false;
                any = true;
            } else if (p.propName.equals("END") && p.propValue.equalsIgnoreCase("VCARD")) {
                if (!builder.inRecord()) throw new VCardException("END:VCARD without BEGIN:VCARD");
                builder.endRecord();
            } else if (builder.inRecord()) {
                if (p.propName.equals("VERSION")) {
                    String v = p.propValue.trim();
                    if (!v.equals("2.1") && !v.equals("3.0") && !v.equals("4.0"))
                        throw new VCardException("unknown vCard version " + v);
                    v30 = !v.equals("2.1");
                }
                builder.addProperty(p);
            }
        }
        if (!any) throw new VCardException("no BEGIN:VCARD found");
        if (builder.inRecord()) throw new VCardException("missing END:VCARD");
        return true;
    }

    /** Splits into lines, undoes folding (leading space/tab) and quoted-printable soft breaks. */
    private static List<String> logicalLines(String text) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = null;
        for (String raw : text.split("\r\n|\r|\n", -1)) {
            if (cur != null && isQp(cur) && cur.length() > 0 && cur.charAt(cur.length() - 1) == '=') {
                cur.setLength(cur.length() - 1);
                cur.append(raw.trim());
            } else if (cur != null && !raw.isEmpty() && (raw.charAt(0) == ' ' || raw.charAt(0) == '\t')) {
                cur.append(raw.substring(1));
            } else {
                if (cur != null) out.add(cur.toString());
                cur = raw.trim().isEmpty() ? null : new StringBuilder(raw);
            }
        }
        if (cur != null) out.add(cur.toString());
        return out;
    }

    private static boolean isQp(CharSequence line) {
        String s = line.toString();
        int colon = s.indexOf(':');
        return colon > 0 && s.substring(0, colon).toUpperCase(Locale.ROOT).contains("QUOTED-PRINTABLE");
    }

    private static PropertyNode property(String line, Charset cs, boolean v30) throws VCardException {
        int colon = indexOutsideQuotes(line, ':');
        if (colon < 0) {
            if (line.trim().isEmpty()) return null;
            throw new VCardException("malformed line: " + line);
        }
        PropertyNode p = new PropertyNode();
        List<String> head = splitUnquoted(line.substring(0, colon), ';');
        String name = head.get(0).trim();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            for (String g : name.substring(0, dot).split("\\.")) p.propGroupSet.add(g);
            name = name.substring(dot + 1);
        }
        if (name.isEmpty()) throw new VCardException("malformed line: " + line);
        p.propName = name.toUpperCase(Locale.ROOT);
        for (int i = 1; i < head.size(); i++) {
            String prm = head.get(i).trim();
            if (prm.isEmpty()) continue;
            int eq = prm.indexOf('=');
            String key = eq < 0 ? null : prm.substring(0, eq).trim().toUpperCase(Locale.ROOT);
            String val = eq < 0 ? prm : prm.substring(eq + 1).trim();
            if (val.length() > 1 && val.startsWith("\"") && val.endsWith("\"")) val = val.substring(1, val.length() - 1);
            if (key == null) {
                String u = val.toUpperCase(Locale.ROOT);
                if (u.equals("QUOTED-PRINTABLE") || u.equals("BASE64") || u.equals("8BIT") || u.equals("7BIT") || u.equals("B"))
                    p.paramMap.put("ENCODING", u);
                else p.paramMap_TYPE.add(u);
            } else if (key.equals("TYPE")) {
                for (String t : val.split(",")) if (!t.trim().isEmpty()) p.paramMap_TYPE.add(t.trim().toUpperCase(Locale.ROOT));
            } else {
                p.paramMap.put(key, val);
            }
        }
        String value = line.substring(colon + 1);
        String enc = p.paramMap.get("ENCODING");
        if (enc != null && enc.equalsIgnoreCase("QUOTED-PRINTABLE")) {
            Charset vcs = cs;
            String c = p.paramMap.get("CHARSET");
            try { if (c != null) vcs = Charset.forName(c); } catch (Exception ignored) { }
            value = decodeQp(value, vcs);
        }
        boolean binary = enc != null && (enc.equalsIgnoreCase("BASE64") || enc.equalsIgnoreCase("B"));
        for (String part : binary ? Collections.singletonList(value) : splitEscaped(value))
            p.propValue_vector.add(binary ? part : unescape(part, v30));
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < p.propValue_vector.size(); i++) joined.append(i > 0 ? ";" : "").append(p.propValue_vector.get(i));
        p.propValue = joined.toString();
        return p;
    }

    private static int indexOutsideQuotes(String s, char c) {
        boolean q = false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '"') q = !q;
            else if (ch == c && !q) return i;
        }
        return -1;
    }

    private static List<String> splitUnquoted(String s, char sep) {
        List<String> out = new ArrayList<>();
        boolean q = false;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '"') q = !q;
            else if (ch == sep && !q) { out.add(s.substring(start, i)); start = i + 1; }
        }
        out.add(s.substring(start));
        return out;
    }

    /** Splits a value on ';' not preceded by a backslash. */
    private static List<String> splitEscaped(String s) {
        List<String> out = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) { b.append(ch).append(s.charAt(++i)); }
            else if (ch == ';') { out.add(b.toString()); b.setLength(0); }
            else b.append(ch);
        }
        out.add(b.toString());
        return out;
    }

    private static String unescape(String s, boolean v30) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char n = s.charAt(i + 1);
                if (n == ';' || n == '\\' || (v30 && n == ',')) { b.append(n); i++; continue; }
                if (v30 && (n == 'n' || n == 'N')) { b.append('\n'); i++; continue; }
            }
            b.append(ch);
        }
        return b.toString();
    }

    private static String decodeQp(String s, Charset cs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '=' && i + 2 < s.length()) {
                int hi = Character.digit(s.charAt(i + 1), 16), lo = Character.digit(s.charAt(i + 2), 16);
                if (hi >= 0 && lo >= 0) { out.write(hi * 16 + lo); i += 2; continue; }
            }
            byte[] b = String.valueOf(ch).getBytes(cs);
            out.write(b, 0, b.length);
        }
        return new String(out.toByteArray(), cs);
    }
}
