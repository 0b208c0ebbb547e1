/*
 * Maps the XML tokens "early" and "late" to constants, with fromValue() scanning all of them for
 * an exact match.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum EarlyLateType {

    @XmlEnumValue("early")
    EARLY("early"),
    @XmlEnumValue("late")
    LATE("late");
    private final String value;

    EarlyLateType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static EarlyLateType fromValue(String v) {
        for (EarlyLateType c: EarlyLateType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Any other string, including a case variant such as "Early", throws
        // IllegalArgumentException. Null throws NullPointerException.
        throw new IllegalArgumentException(v.toString());
    }

}
