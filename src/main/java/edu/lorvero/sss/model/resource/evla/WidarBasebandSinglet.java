/*
 * Models a baseband fed by one digital input signal, taking its name, frequency mapping,
 * quantization and polarization from that signal through the inherited helpers. Two singlets can
 * be linked as partners: formPartnership sets both links, toPairWithPartner merges a linked pair
 * into a WidarBasebandPair, and clone copies a singlet with its partner so the two copies point at
 * each other. During translation to VCI objects the singlet reports the ID chosen from getVciBbIds
 * for its signal name and adds that signal's parameters.
 */
package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.BaseBand;
import ca.selmetor.widar.jaxb.vci.BbParams;
import ca.selmetor.widar.jaxb.vci.SwBbType;

import edu.lorvero.sss.astronomy.PolarizationType;
import edu.lorvero.sss.electronics.DigitalSignal;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.model.ModelUtility;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

/**
 * Describes a baseband that is logically similar to all others, but
 * acquires its information from only one input.  This allows a single input to
 * flow into multiple basebands.  Note that a singlet does not have a name of
 * its own, since its name is taken from its one input.
 */
@XmlRootElement
public class WidarBasebandSinglet extends WidarBaseband {

    /**
     * Set only through initInput, which rejects null; it stays null after the no-argument
     * constructor until set, which is why getName tests for null while the other accessors do not.
     */
    private DigitalSignal inputSignal;

    /**
     * The other singlet of a partnership, or null; formPartnership keeps both sides pointing at
     * each other.
     */
    private WidarBasebandSinglet partner;

    //-------------------------------------------------------------------------
    // Constructors and convenience methods for initialization and construction
    //-------------------------------------------------------------------------
    protected WidarBasebandSinglet(DigitalSignal input) {
        this();
        initInput(input);
    }

    protected WidarBasebandSinglet() {
        super();
    }

    /**
     * The bandwidth is stored from the signal's current range width at this moment, whereas
     * getInputBandwidth reads that width each time it is called.
     */
    private void initInput(DigitalSignal input) {
        if( input == null ) {
            throw new IllegalArgumentException(
                    "Cannot configure correlator baseband with a NULL input signal." 
            );
        }

        setInputSignal( input );
        setBw( getInputSignal().getCurrentRange().getWidth() );
    }

    protected void setInput( DigitalSignal input ) {
        initInput( input );
    }

    //-------------------------------------------------------------------------
    // JAXB-friendly accessors for inputSignal
    //-------------------------------------------------------------------------
    @XmlElement
    private DigitalSignal getInputSignal() {
        return inputSignal;
    }

    private void setInputSignal(DigitalSignal newSignal) {
        inputSignal = newSignal;
    }

    //-------------------------------------------------------------------------
    // WidarBaseband interface
    //-------------------------------------------------------------------------
    @Override
    public String getName() {
        // Returns "?" when no input is set, so an empty singlet still has a printable name.
        return ( getInputSignal() == null ? "?" : getInputSignal().getName() );
    }

    @Override
    public boolean isSinglet() {
        return true;
    }

    @Override
    public SwBbType getSwBbType() {
        // A singlet has no switched baseband type; only a pair maps its combined name to one.
        return null;
    }

    @Override
    Frequency getInputBandwidth() {
        return getInputSignal().getCurrentRange().getWidth();
    }

    @Override
    public FrequencyRange getProxiedRange() {
        return getProxiedRange( getInputSignal() );
    }
    
    @Override
    public Frequency getProxiedFrequency(Frequency basebandFrequency) {
        return getProxiedFrequency(getInputSignal(), basebandFrequency);
    }
    
    @Override
    public Frequency getFrequency(Frequency proxiedFrequency) {
        return getFrequency(getInputSignal(), proxiedFrequency);
    }

    @Override
    public boolean proxiedRangeIsReversed() {
        return proxiedRangeIsReversed( getInputSignal() );
    }

    @Override
    public int getInitialQuantization() {
        return getInitialQuantization( getInputSignal() );
    }

    public PolarizationType getPolarization() {
        return getInputSignal().getPolarization();
    }
    
    @Override
    public List<PolarizationType> getPolarizations() {
        return getPolarizations( getInputSignal() );
    }

    private WidarBasebandSinglet getSingletPartner() {
        return partner;
    }

    private void setSingletPartner(WidarBasebandSinglet newPartner) {
        partner = newPartner;
    }
    
    @Override
    public boolean isPartnerOf(WidarBaseband other) {
        // Compares by identity, not equals; with no partner, passing null returns true.
        return ( other == getSingletPartner() );
    }
    
    @Override
    public boolean hasPartner() {
        return getSingletPartner() != null;
    }

    @Override
    public WidarBaseband getPartner() {
        return getSingletPartner();
    }
    
    /**
     * Either argument may be null: formPartnership(a, null) detaches a and, through setPartner,
     * also clears the back-link of a's former partner.
     */
    static void formPartnership( WidarBasebandSinglet bb1,
                                 WidarBasebandSinglet bb2 ) {

        if( bb1 != null ) {
            bb1.setPartner( bb2 );
        }

        if( bb2 != null ) {
            bb2.setPartner( bb1 );
        }
    }

    private void setPartner(WidarBasebandSinglet newPartner) {

        // Clearing to null also clears the old partner's link back to this one.
        if( (newPartner == null) && (getSingletPartner() != null) ) {
            getSingletPartner().setSingletPartner(null);
        }

        setSingletPartner( newPartner );
    }
    
