package edu.lorvero.sss.model.source;

import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.FluxDensity;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.ObjectUtility;

import java.net.URL;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The brightness of a subsource for one polarization, over a range of frequencies and a span of
 * time. This class holds every property any kind of brightness has; each kind (point, Gaussian,
 * disk, CLEAN components file, FITS file, unknown) re-declares and so exposes to XML only the
 * properties that make sense for it. Instances come from {@link #createBrightness}.
 * <p>
 * No getter returns null, except getBrightnessFile before a file has been set. Brightnesses are
 * ordered by frequency range, then polarization, then valid time, then the remaining values.
 * </p>
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public abstract class SourceBrightness implements Identifiable, Cloneable, Comparable<SourceBrightness> {

    private Long id;
    private BrightnessDistribution distributionType;
    private StokesParameter polarization;
    private FrequencyRange validFrequency;
    private TimeInterval validTime;
    private FluxDensity peakFluxDensity;
    private FluxDensity totalFluxDensity;
    private double majorAxisDiameter;
    private double minorAxisDiameter;
    private double positionAngle;
    private double limbDarkening;
    private URL brightnessFile;

    // Package-private, so only the kinds in this package can be made.
    SourceBrightness() {
        // The nullable properties go through their setters, so each gets its non-null default.
        // These setters can be overridden, and an override runs here before the subclass's own
        // fields are set.
        setId(null);
        // Each kind's constructor then replaces this with its own distribution.
        distributionType = BrightnessDistribution.getDefault();
        setPolarization(null);
        setValidFrequency(null);
        setValidTime(null);
        setPeakFluxDensity(null);
        setTotalFluxDensity(null);
        majorAxisDiameter = 0.0;
        minorAxisDiameter = 0.0;
        positionAngle = 0.0;
        limbDarkening = 0.0;
        brightnessFile = null;
    }

    /**
     * Makes a new brightness of the given kind; a null kind gives the default kind, UNKNOWN.
     *
     * @param kind the brightness distribution wanted
     * @return a new PointBrightness, GaussianBrightness, DiskBrightness, FitsFileBrightness,
     *         CleanFileBrightness or UnknownBrightness
     */
    public static SourceBrightness createBrightness(BrightnessDistribution kind) {
        // A switch on a null enum throws a NullPointerException, so null is replaced before the
        // switch.
        if (kind == null) {
            kind = BrightnessDistribution.getDefault();
        }

        switch (kind) {
            case POINT:
                return new PointBrightness();
            case GAUSSIAN:
                return new GaussianBrightness();
            case DISK:
                return new DiskBrightness();
            case FITS_FILE:
                return new FitsFileBrightness();
            case CLEAN_COMPONENTS_FILE:
                return new CleanFileBrightness();
            case UNKNOWN:
            default:
                return new UnknownBrightness();
        }
    }

    // Each kind fixes its distribution in its constructor.
    void setDistributionType(BrightnessDistribution newType) {
        distributionType = (newType == null) ? BrightnessDistribution.getDefault() : newType;
    }

    // A null id is stored as Identifiable.UNIDENTIFIED.
    private void setId(Long newId) {
        id = (newId == null) ? Identifiable.UNIDENTIFIED : newId;
    }

    /**
     * With access type NONE, JAXB writes only annotated members, so the id goes out as an
     * attribute.
     */
    @Override
    @XmlAttribute
    public Long getId() {
        return id;
    }

    @Override
    public void clearId() {
        setId(null);
    }

    // Null gives the default Stokes parameter, I.
    public void setPolarization(StokesParameter newPolarization) {
        polarization = (newPolarization == null) ? StokesParameter.getDefault() : newPolarization;
    }

    public StokesParameter getPolarization() {
        return polarization;
    }

    // Null gives a new, zero-width range at zero.
    public void setValidFrequency(FrequencyRange newRange) {
        validFrequency = (newRange == null) ? new FrequencyRange() : newRange;
    }

    public FrequencyRange getValidFrequency() {
        return validFrequency;
    }

    /**
     * Null gives a new TimeInterval, which covers every date a program meets.
     */
    @XmlElement
    public void setValidTime(TimeInterval newInterval) {
        validTime = (newInterval == null) ? new TimeInterval() : newInterval;
    }

    public TimeInterval getValidTime() {
        return validTime;
    }

    // Null gives zero janskys.
    public void setPeakFluxDensity(FluxDensity newDensity) {
        peakFluxDensity = (newDensity == null) ? new FluxDensity() : newDensity;
    }

    public FluxDensity getPeakFluxDensity() {
        return peakFluxDensity;
    }

    public void setTotalFluxDensity(FluxDensity newDensity) {
        totalFluxDensity = (newDensity == null) ? new FluxDensity() : newDensity;
    }

    public FluxDensity getTotalFluxDensity() {
        return totalFluxDensity;
    }

    public void setMajorAxisDiameter(double majorDiameter) {
        majorAxisDiameter = majorDiameter;
    }

    public double getMajorAxisDiameter() {
        return majorAxisDiameter;
    }

    public void setMinorAxisDiameter(double minorDiameter) {
        minorAxisDiameter = minorDiameter;
    }

    public double getMinorAxisDiameter() {
        return minorAxisDiameter;
    }

    public void setPositionAngle(double decimalDegrees) {
        positionAngle = decimalDegrees;
    }

    public double getPositionAngle() {
        return positionAngle;
    }

    public void setLimbDarkening(double darkening) {
        limbDarkening = darkening;
    }

    public double getLimbDarkening() {
        return limbDarkening;
    }

    public void setBrightnessFile(URL fileUrl) {
        brightnessFile = fileUrl;
    }

    public URL getBrightnessFile() {
        return brightnessFile;
    }

    /**
     * The copy is unidentified, and its frequency range, time interval and flux densities are
     * copies too; the file URL is shared, since URLs cannot change.
     */
    @Override
    public SourceBrightness clone() {
        try {
            // super.clone copies fields shallowly. The mutable values are replaced below with
            // copies, so a change to the copy never reaches the original. The enums are shared.
            SourceBrightness clone = (SourceBrightness) super.clone();
            // The copy carries no id of its own until one is assigned.
            clone.setId(null);
            clone.setValidFrequency(getValidFrequency().clone());
            clone.setValidTime(getValidTime().clone());
            clone.setPeakFluxDensity(getPeakFluxDensity().clone());
            clone.setTotalFluxDensity(getTotalFluxDensity().clone());
            return clone;
        } catch (CloneNotSupportedException ex) {
            // This class implements Cloneable, so this cannot happen. It is wrapped only because
            // the checked exception must be handled.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Equal brightnesses are of the same class and have equal values; the id is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) { return true; }
        // Comparing classes rather than using instanceof keeps equals symmetric between kinds.
        // compareTo then decides, and it ignores the id, as hashCode does.
        if (o == null || !o.getClass().equals(getClass())) { return false; }
        return compareTo((SourceBrightness) o) == 0;
    }

    @Override
    public int hashCode() {
        // Every value hashed here is also compared in compareTo. Objects that compare as 0 must
        // get the same hash, so no value compareTo ignores may be added.
        int result = 17;
        result = 37 * result + distributionType.hashCode();
        result = 37 * result + polarization.hashCode();
        // The frequency range and flux densities are left out: quantities in other units can be
        // equal while their hash codes differ.
        result = 37 * result + validTime.hashCode();
        // Double.compare and Double.hashCode both tell 0.0 from -0.0 and treat NaN as equal to
        // NaN, so these hashes agree with compareTo.
        result = 37 * result + Double.valueOf(majorAxisDiameter).hashCode();
        result = 37 * result + Double.valueOf(minorAxisDiameter).hashCode();
        result = 37 * result + Double.valueOf(positionAngle).hashCode();
        result = 37 * result + Double.valueOf(limbDarkening).hashCode();
        // The URL is hashed as text, matching compareTo, because URL.hashCode may look the host up
        // on the network.
        result = 37 * result + ((brightnessFile == null) ? 0 : brightnessFile.toString().hashCode());
        return result;
    }

    /**
     * Orders by the low and then the high end of the frequency range, then by polarization, valid
     * time, kind, peak and total flux density, the shape values and the file. Only brightnesses
     * equal in every value compare as 0, so a sorted set keeps all unequal ones.
     */
    @Override
    public int compareTo(SourceBrightness other) {
        int answer = getValidFrequency().getLowFrequency().compareTo(other.getValidFrequency().getLowFrequency());
        if (answer != 0) { return answer; }
        answer = getValidFrequency().getHighFrequency().compareTo(other.getValidFrequency().getHighFrequency());
        if (answer != 0) { return answer; }
        // Enums order by declaration, so reordering the StokesParameter or BrightnessDistribution
        // constants changes the sort order.
        answer = getPolarization().compareTo(other.getPolarization());
        if (answer != 0) { return answer; }
        answer = getValidTime().compareTo(other.getValidTime());
        if (answer != 0) { return answer; }
        // Two kinds with the same frequency, polarization and time still differ here. This keeps
        // distinct kinds apart in a sorted set.
        answer = distributionType.compareTo(other.distributionType);
        if (answer != 0) { return answer; }
        answer = getPeakFluxDensity().compareTo(other.getPeakFluxDensity());
        if (answer != 0) { return answer; }
        answer = getTotalFluxDensity().compareTo(other.getTotalFluxDensity());
        if (answer != 0) { return answer; }
        answer = Double.compare(majorAxisDiameter, other.majorAxisDiameter);
        if (answer != 0) { return answer; }
        answer = Double.compare(minorAxisDiameter, other.minorAxisDiameter);
        if (answer != 0) { return answer; }
        answer = Double.compare(positionAngle, other.positionAngle);
        if (answer != 0) { return answer; }
        answer = Double.compare(limbDarkening, other.limbDarkening);
        if (answer != 0) { return answer; }
        // Files are compared as text, because URL.equals may look the host up on the network. A
        // missing file sorts before any file.
        String file = (brightnessFile == null) ? null : brightnessFile.toString();
        String otherFile = (other.brightnessFile == null) ? null : other.brightnessFile.toString();
        return ObjectUtility.compare(file, otherFile);
    }
}
