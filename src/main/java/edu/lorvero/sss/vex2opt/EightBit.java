package edu.lorvero.sss.vex2opt;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for a resource with two 8-bit baseband pairs. Each pair is optional: the reader
 * fills in a missing one from the other.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "a0C0",
    "b0D0"
})
public class EightBit {

    // propOrder lists these field names, not the XML names, so renaming a field means changing
    // propOrder too.
    @XmlElement(name = "A0C0")
    protected EightBitBaseband a0C0;
    @XmlElement(name = "B0D0")
    protected EightBitBaseband b0D0;

    // Null when the document leaves out this pair.
    public EightBitBaseband getA0C0() {
        return a0C0;
    }

    public void setA0C0(EightBitBaseband value) {
        this.a0C0 = value;
    }

    public EightBitBaseband getB0D0() {
        return b0D0;
    }

    public void setB0D0(EightBitBaseband value) {
        this.b0D0 = value;
    }
}
