/*
 * Binds the moduleLocation element, which gives rack, crate and slot as optional Integer
 * attributes. The getters return stored values with no defaults.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "moduleLocation")
public class ModuleLocation {

// ---------------------------------- fields ----------------------------------

    @XmlAttribute
    protected Integer crate;
    @XmlAttribute
    protected Integer rack;
    @XmlAttribute
    protected Integer slot;

// ---------------------------------- Accessors -------------------------------

    public Integer getCrate() {
        // Each coordinate is an Integer that is null when its attribute is absent. Unboxing a
        // missing crate, rack or slot throws NullPointerException.
        return crate;
    }

    public void setCrate(Integer value) {
        this.crate = value;
    }

    public Integer getRack() {
        return rack;
    }

    public void setRack(Integer value) {
        this.rack = value;
    }

    public Integer getSlot() {
        return slot;
    }

    public void setSlot(Integer value) {
        this.slot = value;
    }

} // END public class ModuleLocation
