/*
 * Maps the XML tokens "maxPack" and "minPack" to MAX_PACK and MIN_PACK, with fromValue() scanning
 * for an exact match.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum MaxMinPackType {

    @XmlEnumValue("maxPack")
    MAX_PACK("maxPack"),
    @XmlEnumValue("minPack")
    MIN_PACK("minPack");
    private final String value;

    MaxMinPackType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static MaxMinPackType fromValue(String v) {
        for (MaxMinPackType c: MaxMinPackType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Any other text, including "maxpack", throws IllegalArgumentException. Null throws
        // NullPointerException.
        throw new IllegalArgumentException(v.toString());
    }

}
