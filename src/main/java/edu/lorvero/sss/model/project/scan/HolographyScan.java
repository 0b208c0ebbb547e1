/*
 * Models a holography raster scan: a grid plus pointing and calibration settings, from which an
 * estimated duration is computed. When the scan belongs to a scheduling block, the pointing
 * resource is registered with that block and the block's instance is stored;
 * syncResourcesWithSchedBlock repeats that registration after the parent's sync. Time
 * specifications are never read from or written to XML. Instead, getTimeSpec and
 * getTimeSpecPosition recompute DURATION_UT from the grid traversal time plus pointing and
 * calibration overhead, capped at the maximum hours. Most setters bound as required XML attributes
 * reject zero or negative input; seconds per pointing is stored as given.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.project.NormalSchedBlock;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.validation.Validator;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement
@XmlType(
    propOrder = {
        "scanPointingResource",
        "grid"
    }
)
public class HolographyScan extends Scan {

    // Never null: the constructor creates a grid and setGrid ignores null, so later code can call
    // methods on it without a check.
    private HolographyGrid grid;
    // Upper bound in hours for the estimated duration; getApproxDuration replaces any longer
    // estimate with exactly this value.
    private double maxHours;
    // May be null; isUsing, hashCode and clone each handle that case.
    private Resource pointingResource;
    private double pointingSeconds;
    // Raster lines per pointing. It is a divisor in getApproxDuration, so the setter keeps it at 1
    // or more.
    private int pointingInterval;
    private double calibrationSeconds;
    // Raster lines per calibration, kept at 1 or more for the same division.
    private int calibrationInterval;

    private static final Logger LOG = LoggerFactory.getLogger(HolographyScan.class);

    public HolographyScan() {
        super();

        setName("HoloRaster");
        grid = new HolographyGrid();

        // sensible defaults
        maxHours = 10.0;
        pointingSeconds = 180.0;
        pointingInterval = 3;
        calibrationSeconds = 20.0;
        calibrationInterval = 2;
    }

    // JAXB writes this private property as a reference to the resource's XML ID rather than as a
    // nested element. Unlike setPointingResource, this stores the value directly, without going
    // through the scheduling block.
    @XmlIDREF
    private void setScanPointingResource(Resource r) {
        this.pointingResource = r;
    }

    private Resource getScanPointingResource() {
        return this.pointingResource;
    }

    @XmlElement
    private void setGrid(HolographyGrid newGrid) {
        // Ignoring null keeps the grid non-null for getApproxDuration, toSummaryString, equals,
        // hashCode and clone.
        if (newGrid != null) {
            this.grid = newGrid;
        }
    }

    /** Gets the grid, which specifies the raster grid. */
    public HolographyGrid getGrid() {
        return this.grid;
    }

    @XmlTransient
    public void setPointingResource(Resource newResource) {
        NormalSchedBlock sb = this.getSchedulingBlock();

        // With a scheduling block present, the stored value is whatever the block's addResource
        // returns, not necessarily the argument. With no block, or a null argument, the value is
        // stored as given, which lets null clear the resource.
        if ((newResource != null) && (sb != null)) {
            setScanPointingResource(sb.addResource(newResource));
        }
        else {
            setScanPointingResource(newResource);
        }
    }

    /** Gets the pointing resource. */
    public Resource getPointingResource() {
        return this.getScanPointingResource();
    }

    @XmlAttribute(required = true)
    public void setRasterLinesBetweenCalibrations(int numLines) {
        // Zero would cause an integer division by zero in getApproxDuration, so values below 1 are
        // rejected before the field changes.
        if (numLines < 1) {
           throw new IllegalArgumentException(
                        "There must be at least one holography line between " +
                        "calibrations; " + numLines + " is not a valid value.");
        }

        this.calibrationInterval = numLines;
    }

    public int getRasterLinesBetweenCalibrations() {
        return this.calibrationInterval;
    }

    @XmlAttribute(required = true)
    public void setSecondsPerCalibration(double seconds) {
        if (seconds <= 0.0) {
           throw new IllegalArgumentException("Seconds per calibration must " +
                        "be positive; " + seconds + " is not a valid value.");
        }

        this.calibrationSeconds = seconds;
    }

    public double getSecondsPerCalibration() {
        return this.calibrationSeconds;
    }

    @XmlAttribute(required = true)
    public void setRasterLinesBetweenPointings(int numLines) {
        // Same rule as for calibrations: this value divides the line count when pointings are
        // counted.
        if (numLines < 1) {
           throw new IllegalArgumentException("There must be at least one " +
                         "holography line between pointings; " + numLines +
                         " is not a valid value.");
        }

        this.pointingInterval = numLines;
    }

    public int getRasterLinesBetweenPointings() {
        return this.pointingInterval;
    }

    @XmlAttribute(required = true)
    public void setSecondsPerPointing(double seconds) {
        this.pointingSeconds = seconds;
    }

    public double getSecondsPerPointing() {
        return this.pointingSeconds;
    }

    @XmlAttribute(required = true)
    public void setMaximumHours(double newMax) {
        // The rejected value leaves the previous maximum, 10 hours by default, in place.
        if (newMax <= 0.0) {
            throw new IllegalArgumentException("Maximum hours must be " +
                         "positive; " + newMax + " is not a valid value.");
        }

        this.maxHours = newMax;
    }

    public double getMaximumHours() {
        return this.maxHours;
    }

    /** Appends the resources required to use this specific kind of scan. */
    @Override
    protected List<Resource> appendExtraResources(List<Resource> resourceList) {
        // The pointing resource is added even when it is null, so the returned list can hold a
        // null entry.
        resourceList.add(this.getScanPointingResource());
        return resourceList;
    }

    @Override
    public void syncResourcesWithSchedBlock() {
        super.syncResourcesWithSchedBlock();
        // Passing the current resource back through the public setter registers it with the
        // current scheduling block and keeps the block's returned instance.
        setPointingResource(this.getPointingResource());
    }

    /** Determines if the given resource is required to observe this scan. */
    @Override
    public boolean isUsing(Resource resource) {
        boolean isUsing = super.isUsing(resource);

        if (!isUsing) {
            // A null query counts as used only when no pointing resource is set.
            if (resource == null) {
                isUsing = (this.getScanPointingResource() == null);
            }
            else {
                isUsing = resource.equals(this.getScanPointingResource());
            }
        }
        return isUsing;
    }

    /** Gets a return copy of the ScanTimeSpecification for the given scan. */
    @Override
    public ScanTimeSpecification getTimeSpec() {
        ScanTimeSpecification sts = super.getTimeSpec();
        // DURATION_UT is set on the object the parent returns, and only then is a copy taken,
        // unlike getTimeSpecPosition, which copies first. This estimate uses the non-final
        // calibration count.
        sts.set(ScanTimeType.DURATION_UT, getApproxDuration(false));
        return sts.clone();
    }

    /** Gets a return copy of the ScanTimeSpecification for the given scan. */
    @Override
    public ScanTimeSpecification getTimeSpecPosition(boolean finalScan) {
        // Copying before setting means the computed duration goes only into the returned copy. A
        // true finalScan adds one calibration to the estimate.
        ScanTimeSpecification sts = super.getTimeSpec().clone();
        sts.set(ScanTimeType.DURATION_UT, getApproxDuration(finalScan));
        return sts;
    }

    /** We make sure HolographyScans do not get assigned a ScanTimeSpecification. */
    @Override
    @XmlTransient
    protected ScanTimeSpecification getXmlTimeSpec() {
        // Returning null keeps a time spec out of the XML, because the duration is always
        // recomputed from the raster settings.
        return null;
    }

    /**
     * We make sure HolographyScans do not get assigned a ScanTimeSpecification.
     */
    @Override
    protected void setXmlTimeSpec(ScanTimeSpecification newSpec) {
        // do nothing
    }

    private TimeDuration getApproxDuration(boolean finalScan) {
        HolographyGrid grid = this.getGrid();
        TimeDuration approxDur = grid.getApproxTimeToTraverse();

        int ptgInterval = this.getRasterLinesBetweenPointings();
        int calInterval = this.getRasterLinesBetweenCalibrations();
        // When moving in azimuth first, the number of raster lines comes from the elevation line's
        // points per line; otherwise it comes from the azimuth line's.
        int lineCount = (grid.isToMoveInAzimuthFirst()) ?
                        grid.getElevationLine().getPointsPerLine() :
                        grid.getAzimuthLine().getPointsPerLine();

        // let's figure out how many pointings there would be
        int pointings = 1  + (lineCount - 1) / ptgInterval;

        // Base calibration count. Three are added for each further pointing, and the final scan
        // starts from 4 instead of 3.
        int calStart = 3;

        // the final scan gets one more calibration
        if (finalScan) {
            calStart = 4;
        }

        // each calibration is repeated 3 times
        int calibrations = calStart + 3 * ((lineCount - 1) / ptgInterval);
        // When calibrations come more often than pointings, only those that do not coincide with a
        // pointing are added. Example with the defaults (pointing interval 3, calibration interval
        // 2), 10 lines, non-final: pointings = 1 + 9/3 = 4, calibrations = 3 + 3*3 = 12, dupCount
        // = 3, calCount = 9/2 = 4, so extraCals = 1 and calibrations = 13.
        if (calInterval < ptgInterval) {
            int dupCount = (lineCount - 1) / ptgInterval;
            int calCount = (lineCount - 1) / calInterval;
            int extraCals = calCount - dupCount;

            if (extraCals > 0) {
                calibrations += extraCals;
            }
        }

        if ((calibrations * 3) < pointings) {
            LOG.info("Set calibrations to multiple of pointings cal=" +
                     calibrations + " ptgs=" + pointings);
            calibrations = pointings * 3;
        }

        // Assume that we spend 3 seconds slewing before observing each
        // calibration.
        double ptgSecs = this.getSecondsPerPointing();
        double ptgSeconds = pointings * ptgSecs;
        double calSecs = this.getSecondsPerCalibration();
        // Each calibration is charged 3 extra seconds. Continuing the example with the defaults:
        // 13 × (20 + 3) = 299 s of calibration, plus 4 × 180 = 720 s of pointing, both added to
        // the traversal time.
        double calSeconds = calibrations * (calSecs + 3.0);

        approxDur.add(new TimeDuration(
                    BigDecimal.valueOf(ptgSeconds), TimeUnits.SECOND));
        approxDur.add(new TimeDuration(
                    BigDecimal.valueOf(calSeconds), TimeUnits.SECOND));

        // The total is converted to hours only to compare it with the maximum. If it is exceeded,
        // the duration is set to exactly the maximum rather than scaled down.
        double calcedHours = approxDur.toUnits(TimeUnits.HOUR).doubleValue();

        // If we have exceeded the max hours of raster, just make it equal
        // to the max hours.
        if (calcedHours > this.getMaximumHours()) {
            approxDur.set(BigDecimal.valueOf(getMaximumHours()), TimeUnits.HOUR);
        }

        return approxDur;
    }

    /** {@inheritDoc} */
    @Override
    public String toSummaryString() {
        StringBuilder buff = new StringBuilder(super.toSummaryString());
        buff.append(", azPts=").append(this.getGrid().getAzimuthLine().getPointsPerLine());
        buff.append(", elPts=").append(this.getGrid().getElevationLine().getPointsPerLine());
        buff.append(", dwellSec=").append(this.getGrid().getDwellTimeInSeconds());
        buff.append(", initDir=").append(
                        (this.getGrid().isToMoveInAzimuthFirst()) ? "AZ" : "EL");
        buff.append(", initAzDir=").append(this.getGrid().getAzimuthLine().getInitialDirection());
        buff.append(", initElDir=").append(this.getGrid().getElevationLine().getInitialDirection());
        buff.append(", maxHrs=").append(this.getMaximumHours());
        buff.append(", calInt=").append(this.getRasterLinesBetweenCalibrations());
        buff.append(", calSec=").append(this.getSecondsPerCalibration());
        buff.append(", ptgInt=").append(this.getRasterLinesBetweenPointings());
        buff.append(", ptgSec=").append(this.getSecondsPerPointing());

        return buff.toString();
    }

    /** {@inheritDoc} */
    @Override
    @XmlTransient
    public Validator getValidator() {
        // A new validator is built on each call; it adds the pointing-resource check to the
        // generic scan checks.
        return new HolographyScanValidator();
    }

    /** {@inheritDoc} */
    @Override
    public HolographyScan clone() {
        HolographyScan clone = null;

        try {
            clone = (HolographyScan) super.clone();
            // The grid is copied so the clone never shares it with the original.
            clone.setGrid(this.getGrid().clone());

            Resource thisPtgRsrc = this.getPointingResource();

            if (thisPtgRsrc != null) {
                Resource clonedResource = thisPtgRsrc.cloneItem();
                // The copy passes through setPointingResource, so if the clone has a scheduling
                // block, the stored value is that block's addResource result. When the original
                // has no resource, the clone keeps the null from the shallow copy.
                clone.setPointingResource(clonedResource);
            }

            return clone;
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!super.equals(o)) {
            return false;
        }

        HolographyScan other = (HolographyScan) o;
        // Scalar settings are compared first; the grid and the pointing resource are compared only
        // while everything so far matches.
        boolean areEqual =
                       (this.getRasterLinesBetweenCalibrations() ==
                        other.getRasterLinesBetweenCalibrations()) &&
                       (this.getRasterLinesBetweenPointings() ==
                        other.getRasterLinesBetweenPointings()) &&
                       (this.getSecondsPerCalibration() ==
                        other.getSecondsPerCalibration()) &&
                       (this.getSecondsPerPointing() ==
                        other.getSecondsPerPointing()) &&
                       (this.getMaximumHours() == other.getMaximumHours());

        if (areEqual) {
            areEqual = this.getGrid().equals(other.getGrid());
        }

        if (areEqual) {
            areEqual = ObjectUtility.objectsAreEqual(this.getPointingResource(),
                                                     other.getPointingResource());
        }

        return areEqual;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        int result = 37 * super.hashCode();
        result = 37 * result + Integer.valueOf(getRasterLinesBetweenCalibrations()).hashCode();
        result = 37 * result + Integer.valueOf(getRasterLinesBetweenPointings()).hashCode();
        result = 37 * result + Double.valueOf(getSecondsPerCalibration()).hashCode();
        result = 37 * result + Double.valueOf(getSecondsPerPointing()).hashCode();
        result = 37 * result + Double.valueOf(getMaximumHours()).hashCode();
        result = 37 * result + this.getGrid().hashCode();

        // A null pointing resource adds nothing to the hash.
        if (this.getPointingResource() != null) {
            result = 37 * result + this.getPointingResource().hashCode();
        }

        return result;
    }
}
