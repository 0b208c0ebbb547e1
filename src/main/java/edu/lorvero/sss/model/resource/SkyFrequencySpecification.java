package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.StringUtil;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLStreamException;

/**
 * Captures some sort of specification for the Sky Frequency characteristics
 * of a measurement set.  After a quantity of data has been collected, cut,
 * or generated, it will have a frequency range across the spectrum, a chunk
 * width (how wide a sub-band before you input another set of data), and a time
 * width (how long a data collection "dump" lasts, before moving on to the next
 * "dump").  Finally, polarization products will be represented by this data.
 */
@XmlType( propOrder= {"frequencyRange",
                      "frequencyResolution",
                      "timeResolution",
                      "polarizationProducts"} )
public class SkyFrequencySpecification
    implements Cloneable, XmlSerializable {

    /*
     * Fields
     */
    private Long id;
    private Long rowVersion = null;
    private FrequencyRange frequencyRange;
    private Frequency frequencyResolution;
    private TimeDuration timeResolution;
    private SortedSet<StokesParameter> polarizations;
    private SortedMap<String, String> additionalSpecifications;


    /*
     * Constructors
     */

    public SkyFrequencySpecification() {
        // Every field starts non-null, and each setter swaps null for a fresh default, so equals,
        // hashCode and toString call the getters without null checks.
        this.id = Identifiable.UNIDENTIFIED;
        this.frequencyRange = new FrequencyRange();
        this.frequencyResolution = new Frequency();
        // The default time resolution is zero milliseconds; setTimeResolution falls back to the
        // same value when given null.
        this.timeResolution = new TimeDuration("0.0", TimeUnits.MILLISECOND);
        this.polarizations = new TreeSet<StokesParameter>();
        this.additionalSpecifications = new TreeMap<String, String>();
    }

    public SkyFrequencySpecification(FrequencyRange skyFrequencyRange) {
        // Runs the no-arg constructor first, so every other field has its default before the range
        // is set.
        this();

        setFrequencyRange(skyFrequencyRange);
    }


    /*
     * Object ID methods
     */

    void clearId() {
        this.id         = Identifiable.UNIDENTIFIED;
        this.rowVersion = null;
    }


    /*
     * Public access methods
     */

    public void setFrequencyRange(FrequencyRange newRange) {

        // The given range is stored as is, not copied, so later changes the caller makes to it
        // show up here.
        this.frequencyRange =
            (newRange == null ? new FrequencyRange() : newRange);
    }

    public FrequencyRange getFrequencyRange() {

        return this.frequencyRange;
    }

    public void setFrequencyResolution(Frequency width) {

        this.frequencyResolution = (width == null ? new Frequency() : width);
    }

    public Frequency getFrequencyResolution() {

        return this.frequencyResolution;
    }

    /**
     * Calculates and returns the number of "whole" spectral channels that
     * fill up a sky frequency spectrum.  "Whole" here means complete
     * channels; partial/truncated/fractional channel remainders are simply
     * ignored and truncated out.  For example, the 400MHz-wide sky frequency
     * spectrum when sliced up into bins/channels that are 30MHz each will give
     * you 13 spectral channels.  The 10 MHz remainder will be dropped.
     *
     * @return the number of whole spectral channels in this spectrum.
     *
     * @see #getNumberOfWholeAndPartialSpectralChannels()
     */
    public long getNumberOfWholeSpectralChannels() {

        // BigDecimal.longValue drops the fraction: 400 MHz over 30 MHz is 13.33 channels, and 13
        // is returned.
        return getChannels().longValue();
    }

    /**
     * Calculates and returns the number of "whole" and partial/fractional/etc
     * spectral channels that fill up a sky frequency spectrum.  "Whole" here
     * means complete channels; partial/truncated/fractional/etc channel
     * remainders are not ignored.  For example, the 400MHz-wide sky frequency
     * spectrum when sliced up into bins/channels that are 30MHz each will give
     * you 14 "spectral" channels.  The 13 nominal whole channels will be cut
     * at 390MHz, and the remaining 30MHz wide channel will have only 10MHz
     * worth of frequency.
     *
     * @return the number of whole and partial spectral channels in this
     *     spectrum.
     *
     * @see #getNumberOfWholeSpectralChannels()
     */
    public long getNumberOfWholeAndPartialSpectralChannels() {

        long channels;
        // Splits the channel count into integer and fraction parts, so 13.33 becomes 13 and 0.33.
        // Any positive fraction adds one partial channel, giving 14. An exact 400/40 leaves a zero
        // remainder and stays at 10.
        BigDecimal[] c =  getChannels().divideAndRemainder(BigDecimal.ONE);
        channels = c[0].intValue();
        if (c[1].compareTo(BigDecimal.ZERO) > 0) channels += 1L;
        return channels;
    }

    /**
     * Thin convenience method to calculate the number of channels
     * (whole integer part AND fractional pieces too) for the entire
     * frequency spectrum.
     *
     * @return the total number of real and fractional channels.
     *
     */
    private BigDecimal getChannels() {

        // Keeps the full quotient with its fraction, so both channel counts come from the same
        // division.
        return getFrequencyRange().getWidth().dividedBy(getFrequencyResolution());
    }

    public void setTimeResolution(TimeDuration resolution) {

        this.timeResolution =
            (resolution == null ? new TimeDuration("0.0", TimeUnits.MILLISECOND) : resolution);
    }

    public TimeDuration getTimeResolution() {

        return this.timeResolution;
    }

    public void setPolarizationProducts(SortedSet<StokesParameter> newSet) {

        this.polarizations = (newSet == null ? new TreeSet<StokesParameter>() : newSet);
    }
    @XmlList
    public SortedSet<StokesParameter> getPolarizationProducts() {

        return this.polarizations;
    }

    public void setAdditionalSpecifications(SortedMap<String, String> newMap) {

        this.additionalSpecifications =
            (newMap == null ? new TreeMap<String, String>() : newMap);
    }
    // Additional specifications are left out of the XML form of this class.
    @XmlTransient
    public SortedMap<String, String> getAdditionalSpecifications() {

        return this.additionalSpecifications;
    }


    /*
     * Public I/O methods
     */

    @Override
    public String toString() {

        StringBuilder buff = new StringBuilder();
        String EOL = StringUtil.EOL;

        buff.append("Frequency Range:  ").append(getFrequencyRange()).append( EOL );
        buff.append("Frequency Res'n:  ").append(getFrequencyResolution()).append( EOL );
        buff.append("Time Resolution:  ").append(getTimeResolution()).append( EOL );
        buff.append("Polarizations:    ").append(getPolarizationProducts()).append( EOL );
        buff.append("Additional Specs: ").append(getAdditionalSpecifications()).append( EOL );

        return buff.toString();
    }

    @Override
    public String toXml() throws XmlSerializationException {
    
        try {
		    return ModelUtility.getSharedInstance().getJaxbUtility
		        ().objectToXmlString(this);
        } catch(JAXBException ex ) {
            throw new XmlSerializationException( ex );
        }
    }

    public void writeAsXmlTo(Writer writer) throws JAXBException {

        ModelUtility.getSharedInstance().getJaxbUtility().writeObjectAsXmlTo(writer,
            this, null);
    }

    static public SkyFrequencySpecification fromXml(String xmlFile)
        throws JAXBException, XMLStreamException, FileNotFoundException {

        return ModelUtility.getSharedInstance().
            getJaxbUtility().xmlFileToObject(xmlFile, SkyFrequencySpecification.class);
    }

    static public SkyFrequencySpecification fromXml(Reader reader)
        throws JAXBException, XMLStreamException {

        return ModelUtility.getSharedInstance().getJaxbUtility().
            readObjectAsXmlFrom(reader, SkyFrequencySpecification.class, null);
    }


    /*
     * Equality and hash code definitions
     */

    /**
     * Creates a deep-copy of this resource instance.  The resultant object is
     * an "unpersisted" object.
     */
    @Override
    public SkyFrequencySpecification clone() {

        SkyFrequencySpecification clone = null;

        try {
            // super.clone copies only field references. Every mutable field is then replaced with
            // its own copy, so the clone shares none of them with this object. id and rowVersion
            // are reset so the clone reads as unpersisted.
            clone = (SkyFrequencySpecification) super.clone();
            clone.id = Identifiable.UNIDENTIFIED;
            clone.rowVersion = null;
            clone.setFrequencyRange(getFrequencyRange().clone());
            clone.setFrequencyResolution(getFrequencyResolution().clone());
            clone.setTimeResolution(getTimeResolution().clone());
            clone.setPolarizationProducts(
                new TreeSet<StokesParameter>(getPolarizationProducts()));
            clone.setAdditionalSpecifications(
                new TreeMap<String, String>(getAdditionalSpecifications()));
            return clone;
        } catch (Exception ex) {

            // Any failure while copying is rethrown unchecked, so callers need not handle
            // CloneNotSupportedException.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean equals(Object o) {

        if (o == this) return true;
        if (o == null) return false;
        // Requires an exact class match, so an instance never equals an instance of a subclass.
        if (!o.getClass().equals(getClass())) return false;

        SkyFrequencySpecification other =
            (SkyFrequencySpecification) o;

        // id and rowVersion are not compared, so a clone equals its source.
        return other.getFrequencyRange().equals(getFrequencyRange()) &&
            other.getFrequencyResolution().equals(getFrequencyResolution()) &&
            other.getTimeResolution().equals(getTimeResolution()) &&
            other.getPolarizationProducts().equals(getPolarizationProducts()) &&
            other.getAdditionalSpecifications().equals(getAdditionalSpecifications());
    }

    @Override
    public int hashCode() {

        int result = 17;

        result = 37 * result + getFrequencyRange().hashCode();
        result = 37 * result + getFrequencyResolution().hashCode();
        result = 37 * result + getTimeResolution().hashCode();
        // Reads the field directly. It is the same set the getter returns, so the hash stays
        // consistent with equals.
        result = 37 * result + this.polarizations.hashCode();
        result = 37 * result + getAdditionalSpecifications().hashCode();

        return result;
    }
}
