/*
 * Maps the camel-case XML tokens dontSet, setDelay and minDelay to upper-snake-case constants.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum InterFrameDelayAlgType {

    @XmlEnumValue("dontSet")
    DONT_SET("dontSet"),
    @XmlEnumValue("setDelay")
    SET_DELAY("setDelay"),
    @XmlEnumValue("minDelay")
    MIN_DELAY("minDelay");
    private final String value;

    InterFrameDelayAlgType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static InterFrameDelayAlgType fromValue(String v) {
        for (InterFrameDelayAlgType c: InterFrameDelayAlgType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Unmatched or wrongly cased text throws IllegalArgumentException. Null throws
        // NullPointerException.
        throw new IllegalArgumentException(v.toString());
    }

}
