package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.DopplerSpecification;
import edu.lorvero.sss.astronomy.DopplerTracker;
import edu.lorvero.sss.astronomy.SpectralLine;
import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.astronomy.VelocityConvention;
import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.KeyValue;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.util.StringUtil;

import java.io.PrintWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Captures some sort of specification for the spectral line characteristics
 * of a dataset.  After a quantity of data has been collected, cut, or
 * generated, it will have a velocity range across the spectrum, a chunk width
 * (how wide a sub-band before you input another set of data), and a time width
 * (how long a data collection "dump" lasts, before moving on to the next
 * "dump").  Finally, polarization products will be represented by this data.
 *
 */
@XmlRootElement
public class SpectralLineSpecification
    implements Cloneable {

    /*
     * Fields
     */
    private static final BigDecimal TWO = new BigDecimal("2.0");

    /**
     * As in SkyFrequencySpecification, id and rowVersion are reset by clearId and clone and play
     * no part in equals or hashCode.
     */
    private Long id;
    private Long rowVersion = null;
    private SpectralLine line;
    private DopplerSpecification dopplerSpecs;
    private LinearVelocity velocityBandwidth;
    private LinearVelocity velocityResolution;
    private TimeDuration timeResolution;
    private SortedSet<StokesParameter> polarizations;
    private SortedMap<String, String> additionalSpecifications;


    /*
     * Constructors
     */

    public SpectralLineSpecification() {
        // Every field starts non-null, and the setters substitute defaults for null, so the
        // calculations and equals use the getters without checks.
        this.id                      = Identifiable.UNIDENTIFIED;
        this.line                    = new SpectralLine();
        this.dopplerSpecs            = new DopplerSpecification();
        this.velocityBandwidth       = new LinearVelocity();
        this.velocityResolution      = new LinearVelocity();
        this.timeResolution          = new TimeDuration("0.0", TimeUnits.MILLISECOND);
        this.polarizations           = new TreeSet<StokesParameter>();
        this.additionalSpecifications = new TreeMap<String, String>();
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

    /**
     * If you do not know the time or location of observation, do not use this
     * method.
     *
     * @return the converted sky frequency spectrum, assuming an observation
     *     from the VLA right now, or {@code null} if the conversion failed.
     *
     * @deprecated use {@link #toSkyFrequencySpecification(EarthPosition, Date)}
     *     and force yourself to think about where and when this problem is
     *     observed.  This is NOT a safe method.
     * @see #toSkyFrequencySpecification(EarthPosition, Date)
     */
    @Deprecated
    public SkyFrequencySpecification toSkyFrequencySpecification() {

        SkyFrequencySpecification skyFreqSpec = null;

        try {

            // Null position and time fall back to the VLA and the current moment. Any exception,
            // checked or not, is swallowed and null is returned.
            skyFreqSpec = toSkyFrequencySpecification(null, null);

        } catch (Exception e) {
        }

        return skyFreqSpec;
    }

    /**
     * Uses the the velocity bandwidth and velocity resolution, along with the
     * Doppler specifications to adjust the sky frequency range and sky
     * frequency resolution fields to correspond to the Doppler shifted
     * spectrum based on the given observer and time of observation.
     * Dependent fields like the time resolution and polarization settings are
     * copied from the spectral line specification into the sky frequency
     * specification.
     *
     * @param observer the position on the Earth where the corresponding sky
     *     signal will be observed.  If {@code null}, the VLA is assumed.
     * @param time the time when the corresponding sky signal will be
     *     observed.  If {@code null}, then an observation right now is
     *     assumed.
     *
     * @return the converted sky frequency spectrum object, with the frequency
     *     range and resolution values set from the observed Doppler values.
     *
     * @throws CoordinateConversionException if a problem occurred when
     *     calculating the observed Doppler values.
     */
    public SkyFrequencySpecification toSkyFrequencySpecification(
            EarthPosition observer, Date time)
        throws CoordinateConversionException {

        // Time resolution, polarizations and additional specifications are copied, so the result
        // shares none of them with this specification.
        SkyFrequencySpecification skyFreqSpec = new SkyFrequencySpecification();
        skyFreqSpec.setTimeResolution(getTimeResolution().clone());
        skyFreqSpec.setPolarizationProducts(
            new TreeSet<StokesParameter>(getPolarizationProducts()));
        skyFreqSpec.setAdditionalSpecifications(
            new TreeMap<String, String>(getAdditionalSpecifications()));

        // With a null time, each Doppler calculation reads the clock again. Range and resolution
        // may therefore be computed for slightly different instants.
        skyFreqSpec.setFrequencyRange(calculateSkyFrequencyRange(observer, time));
        skyFreqSpec.setFrequencyResolution(calculateSkyFrequencyResolution(observer, time));

        return skyFreqSpec;
    }

    /**
     * Based on the Doppler settings of this spectral line specification, this
     * methods calculates and returns the "observed" frequency range based on
     * the given time and location of hypothetical observers of the created
     * sky signal.
     *
     * @param observer the position on the Earth where the corresponding sky
     *     signal will be observed.  If {@code null}, the VLA is assumed.
     * @param time the time when the corresponding sky signal will be
     *     observed.  If {@code null}, then an observation right now is
     *     assumed.
     *
     * @return the converted sky frequency spectrum range.
     *
     * @throws CoordinateConversionException if a problem occurred when
     *     calculating the observed Doppler values.
     */
    public FrequencyRange calculateSkyFrequencyRange(EarthPosition observer, Date time)
        throws CoordinateConversionException {

        // The "LinearVelocity.divideBy" should return the calling object...
        LinearVelocity halfVelocityBandWidth = getVelocityBandwidth().clone().divideBy(TWO);

        // The clone before divideBy keeps the stored bandwidth unchanged. The half width is
        // applied on either side of the source velocity: a 100 km/s bandwidth around 20 km/s gives
        // endpoints of -30 and 70 km/s.
        return calcSkyFreqRange(observer, time, halfVelocityBandWidth);
    }

    /**
     * Based on the Doppler settings of this spectral line specification, this
     * methods calculates and returns the "observed" frequency resolution based
     * on the given time and location of hypothetical observers of the created
     * sky signal.
     *
     * @param observer the position on the Earth where the corresponding sky
     *     signal will be observed.  If {@code null}, the VLA is assumed.
     * @param time the time when the corresponding sky signal will be
     *     observed.  If {@code null}, then an observation right now is
     *     assumed.
     *
     * @return the converted sky frequency "spectrum."
     *
     * @throws CoordinateConversionException if a problem occurred when
     *     calculating the observed Doppler values.
     */
    public Frequency calculateSkyFrequencyResolution(EarthPosition observer, Date time)
        throws CoordinateConversionException {

        // The "LinearVelocity.divideBy" should return the calling object...
        LinearVelocity halfVelocityResolution = getVelocityResolution().clone().divideBy(TWO);

        // The resolution is treated as a narrow band of that velocity width, centred on the source
        // velocity, and the width of its shifted frequency range is the frequency resolution. A 2
        // km/s resolution spans the source velocity minus 1 to plus 1 km/s.
        return calcSkyFreqRange(observer, time, halfVelocityResolution).getWidth();
    }

    private FrequencyRange calcSkyFreqRange(
            EarthPosition observer,
            Date time,
            LinearVelocity halfVelBw)
        throws CoordinateConversionException {

        // Shifts a velocity band twice halfVelBw wide, centred on the Doppler velocity, into an
        // observed frequency range. halfVelBw itself is never modified, because every arithmetic
        // step works on a clone.
        FrequencyRange answer = null;

        // The conversion approach depends on the Doppler velocity convention.
        VelocityConvention vc = getDopplerSpecs().getVelocityConvention();
        LinearVelocity sourceVelocityMid = getDopplerSpecs().getVelocity();
        // A missing Doppler velocity is treated as a default LinearVelocity, so the range can
        // still be built.
        if (sourceVelocityMid == null) sourceVelocityMid = new LinearVelocity();

        // Every convention except REDSHIFT maps each endpoint velocity to its own frequency, so
        // the range follows the convention's mapping at both edges, not only at the centre.
        if (!vc.equals(VelocityConvention.REDSHIFT)) {

            // Treat the endpoints as discrete velocity points and shift
            // each of them separately.
            LinearVelocity sourceVelocitySlow =
                sourceVelocityMid.clone().subtract(halfVelBw);
            LinearVelocity sourceVelocityFast =
                sourceVelocityMid.clone().add(halfVelBw);

            LinearVelocity radial1 =
                calcRadialVelocity(observer, time, sourceVelocitySlow);
            LinearVelocity radial2 =
                calcRadialVelocity(observer, time, sourceVelocityFast);

            Frequency frequency1 = getLine().getShiftedFrequency(
                radial1, vc);
            Frequency frequency2 = getLine().getShiftedFrequency(
                radial2, vc);
            answer = new FrequencyRange(frequency1, frequency2);
        } else {

            // Shift the center velocity and build the range around the
            // resulting center sky frequency.
            LinearVelocity radial =
                calcRadialVelocity(observer, time, sourceVelocityMid);
            // For REDSHIFT only the centre velocity is shifted. The width comes from the
            // convention's approximation using the full velocity width, which is halfVelBw doubled
            // back.
            Frequency centerSkyFreq =
                getLine().getShiftedFrequency(radial, vc);

            // Just use the center velocity shift to calculate this.
            Frequency bw = vc.getApproximateBandwidth(
                centerSkyFreq, halfVelBw.clone().multiplyBy("2.0"));

            // The range is built symmetrically around the shifted centre frequency.
            answer = new FrequencyRange().setCenterAndWidth(centerSkyFreq, bw);
        }

        return answer;
    }

    /**
     * Determines the shifted sky frequency for a given time and
     * geo-position of earth for this spectral line according to its
     * Doppler specifications.
     * @param observer the position on the Earth where the corresponding sky
     *     signal will be observed.  If {@code null}, the VLA is assumed.
     * @param time the time when the corresponding sky signal will be
     *     observed.  If {@code null}, then an observation right now is
     *     assumed.
     * @return the converted sky frequency for the given input time/location.
     * @throws CoordinateConversionException if there is a problem
     * converting velocity to frequency
     */
    public Frequency getShiftedFrequency(
            EarthPosition observer,
            Date time) throws CoordinateConversionException {

        // Shifts only the Doppler velocity itself, the centre of the band, with no bandwidth
        // applied.
        DopplerSpecification doppSpecs = getDopplerSpecs();

        LinearVelocity v = calcRadialVelocity(observer,
                time,
                doppSpecs.getVelocity());

        return getLine().getShiftedFrequency(v,
                        doppSpecs.getVelocityConvention());
    }

    private LinearVelocity calcRadialVelocity(EarthPosition observer,
            Date time, LinearVelocity sourceVelocity)
            throws CoordinateConversionException {

        // Null observer and time default to the VLA position and the current clock time, read anew
        // on every call.
        EarthPosition where = (observer != null ? observer : EarthPosition.VLA());
        Date when = (time != null ? time : new Date());

        // A new tracker is made per call and set up from the Doppler position, rest frame and
        // convention, so no tracker state carries over between calls.
        DopplerTracker dt = new DopplerTracker(where);
        DopplerSpecification ds = getDopplerSpecs();
        dt.setSource(ds.getPosition(),
                sourceVelocity,
                ds.getRestFrame(),
                ds.getVelocityConvention());

        return dt.calculateRelativeVelocity(when);
    }

    public void setLine(SpectralLine newLine) {

        this.line = (newLine == null ? new SpectralLine() : newLine);
    }

    public SpectralLine getLine() {

        return this.line;
    }

    public void setDopplerSpecs(DopplerSpecification newSpecs) {

        this.dopplerSpecs = (newSpecs == null ? new DopplerSpecification() : newSpecs);
    }

    public DopplerSpecification getDopplerSpecs() {

        return this.dopplerSpecs;
    }

    public void setVelocityBandwidth(LinearVelocity newBandwidth) {

        this.velocityBandwidth =
            (newBandwidth == null ? new LinearVelocity() : newBandwidth);
    }

    public LinearVelocity getVelocityBandwidth() {

        return this.velocityBandwidth;
    }

    public void setVelocityResolution(LinearVelocity newResolution) {

        // A null resolution becomes a copy of the current bandwidth, so setVelocityBandwidth must
        // run first for this default to match it. The copy does not follow later bandwidth
        // changes.
        this.velocityResolution =
            (newResolution == null ? getVelocityBandwidth().clone() : newResolution);
    }

    public LinearVelocity getVelocityResolution() {

        return this.velocityResolution;
    }

    public void setTimeResolution(TimeDuration resolution) {

        this.timeResolution = (resolution == null ? new TimeDuration("0.0", TimeUnits.MILLISECOND) : resolution);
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

    @XmlTransient
    public SortedMap<String, String> getAdditionalSpecifications() {

        return this.additionalSpecifications;
    }

    /**
     * JAXB reads and writes additional specifications through this private key/value array view,
     * because the map getter is marked transient.
     */
    @XmlElementWrapper(name="additionalSpecifications")
    @XmlElement(name="additionalSpecification")
    private KeyValue.StringString[] getXmlAdditionalSpecifications() {

        return KeyValue.StringString.mapToArray(getAdditionalSpecifications());
    }

    private void setXmlAdditionalSpecifications(KeyValue.StringString[] yyy) {

        // The map this object already holds is handed over as the target for the read entries.
        KeyValue.StringString.arrayToMap(yyy, getAdditionalSpecifications());
    }


    /*
     * Public I/O methods
     */

    /**
     * Use this method to write out the Spectral line specification as text
     * instead of XML. <p>
     * @param out When using this method pass a buffered writer to decrease
     * file-access times
     */
    void writeText (Writer out)  {

        // Exactly RR, RL, LR and LL prints as FULL, and exactly RR and LL prints as DUAL; any
        // other set is listed as is. Sets compare by content, so the order in which they were
        // built does not matter.
        String pp = getPolarizationProducts().toString();

        if (getPolarizationProducts()
                .equals(new TreeSet<StokesParameter>(
                        Arrays.asList(StokesParameter.RR,
                                      StokesParameter.RL,
                                      StokesParameter.LR,
                                      StokesParameter.LL)))) {
            pp = "[FULL]";
        } else if (getPolarizationProducts()
                .equals(new TreeSet<StokesParameter>(
                        Arrays.asList(StokesParameter.RR,
                                      StokesParameter.LL)))) {
            pp = "[DUAL]";
        }

        StringBuilder additionalSpecs = new StringBuilder();
        // Builds key=value pairs joined by commas, for example a=1,b=2. The trailing comma is
        // removed only when something was appended, since deleteCharAt on an empty builder would
        // throw.
        if (!additionalSpecifications.isEmpty()) {
            for (String key : additionalSpecifications.keySet()) {
                additionalSpecs.append(key).append("=").
                    append(additionalSpecifications.get(key)).append(",");
            }
            additionalSpecs.deleteCharAt(additionalSpecs.length() - 1);
        }
        // The PrintWriter is neither flushed nor closed, so the caller's writer stays open and
        // flushing it is left to the caller.
        PrintWriter mWriter = new PrintWriter(out);
        // Writes nine fields separated by "; " and ended by a bare \n on every platform. The
        // substring strips the brackets from the set text or from [FULL]/[DUAL], and an empty set
        // gives an empty field. Null values print as the word null.
        mWriter.printf("%s; %s; %s; %s; %s; %s; %s; %s; %s\n",
                getLine().getSpecies(),
                getLine().getFrequency(),
                getDopplerSpecs().getRestFrame(),
                getDopplerSpecs().getVelocityConvention(),
                getDopplerSpecs().getVelocity(),
                getVelocityBandwidth(),
                getVelocityResolution(),
                pp.substring(1, pp.length() - 1),    //to get rid of the brackets
                //            [<Stokes Product>][,<Stokes Product>]
                additionalSpecs.toString()
                );
    }

    @Override
    public String toString() {

        // Shows only the line, bandwidth and resolutions; Doppler settings, polarizations and
        // additional specifications are left out.
        StringBuilder buff = new StringBuilder();
        String EOL = StringUtil.EOL;

        buff.append("Spectral Line:").append( EOL ).
            append('{').append( EOL ).append(getLine()).append('}').append( EOL );
        buff.append("Velocity Bandwidth:  ").append(getVelocityBandwidth()).append( EOL );
        buff.append("Velocity Resolution: ").append(getVelocityResolution()).append( EOL );
        buff.append("Time Resolution:     ").append(getTimeResolution()).append( EOL );

        return buff.toString();
    }

    /*
     * Equality and hash code definitions
     */


    /**
     * Creates a deep-copy of this resource instance.  The resultant object is
     * an "unpersisted" object.
     */
    @Override
    public SpectralLineSpecification clone() {

        SpectralLineSpecification clone = null;

        try {
            // Line, velocities, time resolution and collections are replaced with copies. id and
            // rowVersion are reset so the clone reads as unpersisted.
            clone = (SpectralLineSpecification) super.clone();
            clone.id = Identifiable.UNIDENTIFIED;
            clone.rowVersion = null;
            clone.setLine(getLine().clone());
            clone.setDopplerSpecs(getDopplerSpecs().clone());
            clone.setVelocityBandwidth(getVelocityBandwidth().clone());
            clone.setVelocityResolution(getVelocityResolution().clone());
            clone.setTimeResolution(getTimeResolution().clone());
            clone.setPolarizationProducts(
                new TreeSet<StokesParameter>(getPolarizationProducts()));
            clone.setAdditionalSpecifications(
                new TreeMap<String, String>(getAdditionalSpecifications()));
            return clone;
        } catch (Exception ex) {

            // Any failure while copying is rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean equals(Object o) {

        if (o == this) return true;
        if (o == null) return false;
        if (!o.getClass().equals(getClass())) return false;

        SpectralLineSpecification other = (SpectralLineSpecification) o;

        // Doppler specs are compared with a null-tolerant helper before the remaining fields. id
        // and rowVersion play no part.
        if (!ObjectUtility.objectsAreEqual(
                getDopplerSpecs(),
                other.getDopplerSpecs())) {
            return false;
        }

        return other.getLine().equals(getLine()) &&
            other.getVelocityBandwidth().equals(getVelocityBandwidth()) &&
            other.getVelocityResolution().equals(getVelocityResolution()) &&
            other.getTimeResolution().equals(getTimeResolution()) &&
            other.getPolarizationProducts().equals(getPolarizationProducts()) &&
            other.getAdditionalSpecifications().equals(getAdditionalSpecifications());
    }

    @Override
    public int hashCode() {

        int result = 17;

        // Doppler specs are left out of the hash. Equal objects still hash alike, because every
        // field used here is also compared in equals.
        result = 37 * result + getLine().hashCode();
        result = 37 * result + getVelocityBandwidth().hashCode();
        result = 37 * result + getVelocityResolution().hashCode();
        result = 37 * result + getTimeResolution().hashCode();
        result = 37 * result + getPolarizationProducts().hashCode();
        result = 37 * result + getAdditionalSpecifications().hashCode();

        return result;
    }
}
