/*
 * Two-value enum whose XML text is the constant name itself, X or Y.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum XYType {

    X,
    Y;

    public String value() {
        return name();
    }

    public static XYType fromValue(String v) {
        return valueOf(v);
    }
    
}
