/*
 * Binds seven auto-correlation algorithm strings from the XML schema to constants, each storing
 * its camel-case XML text. value() returns that text and fromValue() maps it back, so marshalled
 * output and parsed input use the same spelling.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum AutoCorrAlgorithmType {

    @XmlEnumValue("halfStationsMaxProd")
    HALF_STATIONS_MAX_PROD("halfStationsMaxProd"),
    @XmlEnumValue("timeMuxHalfStationsMaxProd")
    TIME_MUX_HALF_STATIONS_MAX_PROD("timeMuxHalfStationsMaxProd"),
    @XmlEnumValue("timeMuxAllStationsMinProd")
    TIME_MUX_ALL_STATIONS_MIN_PROD("timeMuxAllStationsMinProd"),
    @XmlEnumValue("allStationsMaxProd")
    ALL_STATIONS_MAX_PROD("allStationsMaxProd"),
    @XmlEnumValue("allStationsMinProd")
    ALL_STATIONS_MIN_PROD("allStationsMinProd"),
    @XmlEnumValue("crossCorrOnly")
    CROSS_CORR_ONLY("crossCorrOnly"),
    @XmlEnumValue("autoCorrOnly")
    AUTO_CORR_ONLY("autoCorrOnly");
    /**
     * Holds the exact XML literal, which differs from the constant name (timeMuxAllStationsMinProd
     * versus TIME_MUX_ALL_STATIONS_MIN_PROD), so name() cannot replace it.
     */
    private final String value;

    AutoCorrAlgorithmType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares against the stored literal, not the constant name: passing "CROSS_CORR_ONLY" throws
     * IllegalArgumentException, while "crossCorrOnly" returns CROSS_CORR_ONLY.
     */
    public static AutoCorrAlgorithmType fromValue(String v) {
        for (AutoCorrAlgorithmType c: AutoCorrAlgorithmType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v.toString());
    }

}
