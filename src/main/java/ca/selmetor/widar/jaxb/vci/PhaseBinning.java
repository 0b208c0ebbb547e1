/*
 * Binds the phaseBinning element. binWidth and numBins are optional and read as null when absent.
 * The required phase is a primitive that reads 0.0 until set.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "phaseBinning")
public class PhaseBinning {

    /**
     * Boxed with no default, so callers must handle null.
     */
    @XmlAttribute
    protected Double binWidth;
    @XmlAttribute
    protected Integer numBins;
    @XmlAttribute(required = true)
    protected double phase;


    public Double getBinWidth() {
        return binWidth;
    }


    public void setBinWidth(Double value) {
        this.binWidth = value;
    }


    public Integer getNumBins() {
        return numBins;
    }


    public void setNumBins(Integer value) {
        this.numBins = value;
    }


    public double getPhase() {
        return phase;
    }


    public void setPhase(double value) {
        this.phase = value;
    }

}
