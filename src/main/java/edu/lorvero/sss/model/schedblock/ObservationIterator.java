/*
 * Walks scheduling blocks and their scans, simulating how the EVLA telescope would carry out each
 * scan and writing the resulting times, sky and horizontal positions, antenna motion, tuning and
 * shadowing into the shared iterator state. Before each scheduling block it fixes the block's
 * start time and seeds the motion simulator with an initial azimuth and elevation. Before each
 * scan it validates the scan, finds the start position, end time and end position, slews the
 * simulator between their horizontal forms, and derives setup and Doppler times before storing
 * everything in the state. The public setters set overrides and options that these two hooks read,
 * and one sidereal-time object is reused as scratch by several steps.
 */
package edu.lorvero.sss.model.schedblock;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.SimpleSkyPosition;
import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.JulianDate;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.parameter.ParameterProvider;
import edu.lorvero.sss.model.project.NormalSchedBlock;
import edu.lorvero.sss.model.project.SchedulingBlock;
import edu.lorvero.sss.model.project.scan.OtfMosaicScan;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.project.scan.ScanMode;
import edu.lorvero.sss.model.project.scan.ScanTimeSpecification;
import edu.lorvero.sss.model.project.scan.TippingOrder;
import edu.lorvero.sss.model.project.scan.TippingScan;
import edu.lorvero.sss.model.resource.AntennaElectronics;
import edu.lorvero.sss.model.resource.AntennaShadow;
import edu.lorvero.sss.model.resource.TelescopeType;
import edu.lorvero.sss.model.resource.TuningSpecification;
import edu.lorvero.sss.model.resource.evla.EvlaAntennaArray;
import edu.lorvero.sss.model.resource.evla.EvlaPointingPosition;
import edu.lorvero.sss.model.resource.evla.EvlaTelescopeMotionSimulator;
import edu.lorvero.sss.model.script.ScanScripterOtfMosaic;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.util.SourceNotFoundException;
import edu.lorvero.sss.validation.ValidationPurpose;
import edu.lorvero.sss.validation.Validator;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObservationIterator extends ScheduleIterator<ObservationIteratorState> {

    /**
     * Fallback pointing used when neither an override nor the normal scheduling block's assumed
     * pointing supplies an azimuth or elevation.
     */
    private static final Angle DEFAULT_AZ			= new Angle("225.0");
    private static final Angle DEFAULT_EL			= new Angle("35.0");
    private static final EarthPosition EVLA_LOCATION	= TelescopeType.EVLA.getLocation();
    /**
     * Lower bound on setup time whenever the receiver changed, applied both to the real setup and
     * to the on-source end-time estimate.
     */
    private static final TimeDuration SUBREFLECTOR_ROTATION = new TimeDuration("20.0", TimeUnits.SECOND);

    private static final Logger LOG = LoggerFactory.getLogger(ObservationIterator.class);
	
    /**
     * Array model used only for antenna shadow calculation; it receives the parameter provider
     * passed to setParameterProvider.
     */
    private final EvlaAntennaArray evla = new EvlaAntennaArray();

    /**
     * A null override means not given, so initTelescopeAzEl falls back to the scheduling block's
     * pointing or the defaults for that coordinate.
     */
    private Angle azimuthOverride   = null;
    private Angle elevationOverride = null;
    private Date startTimeOverride  = null;
    private boolean tuneAntennaElectronics = true;
    private boolean calcAntennaShadows = false;
    private boolean useCurrentAntennaLocations = true;
    
    /**
     * Set by calcScanEndTime for on-source time specifications and then passed to updateScanTimes
     * within the same beforeScanAction call.
     */
    private boolean foundTimeOnSourceScan = false;
	
    /**
     * Scratch sidereal time shared by several methods; each use first resets it with setSolarTime,
     * so no value carries over between uses.
     */
    private final LocalSiderealTime tempLst = new LocalSiderealTime();	

    /**
     * Either angle may be null, in which case only the other one overrides the initial pointing.
     */
    public void setInitialTelescopePointingPosition(Angle azimuth, Angle elevation) {
        this.azimuthOverride   = azimuth;
        this.elevationOverride = elevation;
    }

    /**
     * Used as the block start only when the scheduling block has no fixed start time; if never
     * set, that start stays null.
     */
    public void setIterationStart(Date startTime) { this.startTimeOverride = startTime; }

    public void setPerformAntennaTuning(boolean doTuning) { this.tuneAntennaElectronics = doTuning; }

    /**
     * With useCurrentLocationOfAntennas false, shadows use the normal scheduling block's shadow
     * configuration instead of the array's current layout.
     */
    public void setCalculateAntennaShadows(boolean doCalc, boolean useCurrentLocationOfAntennas) {
        this.calcAntennaShadows = doCalc;
        this.useCurrentAntennaLocations = useCurrentLocationOfAntennas;
    }

    public void setParameterProvider(ParameterProvider infoSource) { evla.setParameterProvider(infoSource); }

    @Override
    protected void beforeSchedBlockIterationAction() {
        // Start time must be set first because initTelescopeAzEl reads it when converting a
        // non-horizontal assumed pointing.
        initSchedBlockStartTime();
        initTelescopeAzEl();
    }

    @Override
    protected void beforeScanAction() throws ScheduleIteratorException {
        Validator validator = state.getCurrentScan().getValidator();
        validator.validate(state.getCurrentScan(), ValidationPurpose.CERTIFY_READY_TO_USE);
        // Fatal or error failures stop the iteration; other validator failures let the scan
        // proceed.
        if (validator.hasFatalFailures() || validator.hasErrorFailures())
            throw new ScheduleIteratorException("Validation failed for scan "
                    + state.getCurrentScan().getName(), state);
        if (state.getCurrentResource() == null)
            throw new ScheduleIteratorException("The current scan, "
                    + state.getCurrentScan().getName() + ", has no resource.", state);
		
        // Null unless the scan's time is a total duration, so the slew limit below applies only to
        // duration-specified scans.
        TimeDuration maxSlewDuration = calcMaxSlewDuration();

        SkyPosition scanStartSrcPos = getStartPosition();
        // End time is computed before the end position because moving sources and on-the-fly
        // mosaics are looked up at that end time.
        Date scanEnd = calcScanEndTime(scanStartSrcPos);
        SkyPosition scanEndSrcPos = getEndPosition(scanEnd);

        Date scanStart = state.getScanStart();
        SkyPosition horPosStart = null;
        SkyPosition horPosEnd = null;

        // Convert the scan's start and end source positions to horizontal coordinates.
        // If the conversion fails, wrap the exception in a ScheduleIteratorException.
        try {
            horPosStart = scanStartSrcPos.toPosition(CelestialCoordinateSystem.HORIZONTAL,
                    Epoch.J2000, EVLA_LOCATION, tempLst.setSolarTime(scanStart));
            horPosEnd   = scanEndSrcPos.toPosition(CelestialCoordinateSystem.HORIZONTAL,
                    Epoch.J2000, EVLA_LOCATION, tempLst.setSolarTime(scanEnd));
        } catch (CoordinateConversionException ex) {
            throw new ScheduleIteratorException(ex, state);
        }

        Longitude azStart = horPosStart.getLongitude(scanStart);
        Latitude elStart  = horPosStart.getLatitude(scanStart);
        Longitude azEnd   = horPosEnd.getLongitude(scanEnd);
        Latitude elEnd   = horPosEnd.getLatitude(scanEnd);

        Scan scan = state.getCurrentScan();
        EvlaTelescopeMotionSimulator sim = state.getEvlaTelescopeMotionSimulator();

        // The simulator keeps the antenna position after this call, so the next scan's slew starts
        // from where this one ended.
        TimeDuration slewDuration = sim.moveTo(azStart, elStart, azEnd, elEnd,
                scan.getAntennaWrap(), scan.getAllowOverTheTop(), maxSlewDuration);

        TimeDuration setupDuration = calculateSetupTime(slewDuration);
        Date dopplerTime = performTuning();

        // Shadows are computed after this call, since the on-source start and end they read from
        // the state come after the scan times are updated.
        state.updateScanTimes(setupDuration, scanEnd, dopplerTime, foundTimeOnSourceScan);

        // Determine the shadowed antennas at the center of the on-source time,
        // using either the current antenna locations or the SB's shadow configuration.
        List<AntennaShadow> antennaShadows = null;

        if (calcAntennaShadows && state.hasNormalSchedBlock()) {
            Date onSrcCenter = new TimeInterval(state.getOnSourceStart(),
                    state.getOnSoureEnd()).getCenterTime();
            // Tipping scans use their low tipping position for shadowing; other scans use the
            // source position at the middle of the on-source time.
            SkyPosition sp = scan.getMode().equals(ScanMode.TIPPING) ?
                getTippingPosition((TippingScan) scan, false) :
                getPosition(scan.getName(), scan.getSource(onSrcCenter), onSrcCenter);
            LocalSiderealTime lst = new LocalSiderealTime(onSrcCenter);
            double threshold = state.getNormalSchedBlock().getAntennaShadowThreshold();
            antennaShadows = useCurrentAntennaLocations ?
                evla.getShadowedAntennas(sp, lst, threshold) :
                evla.getShadowedAntennas(state.getNormalSchedBlock().getAntennaShadowConfiguration(),
                        sp, lst, threshold);
        }

        // Finally, update the state with the source positions and the antenna positions.
        state.updateSourcePositions(scanStartSrcPos, getOnSrcStartPosition(), scanEndSrcPos,
                horPosStart, null, horPosEnd);
        state.updateAntennaPositions(sim.getCurrentAntennaAzimuth(),
                sim.getCurrentAntennaElevation(), sim.getCurrentAntennaWrap(), antennaShadows);
    }

    /**
     * Returns the slew time, raised to the subreflector rotation time when the receiver changed. A
     * 12 s slew with a receiver change gives 20 s, a 30 s slew gives 30 s, and a 5 s slew with no
     * change stays 5 s.
     */
    private TimeDuration calculateSetupTime(TimeDuration slew) {
        TimeDuration setupTime;
        if (state.receiverChanged() && slew.compareTo(SUBREFLECTOR_ROTATION) < 0)
            setupTime = SUBREFLECTOR_ROTATION.clone();
        else
            setupTime = slew.clone();
        return setupTime;
    }

    /**
     * Returns the state's current Doppler time unchanged when tuning is off, the scan reuses the
     * prior scan's resource, or there is no normal scheduling block.
     */
    private Date performTuning() {
        Date dopplerTime = state.getScanDopplerTime();

        if (tuneAntennaElectronics && ! state.getCurrentScan().getUseResourceOfPriorScan()
                && state.hasNormalSchedBlock()) {
            NormalSchedBlock sb = state.getNormalSchedBlock();
            Scan scan = state.getCurrentScan();

            // Scan-boundary Doppler tracking retunes at each scan start; otherwise tuning is fixed
            // at the scheduling block start.
            dopplerTime = sb.getScanBoundaryDopplerTracking()
                    ? state.getScanStart() : state.getSchedBlockStart();
            AntennaElectronics antElec = state.getCurrentResource().getAntennaElectronics();
            Map<String, TuningSpecification> tuningSpecs = scan.getTuningSpecs(dopplerTime);
            antElec.tuneTo(tuningSpecs.values(), dopplerTime);
            state.updateTuningSpecs(tuningSpecs);
        }
        return dopplerTime;
    }

    private void initSchedBlockStartTime() {
        SchedulingBlock sb = state.getSchedulingBlock();

        // Use the fixed start time of the current SB if it has one, otherwise
        // the start time the user has given us.
        Date sbStart = sb.hasFixedStartTime() ? sb.getFixedStartTime() : startTimeOverride;
        state.setSchedBlockStart(sbStart);
    }

    private void initTelescopeAzEl() {
        Angle az = this.azimuthOverride;
        Angle el = this.elevationOverride;

        // Runs only when at least one coordinate is missing and a normal scheduling block exists;
        // a coordinate given by override is never replaced.
        if ((az == null || el == null) && state.hasNormalSchedBlock()) {
            // Either the azimuth or the elevation is missing. Take it from the
            // SchedulingBlock's assumed telescope pointing, converted to horizontal
            // coordinates at the SB start time if necessary.
            NormalSchedBlock sb = state.getNormalSchedBlock();
            EvlaPointingPosition initPtg = sb.getAssumedTelescopePointing();

            // A horizontal pointing is used directly, with no time or location needed.
            if (initPtg.getCoordinateSystem() == CelestialCoordinateSystem.HORIZONTAL) {
                if (az == null) az = initPtg.getLongitude();
                if (el == null) el = initPtg.getLatitude();
            } else {
                Date sbStart = state.getSchedBlockStart();
                tempLst.setSolarTime(sbStart);
                try {
                    SkyPosition horPos = initPtg.toSkyPosition().toPosition(
                            CelestialCoordinateSystem.HORIZONTAL, Epoch.J2000, EVLA_LOCATION, tempLst);
                    if (az == null) az = horPos.getLongitude(sbStart).toAngle();
                    if (el == null) el = horPos.getLatitude(sbStart).toAngle();
                } catch (CoordinateConversionException cce) {
                    // A failed conversion is only logged; the missing coordinates then fall back
                    // to the defaults below.
                    LOG.warn("Trouble with init telescope position", cce);
                }
            }
        }

        // For example, with no overrides and no normal scheduling block, the simulator starts at
        // azimuth 225.0 and elevation 35.0.
        if (az == null) az = DEFAULT_AZ.clone();
        if (el == null) el = DEFAULT_EL.clone();

        state.initializeMotionSimulator(az, el);
    }

    /**
     * Sidereal durations are converted to solar time so the limit matches the solar-time slew that
     * moveTo reports.
     */
    private TimeDuration calcMaxSlewDuration() {
        TimeDuration maxSlew = null;
        ScanTimeSpecification timeSpec = state.getCurrentScan().getTimeSpecPosition(
                state.isOnLastScan());
        if (timeSpec.isTotalDuration()) {
            maxSlew = timeSpec.getDuration();
            if (timeSpec.isSiderealTime()) maxSlew = LocalSiderealTime.siderealToSolar(maxSlew);
        }
        return maxSlew;
    }

    private Date calcScanEndTime(SkyPosition scanStartPos) throws ScheduleIteratorException {
        Date scanEnd = null;
        foundTimeOnSourceScan = false;
        Scan scan = state.getCurrentScan();
        Date scanStart = state.getScanStart();

        ScanTimeSpecification timeSpec = scan.getTimeSpecPosition(state.isOnLastScan());
        try {
            // STOP_UT takes the end directly, STOP_LST advances the scratch sidereal time from the
            // scan start to the requested LST, and durations are added to the start. A 10:00:00
            // start with a 5-minute UT duration ends at 10:05:00.
            switch (timeSpec.getTimeType()) {
                case STOP_UT:
                    scanEnd = timeSpec.getTime();
                    break;
                case STOP_LST:
                    tempLst.setSolarTime(scanStart);
                    tempLst.advanceTo(timeSpec.getLst());
                    scanEnd = tempLst.toDate();
                    break;
                case DURATION_SIDEREAL:
                case DURATION_UT:
                    TimeDuration dur = timeSpec.getDuration();
                    if (timeSpec.isSiderealTime()) dur = LocalSiderealTime.siderealToSolar(dur);
                    // JulianDate does the addition so the duration can be added to a Date and
                    // converted back.
                    scanEnd = new JulianDate(scanStart).add(dur).toDate();
                    break;
                case ON_SOURCE_SIDEREAL:
                case ON_SOURCE_UT:
                    // Recorded on the iterator and reset at the start of each scan's end time
                    // calculation.
                    foundTimeOnSourceScan = true;

                    // The scan end is the on-source time plus the slew to the starting
                    // position. The slew moves the motion simulator, so store the current
                    // az and el and restore them afterwards.
                    EvlaTelescopeMotionSimulator sim = state.getEvlaTelescopeMotionSimulator();
                    // For example, 10 minutes on source with a 12 s slew and a receiver change
                    // ends 10 minutes 20 seconds after the scan start.
                    TimeDuration onSrc = timeSpec.getDuration();
                    if (timeSpec.isSiderealTime()) onSrc = LocalSiderealTime.siderealToSolar(onSrc);
                    Angle currAz = sim.getCurrentAntennaAzimuth();
                    Angle currEl = sim.getCurrentAntennaElevation();

                    tempLst.setSolarTime(scanStart);

                    SkyPosition horPos = scanStartPos.toPosition(CelestialCoordinateSystem.HORIZONTAL,
                            Epoch.J2000, EVLA_LOCATION, tempLst);
                    Longitude az = horPos.getLongitude(scanStart);
                    Latitude el  = horPos.getLatitude(scanStart);

                    // no need for maxDuration, since this slew should be to the current position
                    TimeDuration tempSlew = sim.moveTo(az, el, az, el,
                            scan.getAntennaWrap(), scan.getAllowOverTheTop());
                    if (state.receiverChanged() && tempSlew.compareTo(SUBREFLECTOR_ROTATION) < 0)
                        tempSlew = SUBREFLECTOR_ROTATION.clone();
                    scanEnd = new JulianDate(scanStart).add(onSrc).add(tempSlew).toDate();

                    // Only azimuth and elevation are put back, so the real slew in
                    // beforeScanAction starts from the pre-scan pointing.
                    sim.setCurrentAntennaAzimuth(currAz);
                    sim.setCurrentAntennaElevation(currEl);
                    break;
                default:
                    // Any other time type, such as a start time, is wrapped below as a
                    // ScheduleIteratorException like conversion failures.
                    throw new UnsupportedOperationException("This class does not support "
                            + "START times for scans!");
            }
        } catch (CoordinateConversionException | UnsupportedOperationException ex) {
            throw new ScheduleIteratorException(ex, state);
        }
        return scanEnd;
    }

    /**
     * For tipping scans the order picks the start elevation: high-to-low starts at the high
     * position, otherwise at the low one.
     */
    protected SkyPosition getStartPosition() throws ScheduleIteratorException {
        Scan scan = state.getCurrentScan();
        SkyPosition pos;

        switch (scan.getMode()) {
            case TIPPING:
                TippingScan tip = (TippingScan) scan;
                pos = getTippingPosition(tip, tip.getOrder().equals(TippingOrder.HIGH_TO_LOW));
                break;
            default:
                Date startTime = state.getScanStart();
                pos = getPosition(scan.getName(), scan.getSource(startTime), startTime);
                break;
        }
        return pos;
    }

    /**
     * For tipping scans the on-source start equals the scan start position; other scans look up
     * the source at the on-source start time, which can differ from the scan start for moving
     * sources.
     */
    protected SkyPosition getOnSrcStartPosition() throws ScheduleIteratorException {
        Scan scan = state.getCurrentScan();
        SkyPosition pos;

        switch (scan.getMode()) {
            case TIPPING:
                pos = getStartPosition();
                break;
            default:
                Date time = state.getOnSourceStart();
                pos = getPosition(scan.getName(), scan.getSource(time), time);
                break;
        }
        return pos;
    }

    /**
     * Mirrors getStartPosition: a low-to-high tipping scan ends high, an on-the-fly mosaic ends at
     * its own end source, and others use the scan's source at the given time.
     */
    protected SkyPosition getEndPosition(Date dateTime) throws ScheduleIteratorException {
        Scan scan = state.getCurrentScan();
        SkyPosition pos;

        switch (scan.getMode()) {
            case TIPPING:
                TippingScan tip = (TippingScan) scan;
                pos = getTippingPosition(tip, tip.getOrder().equals(TippingOrder.LOW_TO_HIGH));
                break;
            case ON_THE_FLY_MOSAICKING:
                pos = ((OtfMosaicScan) scan).getSourceEnd(dateTime).getPosition();
                break;
            default:
                pos = getPosition(scan.getName(), scan.getSource(dateTime), dateTime);
                break;
        }
        return pos;
    }

    /**
     * Both failures are wrapped with the current state so the caller sees which scan stopped the
     * iteration.
     */
    private SkyPosition getPosition(String scanName, Source src, Date dateTime)
            throws ScheduleIteratorException {

        if (src == null)
            throw new ScheduleIteratorException(new SourceNotFoundException("Scan '" + scanName
                    + "' does not have a source specified."), state);
        SkyPosition pos = src.getPosition();
        // Rejects a position that cannot be evaluated at the requested time rather than returning
        // it to a caller that would evaluate it there.
        if (pos.isValidFor(dateTime) == false)
            throw new ScheduleIteratorException(new IllegalArgumentException("Scan '" + scanName
                    + "' does not have valid position information for time: " + dateTime), state);
        return pos;
    }

    /**
     * Builds a horizontal position at the scan's azimuth with one of two fixed elevations, 55.0
     * when high is true and 19.5 otherwise.
     */
    private SkyPosition getTippingPosition(TippingScan scan, boolean high) {
        SimpleSkyPosition pos = new SimpleSkyPosition(CelestialCoordinateSystem.HORIZONTAL, Epoch.J2000);
        pos.setLatitude(new Latitude(high ? "55.0" : "19.5"));
        pos.setLongitude(new Longitude(scan.getAzimuth()));
        return pos;
    }

    /**
     * Produces an equatorial J2000 position from the longitude and latitude that
     * ScanScripterOtfMosaic.initSlewSource derives from the state and the scan's source name.
     */
    private SkyPosition getOtfStartPosition(OtfMosaicScan scan) throws ScheduleIteratorException {
        SimpleSkyPosition pos = new SimpleSkyPosition(CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000);
        Longitude lonResult = new Longitude();
        Latitude latResult = new Latitude();
        ScanScripterOtfMosaic.initSlewSource(state, scan.getSource().getName(), lonResult, latResult);
        pos.setLatitude(latResult);
        pos.setLongitude(lonResult);
        return pos;
    }
}
