/*
 * Binds three antenna source strings to constants, each storing its literal XML text so that
 * value() and fromValue() round-trip.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum AntennaType {

    EVLA("EVLA"),
    @XmlEnumValue("TestPatternGenerator")
    TEST_PATTERN_GENERATOR("TestPatternGenerator"),
    @XmlEnumValue("DelayModuleTestVector")
    DELAY_MODULE_TEST_VECTOR("DelayModuleTestVector");
    private final String value;

    AntennaType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive linear scan, so "evla" is rejected with IllegalArgumentException; null input
     * fails at v.toString().
     */
    public static AntennaType fromValue(String v) {
        for (AntennaType c: AntennaType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v.toString());
    }

}
