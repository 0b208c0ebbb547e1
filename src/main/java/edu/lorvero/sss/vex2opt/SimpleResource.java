package edu.lorvero.sss.vex2opt;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for one resource: its name, the short receiver band name (4, P, L, ... Q), whether
 * the array is summed, the integration time in seconds, and exactly one of the four bit-mode
 * elements that hold the basebands.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "eightBit",
    "threeBit",
    "eightAndThreeBit",
    "threeAndEightBit"
})
public class SimpleResource {

    // The schema allows only one of these four; the others stay null.
    protected EightBit eightBit;
    // Each getter below returns null unless the document chose that bit mode.
    protected ThreeBit threeBit;
    protected EightAndThreeBit eightAndThreeBit;
    protected ThreeAndEightBit threeAndEightBit;
    // name and band have no defaults.
    @XmlAttribute(required = true)
    protected String name;
    @XmlAttribute(required = true)
    protected String band;
    // Held as null when absent; the getter then reports the schema default false.
    @XmlAttribute
    protected Boolean arraySumming;
    // Null when absent; the reader then uses its own default.
    @XmlAttribute
    protected Double tInt;

    // There are no setters, so JAXB fills these fields directly, as the FIELD access type allows.
    public EightBit getEightBit() {
        return eightBit;
    }

    public ThreeBit getThreeBit() {
        return threeBit;
    }

    public EightAndThreeBit getEightAndThreeBit() {
        return eightAndThreeBit;
    }

    public ThreeAndEightBit getThreeAndEightBit() {
        return threeAndEightBit;
    }

    public String getName() {
        return name;
    }

    public String getBand() {
        return band;
    }

    // Absent unboxes to false, so callers never see null here.
    public boolean isArraySumming() {
        if (arraySumming == null) {
            return false;
        } else {
            return arraySumming;
        }
    }

    // Stays boxed so that absent, which is null, can be told apart from a given time.
    public Double getTInt() {
        return tInt;
    }
}
