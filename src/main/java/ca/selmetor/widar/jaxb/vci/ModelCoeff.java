/*
 * Binds the modelCoeff element, which holds a required coefficient and its integer index. Both are
 * primitives, so unset values read as 0.0 and 0.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Same field layout as ModelCff, but bound to the root element name modelCoeff, so the two are not
 * interchangeable when unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "modelCoeff")
public class ModelCoeff {

// ---------------------------------- fields ----------------------------------

    @XmlAttribute(required = true)
    protected double cff;
    /**
     * A primitive int index reads as 0 when unset, which looks the same as an explicit index 0.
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

} // END public class ModelCoeff
