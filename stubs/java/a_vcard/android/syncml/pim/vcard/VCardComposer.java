// Stand-in for the outside library a_vcard (android.syncml.pim vCard classes), which no registry serves.
package a_vcard.android.syncml.pim.vcard;

import java.nio.charset.Charset;

/** Writes a ContactStruct as vCard text (CRLF lines): version 1 = 2.1, 2 = 3.0. */
public class VCardComposer {
    public static final int VERSION_VCARD21_INT = 1;
    public static final int VERSION_VCARD30_INT = 2;
    /**
     * Both versions end their lines with this CRLF here, while the library's composer ends 3.0
     * lines with LF alone.
     */
    private static final String CRLF = "\r\n";
    private static final String[] PHONE_TYPES = {"VOICE", "HOME", "CELL", "WORK", "WORK,FAX", "HOME,FAX", "PAGER", "VOICE"};
    private static final String[] EMAIL_TYPES = {"INTERNET", "INTERNET,HOME", "INTERNET,WORK", "INTERNET"};

    /**
     * Only the name, phones and email addresses are written here; the library's composer also
     * writes the struct's company, first note, title, photo and postal addresses.
     */
    public String createVCard(ContactStruct struct, int vcardversion) throws VCardException {
        if (vcardversion != VERSION_VCARD21_INT && vcardversion != VERSION_VCARD30_INT)
            throw new VCardException("unsupported vCard version " + vcardversion);
        if (struct == null || struct.name == null || struct.name.trim().isEmpty())
            throw new VCardException("a vCard needs a name");
        boolean v30 = vcardversion == VERSION_VCARD30_INT;
        StringBuilder b = new StringBuilder("BEGIN:VCARD").append(CRLF);
        b.append("VERSION:").append(v30 ? "3.0" : "2.1").append(CRLF);
        line(b, "FN", null, struct.name, v30, false);
        line(b, "N", null, struct.name, v30, true);
        if (struct.phoneList != null) for (ContactStruct.PhoneData p : struct.phoneList) {
            if (p.data == null || p.data.isEmpty()) continue;
            String type = p.type == 0 && p.label != null && !p.label.isEmpty() ? "X-" + p.label.replaceAll("[^A-Za-z0-9-]", "")
                    : PHONE_TYPES[p.type >= 0 && p.type < PHONE_TYPES.length ? p.type : 7];
            line(b, "TEL", p.isPrimary ? type + ",PREF" : type, p.data, v30, false);
        }
        if (struct.contactmethodList != null) for (ContactStruct.ContactMethod m : struct.contactmethodList) {
            if (m.kind != ContactStruct.KIND_EMAIL || m.data == null || m.data.isEmpty()) continue;
            String type = EMAIL_TYPES[m.type >= 0 && m.type < EMAIL_TYPES.length ? m.type : 3];
            if (m.type == 0 && m.label != null && m.label.equalsIgnoreCase("CELL")) type = "INTERNET,CELL";
            line(b, "EMAIL", m.isPrimary ? type + ",PREF" : type, m.data, v30, false);
        }
        return b.append("END:VCARD").append(CRLF).toString();
    }

    /** 3.0: TYPE=a,b and backslash escapes; 2.1: bare ;a;b and quoted-printable UTF-8 for non-ASCII. */
    private static void line(StringBuilder b, String name, String types, String value, boolean v30, boolean structured) {
        b.append(name);
        if (types != null) b.append(v30 ? ";TYPE=" + types : ";" + types.replace(',', ';'));
        String esc = v30 ? value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n")
                : value.replace(";", "\\;");
        if (structured) esc += ";;;;";
        if (!v30 && !isPlainAscii(esc)) b.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:").append(qp(esc));
        else b.append(':').append(esc);
        b.append(CRLF);
    }

    private static boolean isPlainAscii(String s) {
        for (int i = 0; i < s.length(); i++) { char c = s.charAt(i); if (c < 0x20 || c > 0x7e) return false; }
        return true;
    }

    private static String qp(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes(Charset.forName("UTF-8"))) {
            int c = x & 0xff;
            if (c >= 0x21 && c <= 0x7e && c != '=') b.append((char) c);
            else b.append('=').append(Character.toUpperCase(Character.forDigit(c >> 4, 16))).append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
        }
        return b.toString();
    }
}
