package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * The sideband of a baseband: a reversed proxied range is the lower sideband.
 */
@XmlEnum
public enum UpperLowerType {

    /**
     * The XML values are the lower-case words, not the constant names.
     */
    @XmlEnumValue("lower")
    LOWER,
    @XmlEnumValue("upper")
    UPPER;

}
