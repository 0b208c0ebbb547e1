/*
 * Holds the four 3-bit baseband pairs of one resource as JAXB reads them. Each field is bound to
 * one optional child element, in the order A1C1, A2C2, B1D1, B2D2, and its getter returns null
 * when that element was absent.
 */
package edu.lorvero.sss.vex2opt;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for a resource with four 3-bit baseband pairs. Each pair is optional: the reader
 * fills in a missing one from the others.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "a1C1",
    "a2C2",
    "b1D1",
    "b2D2"
})
public class ThreeBit {

    // The annotation is needed because the element name differs in case from the field; without it
    // JAXB would look for an element named a1C1.
    @XmlElement(name = "A1C1")
    protected ThreeBitBaseband a1C1;
    @XmlElement(name = "A2C2")
    protected ThreeBitBaseband a2C2;
    @XmlElement(name = "B1D1")
    protected ThreeBitBaseband b1D1;
    @XmlElement(name = "B2D2")
    protected ThreeBitBaseband b2D2;

    // Returns null when the A1C1 element was absent; no default is made here.
    public ThreeBitBaseband getA1C1() {
        return a1C1;
    }

    public void setA1C1(ThreeBitBaseband value) {
        this.a1C1 = value;
    }

    public ThreeBitBaseband getA2C2() {
        return a2C2;
    }

    public void setA2C2(ThreeBitBaseband value) {
        this.a2C2 = value;
    }

    public ThreeBitBaseband getB1D1() {
        return b1D1;
    }

    public void setB1D1(ThreeBitBaseband value) {
        this.b1D1 = value;
    }

    public ThreeBitBaseband getB2D2() {
        return b2D2;
    }

    public void setB2D2(ThreeBitBaseband value) {
        this.b2D2 = value;
    }
}
