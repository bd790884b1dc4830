// Stand-in for the outside library a_vcard (android.syncml.pim vCard classes), which no registry serves.
package a_vcard.android.syncml.pim.vcard;

public class VCardException extends Exception {
    public VCardException(String message) { super(message); }
}
