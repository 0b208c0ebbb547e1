/*
 * Maps the XML tokens "cont" and "once" to constants, and fromValue() does the reverse lookup by
 * scanning every constant.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum ContOnceType {

    @XmlEnumValue("cont")
    CONT("cont"),
    @XmlEnumValue("once")
    ONCE("once");
    private final String value;

    ContOnceType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static ContOnceType fromValue(String v) {
        for (ContOnceType c: ContOnceType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Matching is exact and case-sensitive, so "Cont" throws IllegalArgumentException. A null
        // argument matches nothing and then throws NullPointerException at v.toString().
        throw new IllegalArgumentException(v.toString());
    }

}