    WidarBasebandPair toPairWithPartner() {
        
        DigitalSignal dsA = this.getInputSignal();
        DigitalSignal dsB = ( this.getSingletPartner() == null
                                ? null
                                : this.getSingletPartner().getInputSignal() );
        
        WidarBasebandPair pair = null;
        // Returns null if this singlet or its partner lacks an input signal, including when there
        // is no partner at all.
        if( (dsA != null) && (dsB != null) ) {

            // NOTE: We sort the union by lexicographic ordering of the 
            // signal names so that {A,B} equals {B,A} for bb configuration.
            
            if( dsA.getName().compareTo( dsB.getName() ) <=0  ) {
                // Example: inputs named C0 and A0 give compareTo > 0, so the pair is built as (A0,
                // C0); equal names keep this singlet's signal first.
                pair = new WidarBasebandPair(dsA, dsB);
            } else {
                pair = new WidarBasebandPair( dsB, dsA );
            }
            
            // The new pair shares this singlet's configuration container.
            pair.setEvlaWidarConfiguration( this.getEvlaWidarConfiguration() );
        }
        
        return pair;
    }

    //-------------------------------------------------------------------------
    // Internal API to finish translation of product to VCI baseband objects
    //-------------------------------------------------------------------------
    @Override
    String getWidarBbIdText(boolean primary) {

        // Obtain the nominal VCI IDs of this baseband, which is not known
        // until configuration.  
        int[] idVciBbA = getVciBbIds( this.getInputSignal().getName() );
        // getVciBbIds may give one or two IDs; the second is used only when two exist and primary
        // is false. Example: {4, 5} with primary false gives "5"; {4} gives "4" either way.
        int index = 0;
        if( (idVciBbA.length == 2) && (primary == false) ) index = 1;

        return Integer.toString( idVciBbA[index] );
    }

    @Override
    void setWidarBbIds(BaseBand widarBB, boolean primary) {

        // Obtain the nominal VCI IDs of this baseband, which is not known
        // until configuration.  
        int[] idVciBbA = getVciBbIds( this.getInputSignal().getName() );
        int index = 0;
        if( (idVciBbA.length == 2) && (primary == false) ) index = 1;

        // Only bbA is set, since a singlet has a single input.
        widarBB.setBbA( idVciBbA[index] );
    }

    @Override 
    void addBbParams(List<BbParams> bbParamList) {
        // Adds the parameter entry for this singlet's only input; a pair adds one per input.
        addBbParams( bbParamList, this.getInputSignal() );
    }

    //-------------------------------------------------------------------------
    // "Serializable" Interface
    //-------------------------------------------------------------------------
    /**
     * Get a WidarBasebandSinglet object from an XML instance.
     * 
     * @param xmlFile instance
     * @return object
     */
    public static WidarBasebandSinglet fromXml(String xmlFile) 
            throws JAXBException, XMLStreamException, FileNotFoundException {
        return ModelUtility.getSharedInstance().getJaxbUtility()
                .xmlFileToObject(xmlFile, WidarBasebandSinglet.class);
    }
    
    /**
     * Get a WidarBasebandSinglet object from an XML instance.
     * 
     * @param reader instance
     * @return object
     */
    public static WidarBasebandSinglet fromXml( Reader reader )
            throws JAXBException, XMLStreamException {
        return ModelUtility.getSharedInstance().getJaxbUtility()
                .readObjectAsXmlFrom(reader, WidarBasebandSinglet.class, null);
    }
        
    //-------------------------------------------------------------------------
    // "Cloneable" Interface
    //-------------------------------------------------------------------------
    @Override
    public WidarBasebandSinglet clone() {

        // The partner is copied with cloneAllButPartner rather than clone, so copying stops after
        // one step instead of recursing between the two partners; the two copies are then linked
        // to each other, and the originals' links stay as they were.
        WidarBasebandSinglet clone = cloneAllButPartner();

        if( this.getSingletPartner() != null ) {
            clone.setSingletPartner( this.getSingletPartner().cloneAllButPartner() );
            clone.getSingletPartner().setSingletPartner(clone);
        }

        return clone;
    }
    
    private WidarBasebandSinglet cloneAllButPartner() {
        WidarBasebandSinglet clone = null;
        
        try {
            // super.clone is shallow, so the input signal is cloned separately and the copied
            // partner reference, still pointing at the original's partner, is cleared; any
            // exception, including one from a missing input signal, is rethrown as
            // RuntimeException.
            clone = (WidarBasebandSinglet) super.clone();
            clone.setInputSignal(getInputSignal().clone());
            clone.setSingletPartner(null);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }

        return clone;
    }
    
    //-------------------------------------------------------------------------
    // "Equals" Interface
    //-------------------------------------------------------------------------
    @Override
    public boolean equals(Object o) {
        if( super.equals(o) == false ) return false;

        // The cast relies on super.equals having returned true; the partner is not compared, and
        // hashCode leaves it out as well.
        WidarBasebandSinglet other = (WidarBasebandSinglet) o;
        return other.getInputSignal().equals( getInputSignal() );
    }

    //-------------------------------------------------------------------------
    // Hashable
    //-------------------------------------------------------------------------
    @Override
    public int hashCode() {
        int result =  super.hashCode();
        final int MULT = 37;

        result = MULT*result + getInputSignal().hashCode();
        return result;
    }
}
