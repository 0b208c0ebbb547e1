/*
 * The XML text equals the constant name, so value() uses name() and fromValue() uses valueOf().
 * Unknown or wrongly cased text throws IllegalArgumentException.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum LogDescriptorType {

    INSTANT,
    ACTIVE,
    TERMINATE,
    CHANGE;

    public String value() {
        return name();
    }

    public static LogDescriptorType fromValue(String v) {
        return valueOf(v);
    }

}
