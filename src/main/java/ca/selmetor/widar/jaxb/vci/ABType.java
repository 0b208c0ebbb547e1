/*
 * Maps the XML strings A and B to constants by their Java names; fromValue throws
 * IllegalArgumentException on any other text.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum ABType {

    A,
    B;

    public String value() {
        return name();
    }

    public static ABType fromValue(String v) {
        return valueOf(v);
    }

}
