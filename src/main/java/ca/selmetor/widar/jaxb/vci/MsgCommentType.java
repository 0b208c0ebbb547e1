/*
 * Binds the named complex type MsgCommentType: repeated description strings, repeated property
 * children, an optional code and a required log level. Both lists are created lazily on first
 * access and are edited in place through their getters.
 */
package ca.selmetor.widar.jaxb.vci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MsgCommentType", propOrder = {
    "description",
    "property"
})
public class MsgCommentType {

// ---------------------------------- fields ----------------------------------

    // ---- Sub-elements ----------------------------------------

    @XmlElement(required = true)
    protected List<String> description;
    // Holds any number of property child elements, written after every description element because
    // of propOrder.
    protected List<Property> property;

    // ---- Attributes ------------------------------------------

    @XmlAttribute
    protected String code;
    // level is required and converted through LogLevelType names. code is optional and null when
    // absent.
    @XmlAttribute(required = true)
    protected LogLevelType level;

// ---------------------------------- Accessors -------------------------------

    public List<String> getDescription() {
        // Both list getters create an empty ArrayList on first call and return the live list, so
        // additions appear when the object is marshalled. An empty description list writes no
        // description elements.
        if (description == null) {
            description = new ArrayList<>();
        }
        return this.description;
    }

    public List<Property> getProperty() {
        if (property == null) {
            property = new ArrayList<>();
        }
        return this.property;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public LogLevelType getLevel() {
        return level;
    }

    public void setLevel(LogLevelType value) {
        this.level = value;
    }

} // END public class MsgCommentType
