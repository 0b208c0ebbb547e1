/*
 * JAXB-bound bb element carrying one required integer id and two optional floating-point
 * attributes, accessed by JAXB through the fields.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "bb")
public class Bb {

    /**
     * Primitive int, so an unset id reads as 0 and cannot be told apart from an explicit 0.
     */
    @XmlAttribute(required = true)
    protected int bbid;
    /**
     * Optional attributes are Double, so an absent attribute stays null and the getters return
     * null.
     */
    @XmlAttribute
    protected Double freqShift;
    @XmlAttribute
    protected Double localOsc;

    public int getBbid() {
        return bbid;
    }


    public void setBbid(int value) {
        this.bbid = value;
    }


    public Double getFreqShift() {
        return freqShift;
    }

    public void setFreqShift(Double value) {
        this.freqShift = value;
    }

    public Double getLocalOsc() {
        return localOsc;
    }

    public void setLocalOsc(Double value) {
        this.localOsc = value;
    }

}
