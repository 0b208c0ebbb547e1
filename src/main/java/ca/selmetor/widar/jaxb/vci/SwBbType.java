package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * <p>Java class for swBbType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="swBbType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *     &lt;enumeration value="A1C1_3BIT"/>
 *     &lt;enumeration value="A2C2_3BIT"/>
 *     &lt;enumeration value="AC_8BIT"/>
 *     &lt;enumeration value="B1D1_3BIT"/>
 *     &lt;enumeration value="B2D2_3BIT"/>
 *     &lt;enumeration value="BD_8BIT"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlEnum
public enum SwBbType {

    @XmlEnumValue("A1C1_3BIT")
    A_1_C_1_3_BIT("A1C1_3BIT"),
    @XmlEnumValue("A2C2_3BIT")
    A_2_C_2_3_BIT("A2C2_3BIT"),
    @XmlEnumValue("AC_8BIT")
    AC_8_BIT("AC_8BIT"),
    @XmlEnumValue("B1D1_3BIT")
    B_1_D_1_3_BIT("B1D1_3BIT"),
    @XmlEnumValue("B2D2_3BIT")
    B_2_D_2_3_BIT("B2D2_3BIT"),
    @XmlEnumValue("BD_8BIT")
    BD_8_BIT("BD_8BIT");
    private final String value;

    SwBbType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The lookup is exact and case-sensitive. An unknown token throws IllegalArgumentException,
     * and a null argument throws NullPointerException from v.toString().
     */
    public static SwBbType fromValue(String v) {
        for (SwBbType c: SwBbType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v.toString());
    }

}
