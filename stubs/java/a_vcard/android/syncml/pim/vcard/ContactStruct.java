// Stand-in for the outside library a_vcard (android.syncml.pim vCard classes), which no registry serves.
package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A contact as read from or written to a vCard. Phone types: 0 custom, 1 home, 2 mobile, 3 work,
 * 4 work fax, 5 home fax, 6 pager, 7 other. E-mail types (kind KIND_EMAIL): 0 custom, 1 home, 2 work, 3 other.
 * The lists are never null (empty when the card has none).
 */
public class ContactStruct {
    public static final int KIND_EMAIL = 1;
    public static final int NAME_ORDER_TYPE_ENGLISH = 0;
    public static final int NAME_ORDER_TYPE_JAPANESE = 1;

    public static class PhoneData {
        public int type;
        public String data;
        public String label;
        public boolean isPrimary;
    }

    public static class ContactMethod {
        public int kind;
        public int type;
        public String data;
        public String label;
        public boolean isPrimary;
    }

    public String name;
    public List<PhoneData> phoneList = new ArrayList<>();
    public List<ContactMethod> contactmethodList = new ArrayList<>();

    public void addPhone(int type, String data, String label, boolean isPrimary) {
        PhoneData p = new PhoneData();
        p.type = type;
        p.data = data;
        p.label = label;
        p.isPrimary = isPrimary;
        phoneList.add(p);
    }

    public void addContactmethod(int kind, int type, String data, String label, boolean isPrimary) {
        ContactMethod m = new ContactMethod();
        m.kind = kind;
        m.type = type;
        m.data = data;
        m.label = label;
        m.isPrimary = isPrimary;
        contactmethodList.add(m);
    }

    /** Builds a contact from a parsed card: name from FN, else NAME, else N; phones from TEL; e-mails from EMAIL. */
    public static ContactStruct constructContactFromVNode(VNode node, int nameOrderType) {
        ContactStruct c = new ContactStruct();
        String fn = null, nameProp = null, n = null;
        for (PropertyNode p : node.propList) {
            Set<String> t = p.paramMap_TYPE;
            switch (p.propName) {
                case "FN": if (fn == null) fn = p.propValue.trim(); break;
                case "NAME": if (nameProp == null) nameProp = p.propValue.trim(); break;
                case "N": if (n == null) n = joinName(p.propValue_vector, nameOrderType); break;
                case "TEL": {
                    int type = 7;
                    String label = null;
                    boolean fax = t.contains("FAX");
                    if (t.contains("HOME")) type = fax ? 5 : 1;
                    else if (t.contains("WORK")) type = fax ? 4 : 3;
                    else if (fax) type = 5;
                    else if (t.contains("CELL")) type = 2;
                    else if (t.contains("PAGER")) type = 6;
                    else for (String s : t) if (s.startsWith("X-")) { type = 0; label = s.substring(2); break; }
                    String num = p.propValue.trim();
                    if (!num.isEmpty()) c.addPhone(type, num, label, t.contains("PREF"));
                    break;
                }
                case "EMAIL": {
                    int type = 3;
                    String label = null;
                    if (t.contains("HOME")) type = 1;
                    else if (t.contains("WORK")) type = 2;
                    else if (t.contains("CELL")) { type = 0; label = "CELL"; }
                    else for (String s : t) if (s.startsWith("X-")) { type = 0; label = s.substring(2); break; }
                    String mail = p.propValue.trim();
                    if (!mail.isEmpty()) c.addContactmethod(KIND_EMAIL, type, mail, label, t.contains("PREF"));
                    break;
                }
                default: break;
            }
        }
        c.name = nonEmpty(fn) ? fn : nonEmpty(nameProp) ? nameProp : n;
        return c;
    }

    private static boolean nonEmpty(String s) { return s != null && !s.isEmpty(); }

    /** N is family;given;middle;prefix;suffix. */
    private static String joinName(List<String> v, int order) {
        String[] f = new String[5];
        for (int i = 0; i < 5; i++) f[i] = i < v.size() ? v.get(i).trim() : "";
        int[] seq = order == NAME_ORDER_TYPE_JAPANESE ? new int[]{3, 0, 2, 1, 4} : new int[]{3, 1, 2, 0, 4};
        StringBuilder b = new StringBuilder();
        for (int i : seq) if (!f[i].isEmpty()) b.append(b.length() > 0 ? " " : "").append(f[i]);
        return b.toString();
    }
}
