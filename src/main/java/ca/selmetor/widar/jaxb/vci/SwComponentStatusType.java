package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * <p>Java class for swComponentStatusType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="swComponentStatusType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *     &lt;enumeration value="run"/>
 *     &lt;enumeration value="kill"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlEnum
public enum SwComponentStatusType {


    /**
     * run component
     * 
     */
    @XmlEnumValue("run")
    RUN("run"),

    /**
     * kill component
     * 
     */
    @XmlEnumValue("kill")
    KILL("kill");
    private final String value;

    SwComponentStatusType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Only "run" and "kill" match, compared case-sensitively. Anything else throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public static SwComponentStatusType fromValue(String v) {
        for (SwComponentStatusType c: SwComponentStatusType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v.toString());
    }

}
