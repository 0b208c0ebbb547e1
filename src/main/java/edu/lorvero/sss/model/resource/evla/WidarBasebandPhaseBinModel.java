package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.PhaseBinModel;

import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.project.EnvironmentalConstraints;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Phase-bin model whose timing and reference fields map one to one onto the VCI PhaseBinModel,
 * together with an ordered list of coefficients.
 */
@XmlRootElement
public class WidarBasebandPhaseBinModel implements XmlSerializable {

    private int numCff;
    private double phaseRef;
    private double freqRef;
    private double tMid;
    private double tStart;
    private double tEnd;
    private List<WidarBasebandModelCff> widarBasebandModelCff;
    
    /**
     * The logger is keyed to EnvironmentalConstraints, so its output appears under that class's
     * name.
     */
    private static final Logger LOG = LoggerFactory.getLogger(EnvironmentalConstraints.class);

    /**
     * Constructor.
     */
    public WidarBasebandPhaseBinModel() {
        // Sets the defaults up front so the coefficient list is never null, even for an instance
        // JAXB creates before unmarshalling.
        this.setVciDefaults();
    }

    /**
     * Get the number of coefficients.
     *
     * @return numCff
     */
    @XmlAttribute
    public int getNumCff() {
        return numCff;
    }

    /**
     * Set the number of coefficients.
     *
     * @param numCff
     */
    public void setNumCff(int numCff) {
        this.numCff = numCff;
    }

    /**
     * Get the phaseRef
     *
     * @return phaseRef
     */
    @XmlAttribute
    public double getPhaseRef() {
        return phaseRef;
    }

    /**
     * Set the phaseRef.
     *
     * @param phaseRef
     */
    public void setPhaseRef(double phaseRef) {
        this.phaseRef = phaseRef;
    }

    /**
     * Get the freqRef
     *
     * @return freqRef
     */
    @XmlAttribute
    public double getFreqRef() {
        return freqRef;
    }

    /**
     * Set the freqRef.
     *
     * @param freqRef
     */
    public void setFreqRef(double freqRef) {
        this.freqRef = freqRef;
    }

    /**
     * Get the tMid
     *
     * @return tMid
     */
    @XmlAttribute
    public double getTMid() {
        return tMid;
    }

    /**
     * Set the tMid.
     *
     * @param tMid
     */
    public void setTMid(double tMid) {
        this.tMid = tMid;
    }

    
     /**
     * Get the tStart
     *
     * @return tStart
     */
    @XmlAttribute
    public double getTStart() {
        return tStart;
    }

    /**
     * Set the tStart.
     *
     * @param tStart
     */
    public void setTStart(double tStart) {
        this.tStart = tStart;
    }
    
    /**
     * Get the tEnd
     *
     * @return tEnd
     */
    @XmlAttribute
    public double getTEnd() {
        return tEnd;
    }

    /**
     * Set the tEnd.
     *
     * @param tEnd
     */
    public void setTEnd(double tEnd) {
        this.tEnd = tEnd;
    }  

    /**
     * Sets the model coefficients and updates numCff to their count.
     */
    public void setWidarBasebandModelCff( List<WidarBasebandModelCff> newModels ) {
        // numCff always follows the list size here; setNumCff can still set it to a different
        // value afterwards.
        numCff = newModels.size();
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // here.
        widarBasebandModelCff = newModels;
    }



    /**
     * Gets the list of model coefficients.
     */
    @XmlElement
    public List<WidarBasebandModelCff> getWidarBasebandModelCff() {
        return widarBasebandModelCff;
    }

    //-------------------------------------------------------------------------
    // "Cloneable" Interface
    //-------------------------------------------------------------------------
    @Override
    public WidarBasebandPhaseBinModel clone() throws CloneNotSupportedException {
        WidarBasebandPhaseBinModel clone = (WidarBasebandPhaseBinModel) super.clone();
        copyVciElementsInto(clone);
        return clone;
    }   
            
    private void copyVciElementsInto(WidarBasebandPhaseBinModel other) {
        other.setFreqRef(getFreqRef());
        // Copies the stored numCff instead of recounting the list, so a coefficient that fails to
        // clone leaves the count larger than the list.
        other.setNumCff(getNumCff());
        other.setPhaseRef(getPhaseRef());
        other.setTEnd(getTEnd());
        other.setTMid(getTMid());
        other.setTStart(getTStart());
        
        List<WidarBasebandModelCff> otherModels = new ArrayList<WidarBasebandModelCff>();
        // Each coefficient is cloned on its own, and one that fails is logged and left out rather
        // than aborting the whole clone.
        for (WidarBasebandModelCff m : widarBasebandModelCff) {
            try {
                otherModels.add(m.clone());
            } catch (CloneNotSupportedException cnse) {
                LOG.warn("Could not clone: " + cnse.toString());
            }
        }
        other.widarBasebandModelCff = otherModels;
    }       

    
    private void setVciDefaults() {
        this.numCff = 0;
        this.phaseRef = 0.0;
        this.freqRef = 0.0;
        // -1 marks the time fields as not set, as opposed to a real time of zero.
        this.tMid = -1;
        this.tStart = -1;
        this.tEnd = -1;
        this.widarBasebandModelCff = new ArrayList<WidarBasebandModelCff>();
    }

