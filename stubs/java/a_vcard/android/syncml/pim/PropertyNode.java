// Stand-in for the outside library a_vcard (android.syncml.pim vCard classes), which no registry serves.
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One property line: [group.]NAME;params:value. Names, param keys and TYPE values are upper case. */
public class PropertyNode {
    public String propName;
    /** Decoded value (quoted-printable undone, escapes undone); components joined back with ';'. */
    public String propValue = "";
    /** The value's ';'-separated components, each decoded. */
    public List<String> propValue_vector = new ArrayList<>();
    /** Non-TYPE parameters, e.g. ENCODING, CHARSET, LANGUAGE. */
    public Map<String, String> paramMap = new HashMap<>();
    /** TYPE parameters (3.0 TYPE=a,b and 2.1 bare words), e.g. HOME, CELL, PREF. */
    public Set<String> paramMap_TYPE = new LinkedHashSet<>();
    public Set<String> propGroupSet = new LinkedHashSet<>();

    @Override public String toString() {
        return propName + paramMap_TYPE + paramMap + ":" + propValue;
    }
}
