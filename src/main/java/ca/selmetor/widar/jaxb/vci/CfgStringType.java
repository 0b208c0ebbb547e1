/*
 * Maps the two allowed XML strings, "active" and "next", to enum constants and converts between
 * them with value and fromValue.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum CfgStringType {
    @XmlEnumValue("active")
    ACTIVE("active"),
    @XmlEnumValue("next")
    NEXT("next");
    private final String value;

    CfgStringType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches by exact, case-sensitive comparison, so "Active" throws IllegalArgumentException
     * carrying the input. A null input matches nothing, then reaches v.toString() and throws
     * NullPointerException.
     */
    public static CfgStringType fromValue(String v) {
        for (CfgStringType c: CfgStringType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v.toString());
    }

}
