/*
 * Maps the XML strings "serial" and "parallel" to constants; value() and fromValue convert between
 * the two forms.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum RecPhaseType {

    @XmlEnumValue("serial")
    SERIAL("serial"),
    @XmlEnumValue("parallel")
    PARALLEL("parallel");
    private final String value;


    RecPhaseType(String v) {
        value = v;
    }


    public String value() {
        return value;
    }


    /**
     * Exact, case-sensitive match. An unknown string throws IllegalArgumentException, and null
     * throws NullPointerException at v.toString().
     */
    public static RecPhaseType fromValue(String v) {
        for (RecPhaseType c: RecPhaseType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v.toString());
    }

}
