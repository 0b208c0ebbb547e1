package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * The action of a subArray element; an absent action attribute reads as CREATE.
 */
@XmlEnum
public enum SubarrayActionType {

    @XmlEnumValue("create")
    CREATE("create");
    private final String value;

    SubarrayActionType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static SubarrayActionType fromValue(String v) {
        for (SubarrayActionType c: SubarrayActionType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v.toString());
    }

}
