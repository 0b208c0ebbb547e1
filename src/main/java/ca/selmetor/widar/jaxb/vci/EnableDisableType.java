/*
 * Maps the XML tokens "disable" and "enable" to constants. Gating.getStatus() returns DISABLE when
 * its attribute is absent.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum EnableDisableType {

    @XmlEnumValue("disable")
    DISABLE("disable"),
    @XmlEnumValue("enable")
    ENABLE("enable");
    private final String value;

    EnableDisableType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static EnableDisableType fromValue(String v) {
        for (EnableDisableType c: EnableDisableType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // The lookup is exact and case-sensitive. An unmatched value throws
        // IllegalArgumentException, and null throws NullPointerException.
        throw new IllegalArgumentException(v.toString());
    }

}
