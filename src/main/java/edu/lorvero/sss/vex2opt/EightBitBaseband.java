package edu.lorvero.sss.vex2opt;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for one 8-bit baseband pair: its center frequency in GHz and its subbands.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "subband"
})
public class EightBitBaseband {

    // With no XmlElement annotation, each subband is read from an element named after this field.
    // The list stays null until one is read or getSubband is called.
    protected List<Subband> subband;
    // Null when absent; the reader then infers the center from the subbands.
    @XmlAttribute
    protected Double centerGHz;

    // Returns the live list, created on first use, so a baseband without subbands gives an empty
    // list.
    public List<Subband> getSubband() {
        if (subband == null) {
            subband = new ArrayList<Subband>();
        }
        return this.subband;
    }

    public Double getCenterGHz() {
        return centerGHz;
    }

    public void setCenterGHz(Double value) {
        this.centerGHz = value;
    }
}
