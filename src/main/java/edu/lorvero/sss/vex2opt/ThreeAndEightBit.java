package edu.lorvero.sss.vex2opt;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for a resource with two 3-bit A/C pairs and an 8-bit B0/D0 pair. Each pair is
 * optional: the reader fills in a missing one from the others.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "a1C1",
    "a2C2",
    "b0D0"
})
public class ThreeAndEightBit {

    // propOrder lists these field names, not the XML names, so renaming a field means changing
    // propOrder too.
    @XmlElement(name = "A1C1")
    protected ThreeBitBaseband a1C1;
    @XmlElement(name = "A2C2")
    protected ThreeBitBaseband a2C2;
    @XmlElement(name = "B0D0")
    protected EightBitBaseband b0D0;

    // Null when the document leaves out this pair.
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

    public EightBitBaseband getB0D0() {
        return b0D0;
    }

    public void setB0D0(EightBitBaseband value) {
        this.b0D0 = value;
    }
}
