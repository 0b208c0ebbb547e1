package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * The action of a subArray element; an absent action attribute reads as CREATE.
 */
@XmlEnum
public enum SubarrayActionType {

    /**
     * The attribute text is the lower-case "create", not the constant name.
     */
    @XmlEnumValue("create")
    CREATE;

}
