package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * The yes / no flag of many VCI attributes; getters whose attribute is absent report NO or YES
 * as their default.
 */
@XmlEnum
public enum YesNoType {

    /**
     * Written in XML as the lower-case "no" and "yes".
     */
    @XmlEnumValue("no")
    NO,
    @XmlEnumValue("yes")
    YES;

}
