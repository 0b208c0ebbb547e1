/*
 * Binds the XML strings notAllowed and allowed to constants, each storing its literal text so
 * value() and fromValue() round-trip.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum AllowedType {

    @XmlEnumValue("notAllowed")
    NOT_ALLOWED("notAllowed"),
    @XmlEnumValue("allowed")
    ALLOWED("allowed");
    private final String value;

    AllowedType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans both constants; text that matches neither throws IllegalArgumentException, and null
     * throws NullPointerException from v.toString().
     */
    public static AllowedType fromValue(String v) {
        for (AllowedType c: AllowedType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v.toString());
    }

}
