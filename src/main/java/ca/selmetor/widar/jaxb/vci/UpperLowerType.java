package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * The sideband of a baseband: a reversed proxied range is the lower sideband.
 */
@XmlEnum
public enum UpperLowerType {

    @XmlEnumValue("lower")
    LOWER("lower"),
    @XmlEnumValue("upper")
    UPPER("upper");
    private final String value;

    UpperLowerType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static UpperLowerType fromValue(String v) {
        for (UpperLowerType c: UpperLowerType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v.toString());
    }

}
