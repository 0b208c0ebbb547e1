/*
 * Maps the XML strings "list" and "flush" to constants; value() and fromValue convert between the
 * two forms.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum QueueActionType {

    @XmlEnumValue("list")
    LIST("list"),
    @XmlEnumValue("flush")
    FLUSH("flush");
    private final String value;


    QueueActionType(String v) {
        value = v;
    }


    public String value() {
        return value;
    }


    /**
     * Exact, case-sensitive match. An unknown string throws IllegalArgumentException, and null
     * throws NullPointerException at v.toString().
     */
    public static QueueActionType fromValue(String v) {
        for (QueueActionType c: QueueActionType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v.toString());
    }

}
