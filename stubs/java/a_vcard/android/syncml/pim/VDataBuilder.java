// Stand-in for the outside library a_vcard (android.syncml.pim vCard classes), which no registry serves.
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

/** Collects what VCardParser reads: one VNode per record, in text order. */
public class VDataBuilder {
    public List<VNode> vNodeList = new ArrayList<>();
    private VNode current;

    public void startRecord(String type) {
        current = new VNode();
        current.VName = type;
        vNodeList.add(current);
    }

    public void endRecord() { current = null; }

    public boolean inRecord() { return current != null; }

    public void addProperty(PropertyNode p) { if (current != null) current.propList.add(p); }
}
