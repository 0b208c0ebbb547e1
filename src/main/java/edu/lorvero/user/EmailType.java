package edu.lorvero.user;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The kinds that describe an {@link EmailAddress}, the same as the matching kinds of
 * PostalAddrType.
 */
@XmlType(name = "emailType", namespace = "http://www.lorvero.edu/namespaces/nrao")
@XmlEnum
public enum EmailType {

    @XmlEnumValue("Home")
    HOME("Home"),
    @XmlEnumValue("Office")
    OFFICE("Office"),
    @XmlEnumValue("Other")
    OTHER("Other");
    private final String value;

    EmailType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static EmailType fromValue(String v) {
        for (EmailType c : EmailType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
