package edu.lorvero.sss.vex2opt;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for the root vex2opt element: the syntax version as an attribute and one resource
 * element per resource to be made.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "resource"
})
@XmlRootElement(name = "vex2opt")
public class Vex2Opt {

    // Filled from repeated resource elements, named after this field, in document order.
    protected List<SimpleResource> resource;
    // Required in the schema and primitive, so an unset value reads as 0.
    @XmlAttribute(required = true)
    protected int version;

    // Returns the live list, created on first use, so a document without resources gives an
    // empty list.
    public List<SimpleResource> getResource() {
        if (resource == null) {
            resource = new ArrayList<SimpleResource>();
        }
        return this.resource;
    }

    // Reports the attribute as read, so 0 only if it was never set.
    public int getVersion() {
        return version;
    }
}
