/*
 * Binds the phaseBinModel element: reference attributes, a time span, and a list of indexed
 * coefficients held as nested ModelCff children. Primitive attributes read as 0 when never set,
 * while the boxed tStart and tEnd read as null.
 */
package ca.selmetor.widar.jaxb.vci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "modelCff"
})
@XmlRootElement(name = "phaseBinModel")
public class PhaseBinModel {

    // Written as repeated modelCff child elements. Only PhaseBinModel.ModelCff instances fit here,
    // not the top-level ModelCff.
    @XmlElement(required = true)
    protected List<PhaseBinModel.ModelCff> modelCff;
    @XmlAttribute(required = true)
    protected double freqRef;
    // Stored on its own; nothing here keeps numCff equal to getModelCff().size(), so callers must
    // set both.
    @XmlAttribute(required = true)
    protected int numCff;
    @XmlAttribute(required = true)
    protected double phaseRef;
    // Boxed, so null means the attribute is absent; the required tMid is primitive and reads 0.0
    // until set.
    @XmlAttribute
    protected Double tEnd;
    @XmlAttribute(required = true)
    protected double tMid;
    @XmlAttribute
    protected Double tStart;


    // Creates the list on first use and returns the live list, not a copy. With no setter, callers
    // change the coefficients by adding to or clearing this list.
    public List<PhaseBinModel.ModelCff> getModelCff() {
        if (modelCff == null) {
            modelCff = new ArrayList<PhaseBinModel.ModelCff>();
        }
        return this.modelCff;
    }


    public double getFreqRef() {
        return freqRef;
    }


    public void setFreqRef(double value) {
        this.freqRef = value;
    }


    public int getNumCff() {
        return numCff;
    }


    public void setNumCff(int value) {
        this.numCff = value;
    }


    public double getPhaseRef() {
        return phaseRef;
    }


    public void setPhaseRef(double value) {
        this.phaseRef = value;
    }


    public Double getTEnd() {
        return tEnd;
    }


    public void setTEnd(Double value) {
        this.tEnd = value;
    }


    public double getTMid() {
        return tMid;
    }


    public void setTMid(double value) {
        this.tMid = value;
    }


    public Double getTStart() {
        return tStart;
    }


    public void setTStart(Double value) {
        this.tStart = value;
    }


    // One coefficient with its index. The index is a stored attribute and is not tied to the
    // entry's position in the list.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ModelCff {

        @XmlAttribute(required = true)
        protected double cff;
        @XmlAttribute(required = true)
        protected int index;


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

    }

}
