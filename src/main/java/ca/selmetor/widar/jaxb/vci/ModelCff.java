/*
 * Binds the modelCff element, which holds a required coefficient and its integer index. Both are
 * primitives, so unset values read as 0.0 and 0.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root element explicitly declares the empty namespace. ModelCoeff has the same fields but
 * binds to modelCoeff.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "modelCff", namespace = "")
public class ModelCff {

// ---------------------------------- fields ----------------------------------

    @XmlAttribute(required = true)
    protected double cff;
    /**
     * Because index is a primitive int, a missing attribute cannot be detected and reads as 0.
     */
    @XmlAttribute(required = true)
    protected int index;

// ---------------------------------- Accessors -------------------------------

    public double getCff() {
        return cff;
    }

    public void setCff(double value) {
        this.cff = value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

} // END public class ModelCff
