/*
 * Enumerates user categories, each tied to the display text used as its XML value, and that text
 * may contain spaces. fromValue scans the constants in declaration order and compares each exactly
 * and case-sensitively.
 */
package edu.lorvero.user;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "typeOfUser", namespace = "http://www.lorvero.edu/namespaces/nrao")
@XmlEnum
public enum TypeOfUser {

    @XmlEnumValue("Professor")
    PROFESSOR("Professor"),
    @XmlEnumValue("Research Scientist")
    RESEARCH_SCIENTIST("Research Scientist"),
    @XmlEnumValue("NRAO Staff")
    NRAO_STAFF("NRAO Staff"),
    @XmlEnumValue("AUI Staff")
    AUI_STAFF("AUI Staff"),
    @XmlEnumValue("Postdoc")
    POSTDOC("Postdoc"),
    @XmlEnumValue("Graduate Student")
    GRADUATE_STUDENT("Graduate Student"),
    @XmlEnumValue("Undergraduate Student")
    UNDERGRADUATE_STUDENT("Undergraduate Student"),
    @XmlEnumValue("All Others")
    ALL_OTHERS("All Others");
    private final String value;

    TypeOfUser(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * For example Graduate Student yields GRADUATE_STUDENT, while graduate student or null throws
     * IllegalArgumentException with the given text.
     */
    public static TypeOfUser fromValue(String v) {
        for (TypeOfUser c : TypeOfUser.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
