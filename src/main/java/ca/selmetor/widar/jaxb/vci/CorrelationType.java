/*
 * Maps the four XML tokens A*A, A*B, B*A and B*B to enum constants.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum CorrelationType {

    /**
     * The '*' character is not legal in a Java identifier, so each constant swaps it for '_', for
     * example "A*B" becomes A_B. The XML text survives through value.
     */
    @XmlEnumValue("A*A")
    A_A("A*A"),
    @XmlEnumValue("A*B")
    A_B("A*B"),
    @XmlEnumValue("B*A")
    B_A("B*A"),
    @XmlEnumValue("B*B")
    B_B("B*B");
    private final String value;

    CorrelationType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static CorrelationType fromValue(String v) {
        for (CorrelationType c: CorrelationType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Unknown text throws IllegalArgumentException, and null throws NullPointerException here.
        throw new IllegalArgumentException(v.toString());
    }

}
