/*
 * Maps one Resolver XML element, with its name and code attributes and an open-ended sequence of
 * typed child elements. The child elements are not held in separate fields. They go into a single
 * list of JAXBElement wrappers, in document order, that ObjectFactory's scoped declarations
 * produce. Readers find a value by checking each wrapper's element name and casting its value to
 * the type declared for that name.
 */
package edu.lorvero.sss.astronomy.sesame;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "infoOrERROROrOtype"
})
@XmlRootElement(name = "Resolver")
public class Resolver {

    // Each name here must match an @XmlElementDecl scoped to Resolver in ObjectFactory. That
    // declaration gives the element's value type. A child whose name is missing from this list is
    // not put into the list. Repeated elements, such as several alias entries, each become their
    // own entry, in the order they appear.
    @XmlElementRefs({
            @XmlElementRef(name = "pm", type = JAXBElement.class),
            @XmlElementRef(name = "ERROR", type = JAXBElement.class),
            @XmlElementRef(name = "jpos", type = JAXBElement.class),
            @XmlElementRef(name = "spNum", type = JAXBElement.class),
            @XmlElementRef(name = "refPos", type = JAXBElement.class),
            @XmlElementRef(name = "Vel", type = JAXBElement.class),
            @XmlElementRef(name = "MType", type = JAXBElement.class),
            @XmlElementRef(name = "jdedeg", type = JAXBElement.class),
            @XmlElementRef(name = "spType", type = JAXBElement.class),
            @XmlElementRef(name = "errRAmas", type = JAXBElement.class),
            @XmlElementRef(name = "nrefs", type = JAXBElement.class),
            @XmlElementRef(name = "INFO", type = JAXBElement.class),
            @XmlElementRef(name = "mag", type = JAXBElement.class),
            @XmlElementRef(name = "alias", type = JAXBElement.class),
            @XmlElementRef(name = "errDEmas", type = JAXBElement.class),
            @XmlElementRef(name = "otype", type = JAXBElement.class),
            @XmlElementRef(name = "oname", type = JAXBElement.class),
            @XmlElementRef(name = "z", type = JAXBElement.class),
            @XmlElementRef(name = "jradeg", type = JAXBElement.class)
    })
    protected List<JAXBElement<?>> infoOrERROROrOtype;

    // The code attribute is optional and stays null when the attribute is absent.
    @XmlAttribute
    protected String code;

    // The name attribute is marked required in the mapping, but the setter below stores any value,
    // including null.
    @XmlAttribute(required = true)
    protected String name;

    public Resolver() {
    }

    // There is no setter: the list is created on first call and returned live. Both JAXB and
    // callers add children by changing the returned list directly, and repeated calls return the
    // same list.
    public List<JAXBElement<?>> getINFOOrERROROrOtype() {
        if (infoOrERROROrOtype == null) {
            infoOrERROROrOtype = new ArrayList<JAXBElement<?>>();
        }
        return infoOrERROROrOtype;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
