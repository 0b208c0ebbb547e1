/*
 * Enumerates the stream ids A, B, C and all, each carrying the exact text used in XML.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum XBarStreamIdType {

    A("A"),
    B("B"),
    C("C"),
    /**
     * Needed because the constant name ALL differs from its lowercase XML text, while A, B and C
     * map by name.
     */
    @XmlEnumValue("all")
    
    ALL("all");
    private final String value;
    
    XBarStreamIdType(String v) {
        value = v;
    }
    
    public String value() {
        return value;
    }
    
    /**
     * Linear, case-sensitive match on the XML text: "all" gives ALL but "ALL" throws
     * IllegalArgumentException, and a null argument matches nothing and then fails with
     * NullPointerException at v.toString().
     */
    public static XBarStreamIdType fromValue(String v) {
        for (XBarStreamIdType c: XBarStreamIdType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v.toString());
    }
    
}
