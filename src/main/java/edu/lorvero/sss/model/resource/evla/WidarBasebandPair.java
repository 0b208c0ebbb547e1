package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.BaseBand;
import ca.selmetor.widar.jaxb.vci.BbParams;
import ca.selmetor.widar.jaxb.vci.SwBbType;

import edu.lorvero.sss.astronomy.PolarizationType;
import edu.lorvero.sss.electronics.DigitalSignal;
import edu.lorvero.sss.electronics.Signal;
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
 * A correlator pair is a baseband where two inputs (IF-A and IF-B) are combined 
 * to produce a spectral window.  A baseband is the vehicle in which signals are 
 * directed to the correlator.
 * 
 * Note that the "name" property of this object is formed from the names of 
 * its signal inputs.
 */
@XmlRootElement
public class WidarBasebandPair extends WidarBaseband {

    /**
     * Both inputs are set only through initInput, which rejects null, so once construction
     * finishes with arguments they are non-null; the protected no-arg constructor for JAXB leaves
     * them null until unmarshalling.
     */
    private DigitalSignal inputSignalA;
    private DigitalSignal inputSignalB;

    //-------------------------------------------------------------------------
    // Constructors and convenience methods for initialization and construction
    //-------------------------------------------------------------------------
    public WidarBasebandPair(DigitalSignal inputA, DigitalSignal inputB) {
        this();
        initInput(inputA, inputB);
    }

    protected WidarBasebandPair() {
        super();
    }

    private void initInput(DigitalSignal inputA, DigitalSignal inputB) {

        // Rejects null before any field is assigned, so a failed call leaves the previous inputs
        // untouched.
        if( (inputA == null) || (inputB == null) ) {
            throw new IllegalArgumentException(
                    "Cannot configure correlator baseband with a NULL input signal." 
            );
        }

        setInputSignalA( inputA );
        setInputSignalB( inputB );

        // Bandwidth is taken from input A alone; B is assumed to have the same width.
        setBw( getInputSignalA().getCurrentRange().getWidth() );
    }

    public void setInput( DigitalSignal inputA, DigitalSignal inputB) {
        initInput(inputA, inputB);
    }

    //-------------------------------------------------------------------------
    // JAXB-friendly accessors for inputSignalA and inputSignalB
    //-------------------------------------------------------------------------
    @XmlElement
    private DigitalSignal getInputSignalA() {
        return inputSignalA;
    }

    @XmlElement
    private DigitalSignal getInputSignalB() {
        return inputSignalB;
    }

    private void setInputSignalA(DigitalSignal newSignal) {
        inputSignalA = newSignal;
    }

    private void setInputSignalB(DigitalSignal newSignal) {
        inputSignalB = newSignal;
    }

    //-------------------------------------------------------------------------
    // Tool for creating the baseband name from its two inputs. Note that the 
    // resulting name is alpha-sorted so that AC is the same as CA, AD is the 
    // same as DA, etc. Either signal may be null, so the method is defensive
    // in that regard.
    //-------------------------------------------------------------------------
    static String makeName(Signal signalA, Signal signalB) {
        // A null signal is shown as "?", so a half-built pair still gets a name rather than an
        // exception.
        String nameA = ( (signalA == null) ? "?" : signalA.getName() );
        String nameB = ( (signalB == null) ? "?" : signalB.getName() );

        // Orders the names so the result is the same whichever way round they are given, for
        // example C0 and A0 both yield "A0/C0".
        return ( (nameA.compareTo(nameB) <= 0) 
                ? (nameA + '/' + nameB) : (nameB + '/' + nameA) );
    }

    //-------------------------------------------------------------------------
    // WidarBaseband interface
    //-------------------------------------------------------------------------

    @Override
    public String getName() {
        return makeName( getInputSignalA(), getInputSignalB() );
    }

