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

    /**
     * The XML text is the XmlEnumValue, so "Office", not "OFFICE", maps to OFFICE.
     */
    @XmlEnumValue("Home")
    HOME,
    @XmlEnumValue("Office")
    OFFICE,
    @XmlEnumValue("Other")
    OTHER;

}
