/*
 * Maps the XML strings "off" and "on" to constants; value() and fromValue convert between the two
 * forms.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum OnOffType {

    @XmlEnumValue("off")
    OFF("off"),
    @XmlEnumValue("on")
    ON("on");
    private final String value;


    OnOffType(String v) {
        value = v;
    }


    public String value() {
        return value;
    }


    /**
     * Linear, case-sensitive search. An unknown string throws IllegalArgumentException, and null
     * reaches v.toString() and throws NullPointerException.
     */
    public static OnOffType fromValue(String v) {
        for (OnOffType c: OnOffType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v.toString());
    }

}