    @Override
    public SwBbType getSwBbType() {
        // Relies on makeName's sorted order, so inputs given as C1 and A1 still match "A1/C1".
        String ifName = WidarBasebandPair.makeName( getInputSignalA(), getInputSignalB() );

        if( ifName.equals("A0/C0") ) return SwBbType.AC_8_BIT;
        if( ifName.equals("A1/C1") ) return SwBbType.A_1_C_1_3_BIT;
        if( ifName.equals("A2/C2") ) return SwBbType.A_2_C_2_3_BIT;
        if( ifName.equals("B0/D0") ) return SwBbType.BD_8_BIT;
        if( ifName.equals("B1/D1") ) return SwBbType.B_1_D_1_3_BIT;
        if( ifName.equals("B2/D2") ) return SwBbType.B_2_D_2_3_BIT;

        // Any pairing not listed here has no switched baseband type.
        return null;
    }

    @Override
    public boolean isSinglet() {
        return false;
    }

    @Override
    Frequency getInputBandwidth() {
        // Like the bandwidth, all frequency properties below are read from input A only;
        // polarizations are the one exception and use both inputs.
        return getInputSignalA().getCurrentRange().getWidth();
    }

    @Override
    public FrequencyRange getProxiedRange() {
        return getProxiedRange( getInputSignalA() );
    }
    
    @Override
    public Frequency getProxiedFrequency(Frequency basebandFrequency) {
        return getProxiedFrequency(getInputSignalA(), basebandFrequency);
    }
    
    @Override
    public Frequency getFrequency(Frequency proxiedFrequency) {
        return getFrequency(getInputSignalA(), proxiedFrequency);
    }

    @Override
    public boolean proxiedRangeIsReversed() {
        return proxiedRangeIsReversed( getInputSignalA() );
    }

    @Override
    public int getInitialQuantization() {
        return getInitialQuantization( getInputSignalA() );
    }

    @Override
    public List<PolarizationType> getPolarizations() {
        return getPolarizations( getInputSignalA(), getInputSignalB() );
    }

    /**
     * A pair is already a complete union, so it never has a singlet partner.
     */
    @Override
    public boolean isPartnerOf(WidarBaseband other) {
        return false;
    }

    @Override
    public boolean hasPartner() {
        return false;
    }

    @Override
    public WidarBaseband getPartner() {
        return null;
    }

    //-------------------------------------------------------------------------
    // Require WidarBasebandSinglet values via internal API.
    //-------------------------------------------------------------------------
    WidarBasebandSinglet[] toSinglePartners() {

        // Form the children.
        WidarBasebandSinglet bbA = new WidarBasebandSinglet( getInputSignalA() );
        // Splits the pair into two singlets that share this pair's configuration and are linked as
        // partners; the reverse step is WidarBasebandSinglet.toPairWithPartner.
        WidarBasebandSinglet bbB = new WidarBasebandSinglet( getInputSignalB() );

        // Everyone shares the same correlator container.
        EvlaWidarConfiguration myContainer = getEvlaWidarConfiguration();
        bbA.setEvlaWidarConfiguration( myContainer );
        bbB.setEvlaWidarConfiguration( myContainer );

        // Form the partnership.
        WidarBasebandSinglet.formPartnership( bbA, bbB );

        return new WidarBasebandSinglet[] { bbA, bbB };
    }

    //-------------------------------------------------------------------------
    // Internal API to finish translation of product to VCI baseband objects
    //-------------------------------------------------------------------------
    @Override
    String getWidarBbIdText(boolean primary) {

        // Obtain the nominal VCI IDs of this baseband, which is not known
        // until configuration.  
        int[] idVciBbA = getVciBbIds(  this.getInputSignalA().getName() );
        int[] idVciBbB = getVciBbIds(  this.getInputSignalB().getName() );

        int index = 0;
        // Index 1 is the secondary ID, chosen only when A has two IDs; B's array is indexed the
        // same way on the assumption that it is at least as long.
        if( (primary == false) && (idVciBbA.length == 2) ) index = 1;

        return Integer.toString( idVciBbA[index] )
                + "/" + Integer.toString( idVciBbB[index] );
    }

