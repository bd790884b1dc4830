// Stand-in for the outside library a_vcard (android.syncml.pim vCard classes), which no registry serves.
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

/** One parsed record (BEGIN:VCARD .. END:VCARD) and its properties in text order. */
public class VNode {
    public String VName;
    public List<PropertyNode> propList = new ArrayList<>();
}