    //-------------------------------------------------------------------------
    // Translation of this model to VCI objects
    //-------------------------------------------------------------------------
    public PhaseBinModel toVci( ) {

        PhaseBinModel pbm = new PhaseBinModel();
        pbm.setNumCff(this.numCff);
        pbm.setPhaseRef(this.phaseRef);
        pbm.setFreqRef(this.freqRef);
        pbm.setTMid(this.tMid);
        pbm.setTStart(this.tStart);
        pbm.setTEnd(this.tEnd);
        // Clears the list from the new PhaseBinModel before filling it from this model's
        // coefficients in their current order.
        List<PhaseBinModel.ModelCff> modelCoeffs = pbm.getModelCff();
        modelCoeffs.clear();
        widarBasebandModelCff.stream().forEach( c -> modelCoeffs.add( c.toVci() ) );
        
        return pbm;
    }

    //-------------------------------------------------------------------------
    // "Equals" Interface
    //-------------------------------------------------------------------------
    @Override
    public boolean equals(Object other) {
        boolean equalObs = false;
        if (other instanceof WidarBasebandPhaseBinModel) {
            WidarBasebandPhaseBinModel model = (WidarBasebandPhaseBinModel) other;
            // The coefficient list is not compared here, and hashCode leaves it out as well, so
            // two models with different coefficients can be equal.
            if ( (model.freqRef == this.freqRef) &&
                    (model.numCff == this.numCff) &&
                    (model.phaseRef == this.phaseRef) &&
                    (model.tEnd == this.tEnd) &&
                    (model.tStart == this.tStart) &&
                    (model.tMid == this.tMid) ) {
                equalObs = true;
            }
        }
        return equalObs;
    }

    //-------------------------------------------------------------------------
    // "Hashable" Interface
    //-------------------------------------------------------------------------
    @Override
    public int hashCode() {
        int result = 17;
        final int MULT = 37;

        result = result * MULT + Double.valueOf(this.freqRef).hashCode();
        result = result * MULT + this.numCff;
        result = result * MULT + Double.valueOf(this.phaseRef).hashCode();
        result = result * MULT + Double.valueOf(this.tEnd).hashCode();
        result = result * MULT + Double.valueOf(this.tMid).hashCode();
        result = result * MULT + Double.valueOf(this.tStart).hashCode();

        return result;
    }

    //-------------------------------------------------------------------------
    // XmlSerializable methods
    //-------------------------------------------------------------------------
    @Override
    public String toXml() throws XmlSerializationException {
        try {
            return ModelUtility.getSharedInstance().getJaxbUtility().objectToXmlString(this);
        } catch (JAXBException ex) {
            throw new XmlSerializationException(ex);
        }
    }

    public void writeAsXmlTo(Writer writer) throws JAXBException {
        ModelUtility.getSharedInstance().getJaxbUtility().writeObjectAsXmlTo(writer, this, null);
    }
    
    
    /**
     * Get a WidarBasebandPhaseBinModel object from an XML instance.
     *
     * @return phaseBinModel
     */
    public static WidarBasebandPhaseBinModel fromXml(Reader reader)
            throws JAXBException, XMLStreamException {
        WidarBasebandPhaseBinModel model = ModelUtility.getSharedInstance().getJaxbUtility()
            .readObjectAsXmlFrom(reader, WidarBasebandPhaseBinModel.class, null);
        return model;
    }
    
        /**
     * Get a WidarBasebandPhaseBinModel object from a tempo XML instance. We 
     * need to convert the tempo XML to the SSS form before we can use our jaxb
     * methods.
     *
     * @return PhaseBinModel, or null if the text has no XML declaration
     */
    static public WidarBasebandPhaseBinModel fromTempoXml (String tempoModel ) throws JAXBException, XMLStreamException {
        String tempoXml = tempoModel;
        WidarBasebandPhaseBinModel model = null;
        
        // strip anything before the XML declaration
        int xmlStartIndex = tempoXml.indexOf("<?xml");
        if (xmlStartIndex >= 0){
            tempoXml = tempoXml.substring(xmlStartIndex);
            
            // rename the tempo elements to our sss versions with an sss: prefix
            tempoXml = tempoXml.replaceAll("phaseBinModel", "sss:widarBasebandPhaseBinModel");
            
            // need to initalize the name space too
            tempoXml = tempoXml.replaceAll("<sss:widarBasebandPhaseBinModel", "<sss:widarBasebandPhaseBinModel xmlns:sss='http://www.lorvero.edu/namespaces/sss'");
            // Runs last so that the names it creates are not changed again by the earlier
            // replacements.
            tempoXml = tempoXml.replaceAll("modelCff", "sss:widarBasebandModelCff");


            // create a reader of this stripped string
            Reader reader = new StringReader(tempoXml);
            model = WidarBasebandPhaseBinModel.fromXml(reader);
        }
        
        
        return model;
    }

}
