/*
 * Lists the postal address kinds and the exact text each one carries in XML. value returns that
 * text, and fromValue reverses it by scanning every constant with a case-sensitive match. Any
 * unmatched text, null included, throws IllegalArgumentException carrying that text.
 */
package edu.lorvero.user;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "postalAddrType", namespace = "http://www.lorvero.edu/namespaces/nrao")
@XmlEnum
public enum PostalAddrType {

    @XmlEnumValue("Home")
    HOME("Home"),
    @XmlEnumValue("Mail")
    MAIL("Mail"),
    @XmlEnumValue("Office")
    OFFICE("Office"),
    @XmlEnumValue("Shipping")
    SHIPPING("Shipping"),
    @XmlEnumValue("Other")
    OTHER("Other");
    private final String value;

    PostalAddrType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static PostalAddrType fromValue(String v) {
        for (PostalAddrType c : PostalAddrType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
