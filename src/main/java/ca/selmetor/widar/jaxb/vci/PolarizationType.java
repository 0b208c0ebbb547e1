/*
 * The XML text equals the constant name; fromValue delegates to valueOf, so unknown strings throw
 * IllegalArgumentException.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum PolarizationType {

    R,
    L,
    X,
    Y;


    public String value() {
        return name();
    }

    public static PolarizationType fromValue(String v) {
        return valueOf(v);
    }

}
