package edu.lorvero.sss.vex2opt;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for a resource with an 8-bit A0/C0 pair and two 3-bit B/D pairs. Each pair is
 * optional: the reader fills in a missing one from the others.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "a0C0",
    "b1D1",
    "b2D2"
})
public class EightAndThreeBit {

    // propOrder lists these field names, not the XML names, so renaming a field means changing
    // propOrder too. The XML names come only from the annotations.
    @XmlElement(name = "A0C0")
    protected EightBitBaseband a0C0;
    @XmlElement(name = "B1D1")
    protected ThreeBitBaseband b1D1;
    @XmlElement(name = "B2D2")
    protected ThreeBitBaseband b2D2;

    // Null when the document leaves out this pair.
    public EightBitBaseband getA0C0() {
        return a0C0;
    }

    public void setA0C0(EightBitBaseband value) {
        this.a0C0 = value;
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