    @Override 
    void setWidarBbIds(BaseBand widarBB, boolean primary) {

        // Obtain the nominal VCI IDs of this baseband, which is not known
        // until configuration.  
        int[] idVciBbA = getVciBbIds(  this.getInputSignalA().getName() );
        int[] idVciBbB = getVciBbIds(  this.getInputSignalB().getName() );

        int index = 0;
        if( (primary == false) && (idVciBbA.length == 2) ) index = 1;

        // For non-circular polarization the A and B IDs are swapped.
        if (getInputSignalA().getPolarization().isCircular() ) {
            widarBB.setBbA( idVciBbA[index] );
            widarBB.setBbB( idVciBbB[index] );
        } else {
            widarBB.setBbA( idVciBbB[index] );
            widarBB.setBbB( idVciBbA[index] );
        }

    }

    @Override 
    void addBbParams(List<BbParams> bbParamList) {
        // Adds A's params before B's, so the order of entries in the list follows the input order.
        addBbParams( bbParamList, this.getInputSignalA()  );
        addBbParams( bbParamList, this.getInputSignalB()  );
    }

    //-------------------------------------------------------------------------
    // "Serializable" Interface
    //-------------------------------------------------------------------------
    /**
     * Get a WidarBasebandPair object from an XML instance.
     *
     * @param xmlFile instance
     * @return object
     */
    public static WidarBasebandPair fromXml(String xmlFile)
            throws JAXBException, XMLStreamException, FileNotFoundException {
        return ModelUtility.getSharedInstance().getJaxbUtility()
                .xmlFileToObject(xmlFile, WidarBasebandPair.class);
    }

    /**
     * Get a WidarBasebandPair object from an XML instance.
     *
     * @param reader instance
     * @return object
     */
    public static WidarBasebandPair fromXml( Reader reader )
            throws JAXBException, XMLStreamException {
        return ModelUtility.getSharedInstance().getJaxbUtility()
                .readObjectAsXmlFrom(reader, WidarBasebandPair.class, null);
    }


    //-------------------------------------------------------------------------
    // "Cloneable" Interface
    //-------------------------------------------------------------------------
    @Override
    public WidarBasebandPair clone() {
        WidarBasebandPair clone = null;
        try {
            clone = (WidarBasebandPair) super.clone();
            // Deep-copies both signals, so the clone never shares mutable inputs with this pair.
            clone.setInputSignalA( this.getInputSignalA().clone() );
            clone.setInputSignalB( this.getInputSignalB().clone() );
        } catch(Exception ex) {
            // Any clone failure is rethrown unchecked, which lets this override drop
            // CloneNotSupportedException.
            throw new RuntimeException(ex);
        }

        return clone;
    }

    //-------------------------------------------------------------------------
    // "Equals" Interface
    //-------------------------------------------------------------------------
    @Override
    public boolean equals(Object o) {
        // The cast that follows relies on super.equals having already rejected any object that is
        // not a WidarBasebandPair.
        if( super.equals(o) == false ) return false;

        WidarBasebandPair other = (WidarBasebandPair) o;
        // Equality ignores input order, so (A,B) equals (B,A).
        return ( ( other.getInputSignalA().equals( getInputSignalA() ) &&
                other.getInputSignalB().equals( getInputSignalB() ) ) 
                || 
                ( other.getInputSignalA().equals( getInputSignalB() ) &&
                other.getInputSignalB().equals( getInputSignalA() ) ) 
        );
    }

    //-------------------------------------------------------------------------
    // Hashable
    //-------------------------------------------------------------------------
    @Override
    public int hashCode() {
        int result =  super.hashCode();
        final int MULT = 37;

        // NOTE: Order of the signals in the possible tuple is not relevant.
        // (e.g, A&B equivalent to B&A )

        result = MULT*result + getInputSignalA().hashCode() + getInputSignalB().hashCode();
        return result;
    }
}
