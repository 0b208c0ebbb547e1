package edu.lorvero.sss.model.schedblock;

import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.JulianDate;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.project.ProgramBlock;
import edu.lorvero.sss.model.project.SchedulingBlock;
import edu.lorvero.sss.model.project.SchedulingStatus;
import edu.lorvero.sss.model.project.SchedulingType;
import edu.lorvero.sss.model.project.scan.OtfMosaicScan;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.project.scan.ScanIntent;
import edu.lorvero.sss.model.project.scan.ScanMode;
import edu.lorvero.sss.model.project.scan.ScanTimeSpecification;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.evla.EvlaTelescopeMotionSimulator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.ValidationFailure;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;

/**
 * Checks a <code>SchedulingBlock</code> for validation failures.
 *
 * As the listener receives messages notifying it of state it generates
 * <code>ValidationFailure</code> objects.  Registered listeners are passed
 * the same notifications until a fatal failure has been found.
 *
 */
public class SchedulingBlockScheduleChecker implements
		ScheduleIteratorListener<ObservationIteratorState> {

	/**
	 * Pointing scans are checked against this on-source minimum, which sits just under the
	 * 00:02:30 quoted in the failure message, so a scan whose computed on-source time rounds to
	 * 150 seconds is not flagged.
	 */
	private static final TimeDuration MIN_PTG_ON_SRC = new TimeDuration("149.5", TimeUnits.SECOND);

	/**
	 * Holds every failure, shadowing warnings included; it is cleared at the start of each
	 * iteration, so callers see only the most recent block's results.
	 */
	private final List<ValidationFailure> failures = new ArrayList<ValidationFailure>();
	private final List<ValidationFailure> shadowingWarnings = new ArrayList<ValidationFailure>();

	// keeps track of the timing information specified by previous
	// scans
	private Boolean foundScanWithSiderealTiming;
	// keeps track of whether a pointing scan has been seen yet
	private boolean foundPtgScan;
	// keeps track of whether a scan with AUTOPHASE DETERMINE has been
	// seen yet
	private boolean foundDeterminePhaseScan;
	// keeps track of whether a resource has been specified yet
	private boolean foundResrc;
	// keeps track of whether the previous scan was not a Standard
	// Observing type.
	private boolean previousScanIsNonStandard;

	/**
	 * Listeners receive each notification only after this checker's own check for that event has
	 * run, and only while no fatal failure has been recorded.
	 */
	private final List<ScheduleIteratorListener<ObservationIteratorState>> listeners;

	/**
	 * Set to false by any fatal failure and reset to true only by doBeforeIterating; once false,
	 * no listener hears any later event in the same run.
	 */
	private boolean soFarSoGood;

	/**
	 * Raised by doBeforeSubarrayLoop so that the next scan's start time marks the start of the
	 * subarray loop.
	 */
	private boolean beginSubarrayLoop = false;
	private Date subarrayLoopStartTime;
	/**
	 * Holds one duration per completed subarray loop; doAfterIterating reports an error when the
	 * longest and shortest differ by more than 5 minutes.
	 */
	private List<TimeDuration> subarrayLoopDurations;

	/**
	 * Creates a new SchedulingBlockScheduleChecker.
	 */
	public SchedulingBlockScheduleChecker() {
		this.listeners = new ArrayList<ScheduleIteratorListener<ObservationIteratorState>>();
		this.soFarSoGood = true;
	}

	/**
	 * Adds a ValidationFailure to the list of failures.
	 *
	 * @param f
	 */
	public void addFailure(ValidationFailure f) {
		if (f != null) {
			this.getValidationFailures().add(f);
		}
	}

	/**
	 * Adds a ValidationFailure to the list of failures and stops communication
	 * with any ScheduleIteratorListeners
	 *
	 * @param f
	 */
	public void addFatalFailure(ValidationFailure f) {
		this.addFailure(f);
		this.stopTalkingToListeners();
	}

	/**
	 * Each shadowing warning is stored twice, in its own list and in the general failure list, so
	 * clearing or counting one list does not affect the other.
	 */
	public void addShadowingWarning(ValidationFailure validationFailure) {
		/* keep it around for display */
		this.getShadowingWarnings().add(validationFailure);
		/* also in the general list of failures */
		this.addFailure(validationFailure);
	}

	/**
	 * Returns shadowing warnings, which are kept here separately from the
	 * other validation failures.
	 */
	public List<ValidationFailure> getShadowingWarnings() {
		return shadowingWarnings;
	}

	public List<ValidationFailure> getValidationFailures() {
		return failures;
	}

	/**
	 * Resets all per-run state before any block-level check, so a checker can be reused across
	 * blocks; the sunrise, sunset and standard validator results are added after the reset and are
	 * never fatal.
	 */
	void doBeforeIterating(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		this.failures.clear();
		this.shadowingWarnings.clear();
		this.resumeTalkingToListeners();
		// Null means no timed scan has been seen yet; the first non-tipping scan fixes whether
		// later scans are expected to be sidereal or universal.
		this.foundScanWithSiderealTiming = null;

		this.previousScanIsNonStandard = false;
		this.foundPtgScan = false;
		this.foundDeterminePhaseScan = false;
		this.foundResrc = false;

		this.beginSubarrayLoop = false;
		this.subarrayLoopStartTime = null;
		this.subarrayLoopDurations = new ArrayList<TimeDuration>();

		SchedulingBlock sb = iteratorState.getSchedulingBlock();

		/* check sunrise/sunset constraints before iterating */
		LocalSiderealTime lstStartTime = new LocalSiderealTime(
				iteratorState.getSchedBlockStart());
		TimeDuration cachedTimePerExecution = sb.getCachedTimePerExecution();
		// The end time is the start plus one execution's cached duration, advanced as a solar
		// interval on the sidereal clock.
		LocalSiderealTime lstEndTime = lstStartTime.clone()
				.addSolar(cachedTimePerExecution);

		if (!sb.getEnvironmentalConstraints().validSunriseFit(lstStartTime, lstEndTime)) {
			String msg = "Scheduling Block overlapped with sunrise.";
			this.addFailure(new ValidationFailure(msg, FailureSeverity.ERROR, sb, ""));
		}
		if (!sb.getEnvironmentalConstraints().validSunsetFit(lstStartTime, lstEndTime)) {
			String msg = "Scheduling Block overlapped with sunset.";
			this.addFailure(new ValidationFailure(msg, FailureSeverity.ERROR, sb, ""));
		}

		/* add the results of the standard scheduling block validation */
		SchedulingBlockValidator sbv = new SchedulingBlockValidator();
		// Added directly to the list, bypassing addFailure, so its null filter does not apply to
		// these entries.
		this.failures.addAll(sbv.validate(sb, ValidationPurpose.CERTIFY_READY_TO_USE));
	}

	void doBeforeScan(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		// Only the first scan after a subarray loop begins records the loop start; later scans in
		// the same loop leave it unchanged.
		if (this.beginSubarrayLoop) {
			this.subarrayLoopStartTime = iteratorState.getScanStart();
			this.beginSubarrayLoop = false;
		}
		
		Scan scan = iteratorState.getCurrentScan();
		int currentScanNumber = iteratorState.getCurrentScanNumber();

		// report a failure if the scan wants to reuse a prior scan's resource
		// but no earlier scan had one, or the previous scan was not a
		// Standard Observing scan
		if (scan.getUseResourceOfPriorScan()) {
			if (!this.foundResrc) {
				String msg = "Scan '"
						+ scan.getName()
						+ "' ("
						+ currentScanNumber
						+ ")"
						+ " has opted to use a previous scan's hardware configuration,"
						+ " however there is no previous scan with a hardware configuration.";
				this.addFatalFailure(new ValidationFailure(msg,
						FailureSeverity.ERROR, scan, ""));
			} else if (this.previousScanIsNonStandard) {
				String msg = "Scan '"
						+ scan.getName()
						+ "' ("
						+ currentScanNumber
						+ ")"
						+ " has opted to use a previous scan's hardware configuration,"
						+ " however the previous scan is not a Standard Observing scan.";
				this.addFatalFailure(new ValidationFailure(msg,
						FailureSeverity.ERROR, scan, ""));
			}
		}

		ScanTimeSpecification spec = scan.getTimeSpec();
		if (spec.isStopTime()) {
			/*
			 * the stop time must come after the start time
			 */
			Date start = iteratorState.getScanStart();
			Date end = iteratorState.getScanEnd();
			// An equal start and stop is rejected as well as a reversed one, so a zero-length scan
			// is fatal.
			if (start.compareTo(end) >= 0) {
				String msg = "Scan '"
						+ scan.getName()
						+ "' ("
						+ currentScanNumber
						+ ") has specified a stop time that will be before its start time.";
				this.addFatalFailure(new ValidationFailure(msg,
						FailureSeverity.ERROR, scan, ""));
			}

			/*
			 * flag scans with a stop time whose scheduling type is set to
			 * dynamic
			 */
			if (iteratorState.getNormalSchedBlock().getType().equals(SchedulingType.DYNAMIC)) {
				String msg = "Scan '"
						+ scan.getName()
						+ "' ("
						+ currentScanNumber
						+ ")"
						+ " has specified a stop time."
						+ " Stop times are not allowed in dynamically scheduled Scheduling Blocks.";
				this.addFatalFailure(new ValidationFailure(msg,
						FailureSeverity.ERROR, scan, ""));
			}
		}

		ScanMode mode = scan.getMode();
		// Tipping scans neither fix the timing convention nor take part in the reference pointing
		// checks, and they are not compared against either.
		if (mode != ScanMode.TIPPING) { // tip scans are skipped by the timing and reference pointing checks
			/*
			 * if all scans seen thus far have used sidereal time to
			 * specify their start and stop times then this scan had better do
			 * the same; likewise, if all previous scans have used universal
			 * time to specify their start and stop times then this scan had
			 * better do the same. We'll issue a warning here if this scan's
			 * timing information is inconsistent with the previous scans.
			 */
			if (this.foundScanWithSiderealTiming == null) {
				this.foundScanWithSiderealTiming = spec.isSiderealTime();
			} else if ( (this.foundScanWithSiderealTiming && spec.isUniversalTime())
					 || (!this.foundScanWithSiderealTiming && spec.isSiderealTime()) ) {
				String msg = "Scan '"
						+ scan.getName()
						+ "' ("
						+ currentScanNumber
						+ ")"
						+ " has specified its timing information in "
						+ ((spec.isSiderealTime()) ? "sidereal" : "universal")
						+ " time while previous scans used "
						+ ((spec.isUniversalTime()) ? "sidereal" : "universal")
						+ " time.  This is fine, but it may not be what you intended.";
				this.addFailure(new ValidationFailure(msg,
						FailureSeverity.WARNING, scan, ""));
			}

			/*
			 * warn about scans that don't apply reference pointing although
			 * a reference pointing scan has been seen
			 */
			if (this.foundPtgScan
					&& !scan.getApplyLastReferencePointing()
					&& !scan.getMode().equals(
							ScanMode.INTERFEROMETRIC_POINTING)) {
				// no warning when the lowest active receiver band is X band
				// or lower
				boolean warn = true;
				Resource r = scan.getResource();
				if (r != null) {
					SortedSet<ReceiverBand> bands = r.getAntennaElectronics()
							.getActiveReceivers();
					// With no resource or no active receivers the warning stays on; otherwise it
					// is raised only when the lowest active band sorts above EVLA_X.
					if (!bands.isEmpty()) {
						warn = ReceiverBand.LOW_TO_HIGH_COMPARATOR.compare(
								bands.first(), ReceiverBand.EVLA_X) > 0;
					}
				}

				if (warn) {
					String msg = "Scan '"
							+ scan.getName()
							+ "' ("
							+ currentScanNumber
							+ ") is not using previously calculated reference pointing results.  "
							+ "This is fine, but it may not be what you intended.";
					this.addFailure(new ValidationFailure(msg,
							FailureSeverity.WARNING, scan, ""));
				}
			}

			/*
			 * a scan that specifies APPLY_REFERENCE_POINTING but has no
			 * preceding reference pointing scan is an error
			 */
			else if (!this.foundPtgScan && scan.getApplyLastReferencePointing()) {
				String msg = "Scan '"
						+ scan.getName()
						+ "' ("
						+ currentScanNumber
						+ ") is trying to use reference pointing results,"
						+ " but none have been calculated yet.";
				this
						.addFatalFailure(new ValidationFailure(msg,
								FailureSeverity.ERROR, scan, ""));
			}
		}

		/*
		 * a scan that wants to apply last phase needs a preceding scan
		 * whose intent list includes DETERMINE_AUTOPHASE
		 */
		if (scan.getApplyLastPhase() && !this.foundDeterminePhaseScan) {
			String msg = "Scan '"
					+ scan.getName()
					+ "' ("
					+ currentScanNumber
					+ ")"
					+ " wants to apply the last phase but no scan preceding it"
					+ " has the DETERMINE AUTOPHASE intent checked.";
			this.addFatalFailure(new ValidationFailure(msg,
					FailureSeverity.ERROR, scan, ""));
		}

		/* warn if the maximum acceptable VLA elevation is passed */
		final Angle VLA_MAX_ACCEPTABLE_ELEVATION = new Angle("80.0");
		Angle vlaElevationStart = iteratorState.getAntElScanStart();
		Angle vlaElevationEnd = iteratorState.getAntElScanEnd();
		// max of the two
		Angle vlaElevationMax;
		// min of the two
		Angle vlaElevationMin;
		// find out which elevation angle in a scan is higher
		if (vlaElevationStart.compareTo(vlaElevationEnd) > 0) {
			vlaElevationMax = vlaElevationStart;
			vlaElevationMin = vlaElevationEnd;
		} else {
			vlaElevationMax = vlaElevationEnd;
			vlaElevationMin = vlaElevationStart;
		}
		
		boolean exceedsMaxElevation = false;
		// The start and end elevations are checked first; the transit calculation runs only when
		// neither endpoint passes the limit.
		if (VLA_MAX_ACCEPTABLE_ELEVATION.compareTo(vlaElevationMax) < 0) {
			exceedsMaxElevation = true;
		} else {
			// if the scan spans transit, see if its ACTUAL elevation
			// has gone over the maximum elevation at transit
			LocalSiderealTime scanStartLST = new LocalSiderealTime(
					iteratorState.getScanStart());
			LocalSiderealTime scanEndLST = new LocalSiderealTime(
					iteratorState.getScanEnd());
			SkyPosition sourcePosition = iteratorState.getSourcePosOnSrcStart();
			LocalSiderealTime transitTimeLST = 
				sourcePosition.getApproxTimeTransit(
						EarthPosition.VLA(),
						iteratorState.getScanStart());
			// Both comparisons are strict, so a scan that starts or ends exactly at transit skips
			// the transit maximum and relies on the endpoint elevations alone.
			if (scanStartLST.isBefore(transitTimeLST) &&
					scanEndLST.isAfter(transitTimeLST)) {
				// The scan contains transit.
				// Find out what's the maximum elevation
				// as opposed to the start and end elevations used above.
				Angle maxElevation = 
					sourcePosition.getMaximumElevation(
							EarthPosition.VLA(),
							iteratorState.getScanStart()).
							toAngle();
				// get the elevation and compare to max
				if (VLA_MAX_ACCEPTABLE_ELEVATION.compareTo(maxElevation) < 0) {
					exceedsMaxElevation = true;
				}
			}
		}
		if (exceedsMaxElevation) {
			String msg = scan.getName()
				+ " points at an elevation greater than 80 degrees. "
				+ "Poorly performing antennas may degrade the data, "
				+ "especially at higher frequencies.";
			this.addFailure(new ValidationFailure(msg, FailureSeverity.WARNING, scan, ""));
		}

		/* error if the simulator reports the elevation limit was passed,
		 * otherwise warn if the user's minimum elevation was passed
		 */
		List<EvlaTelescopeMotionSimulator.Error> simulatorErrors
			= iteratorState.getEvlaTelescopeMotionSimulator().getErrors();
		// A simulator limit error replaces the user's minimum elevation check, so a scan never
		// gets both messages.
		if (simulatorErrors.contains(EvlaTelescopeMotionSimulator.Error.ELEVATION_OUT_OF_RANGE)
			|| simulatorErrors.contains(EvlaTelescopeMotionSimulator.Error.SCAN_END_ELEVATION_OUT_OF_RANGE)) {
			String msg = scan.getName() + " points below the elevation limit of 8 degrees.";
			this.addFailure(new ValidationFailure(msg, FailureSeverity.ERROR, scan, ""));
		}
		else {
			// Only the lower of the start and end elevations is compared; a dip between them is
			// not checked.
			if (vlaElevationMin.compareTo(iteratorState
						.getSchedulingBlock().getEnvironmentalConstraints().
						getMinAllowableElevation()) < 0) {
				String msg = scan.getName() + " points below your specified minimum elevation of " +
					iteratorState.getSchedulingBlock().getEnvironmentalConstraints().
						getMinAllowableElevation().toString() + ".";
				this.addFailure(new ValidationFailure(msg, FailureSeverity.WARNING, scan, ""));
			}
		}
	}

	void doAfterScan(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		Scan s = iteratorState.getCurrentScan();

		JulianDate startMjd = new JulianDate(iteratorState.getScanStart());
		JulianDate endMjd = new JulianDate(iteratorState.getScanEnd());
		TimeDuration slewTime = iteratorState.getSlewDuration();
		int currentScanNumber = iteratorState.getCurrentScanNumber();
		ScanMode mode = s.getMode();

		/*
		 * one classification of illegal scan switch requires knowing
		 * what the mode of the last scan was.
		 */
		this.previousScanIsNonStandard = (mode != ScanMode.STANDARD_OBSERVING);

		// remember that this scan had resource information in case
		// the next scan wants to use the resource of a prior scan
		if (!s.getUseResourceOfPriorScan() && s.getResource() != null)
			this.foundResrc = true;

		String msg = null;

		if (mode.equals(ScanMode.INTERFEROMETRIC_POINTING)) {
			/*
			 * check the minimum on source time for a reference pointing scan
			 * while the scheduling block's status is NOT_SUBMITTED
			 */
			this.foundPtgScan = true;
			// On-source time is the wall-clock span minus slew; for example, a 180 s scan with 40
			// s of slew gives 140 s, below the 149.5 s minimum.
			TimeDuration onSrc = endMjd.timeBetween(startMjd);
			onSrc = onSrc.subtract(slewTime);

			// Only blocks still NOT_SUBMITTED get this check; any other status lets short pointing
			// scans through.
			if (onSrc.compareTo(MIN_PTG_ON_SRC) < 0
					&& s.getSchedulingBlock().getSchedulingStatus().equals(SchedulingStatus.NOT_SUBMITTED)) {
				msg = "Pointing Scan '"
						+ s.getName()
						+ "' ("
						+ currentScanNumber
						+ ")"
						+ " is too short."
						+ "  NRAO recommends a minimum of 00:02:30 on source for pointing scans.";
				/*
				 * include system-calculated on source duration if the
				 * scan's time type is not an on source duration
				 */
				if (!s.getTimeSpec().getTimeType().isOnSourceDuration()) {
					msg += " The system calculated an on source duration of "
							+ onSrc.toString(":", 1, 1) + ".";
				}
			}
		} else if (mode.equals(ScanMode.ON_THE_FLY_MOSAICKING)) {
			TimeDuration srcDur = iteratorState.getOnSourceDuration();

			/* round solar-to-sidereal result to 1 decimal place */
			TimeDuration onSrc = LocalSiderealTime.solarToSidereal(srcDur)
					.convertTo(TimeUnits.SECOND).round(1, RoundingMode.HALF_UP);

			// The cast assumes every ON_THE_FLY_MOSAICKING scan is an OtfMosaicScan; any other
			// type throws ClassCastException.
			OtfMosaicScan otfmScan = (OtfMosaicScan) s;
			TimeDuration onSrcMin = otfmScan.calculateStripeDuration()
					.convertTo(TimeUnits.SECOND);
			// the time on source must cover at least one stripe
			if (onSrc.compareTo(onSrcMin) < 0) {
				StringBuilder b = new StringBuilder("OTF Mosaic Scan '");

				b.append(s.getName())
						.append("' (")
						.append(currentScanNumber)
						.append(") needs ")
						.append(onSrcMin.toString(":", 1, 3));

				b.append(" time for its stripe but the system calculated a time on source value of ");

				b.append(onSrc.toString(":", 1, 3)).append('.');
				msg = b.toString();
			}
		}

		if (msg != null) {
			this.addFatalFailure(new ValidationFailure(msg,
					FailureSeverity.ERROR, s, ""));
		}

		// if the scan we've just finished includes the intent
		// DETERMINE_AUTOPHASE then set a flag that later scans can test to
		// determine whether information about phase calculations is available
		this.foundDeterminePhaseScan |= s.getIntents().contains(
				ScanIntent.DETERMINE_AUTOPHASE);
	}

	void doAfterIterating(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		SchedulingBlock schedBlock = iteratorState.getSchedulingBlock();
		ProgramBlock parentProgramBlock = schedBlock.getProgramBlock();
		long uncommittedTime = parentProgramBlock.getTimeUncommitted()
				.toWholeUnits(TimeUnits.MINUTE);

		// A whole-minute count from 1 to 59 gives an informational note; zero or negative
		// remaining time gives none.
		if (uncommittedTime < 60 && uncommittedTime > 0) {
			String msg = "You have only " + uncommittedTime + " minutes of"
					+ " allocated, uncommitted time" + " remaining in this " +
					"program block.";
			this.addFailure(new ValidationFailure(msg, FailureSeverity.INFO,
					schedBlock, ""));
		}

		// With no subarray loops there is nothing to compare; with only one loop the difference is
		// zero and never fails.
		if (this.subarrayLoopDurations.isEmpty() == false) {
			Comparator<TimeDuration> comparator = 
				(d1, d2) -> d1.compareTo(d2);
			TimeDuration maxSubarrayLoopDuration
				= this.subarrayLoopDurations.stream().max(comparator).get();
			TimeDuration minSubarrayLoopDuration
				= this.subarrayLoopDurations.stream().min(comparator).get();
			TimeDuration difference
				= maxSubarrayLoopDuration.subtract(minSubarrayLoopDuration);
			// The limit is exclusive: loops of 20 and 25 minutes pass, while 20 and 25.5 minutes
			// fail.
			TimeDuration delta = new TimeDuration(new BigDecimal(5), TimeUnits.MINUTE);
			if ( difference.compareTo(delta) > 0 ) {
				String msg = "The subarray loops in this scheduling block"
						+ " differ in duration by more than 5 minutes.";
				this.addFailure(new ValidationFailure(msg, FailureSeverity.ERROR,
						schedBlock, ""));
			}
		}
	}

	void doBeforeScanLoop(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		/* Intentionally empty. */
		return;
	}

	void doAfterScanLoop(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		/* Intentionally empty. */
		return;
	}

	void doBeforeSubarrayLoop(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		this.beginSubarrayLoop = true;
	}

	void doAfterSubarrayLoop(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		// The loop end is the last scan's end; the start comes from doBeforeScan, and stays null
		// if the loop had no scan before this event.
		Date subarrayLoopEndTime = iteratorState.getScanEnd();
		TimeInterval subarrayLoopInterval
			= new TimeInterval(this.subarrayLoopStartTime,
							   subarrayLoopEndTime);
		this.subarrayLoopDurations.add(subarrayLoopInterval.getDuration());
	}

	void doBeforeScanLoopIteration(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		/* Intentionally empty. */
		return;
	}

	void doAfterScanLoopIteration(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		/* Intentionally empty. */
		return;
	}

	void doBeforeBracketedElement(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		/* Intentionally empty. */
		return;
	}

	void doAfterBracketedElement(ObservationIteratorState sbIteratorState)
			throws ScheduleIteratorException {
		/* Intentionally empty. */
		return;
	}

	void doProcessScan(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		/* Intentionally empty. */
		return;
	}

	public void addListener(
			ScheduleIteratorListener<ObservationIteratorState> newListener) {
		if (newListener != null) {
			this.listeners.add(newListener);
		}
	}

	public boolean hasListener(
			ScheduleIteratorListener<ObservationIteratorState> potentialListener) {
		return this.listeners.contains(potentialListener);
	}

	public void removeListener(
			ScheduleIteratorListener<ObservationIteratorState> oldListener) {
		this.listeners.remove(oldListener);
	}

	public void removeAllListeners() {
		this.listeners.clear();
	}

	protected void resumeTalkingToListeners() {
		this.soFarSoGood = true;
	}

	protected void stopTalkingToListeners() {
		this.soFarSoGood = false;
	}

	protected boolean stillTalkingToListeners() {
		return this.soFarSoGood;
	}

	// listener interface methods
	@Override
	public final void beforeIterating(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		this.doBeforeIterating(iteratorState);

		// The flag is read after this checker's own step, so a fatal failure found in this same
		// event already keeps it from reaching the listeners.
		if (this.soFarSoGood) {
			for (ScheduleIteratorListener<ObservationIteratorState> listener : this.listeners) {
				listener.beforeIterating(iteratorState);
			}
		}
	}

	@Override
	public final void afterIterating(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		this.doAfterIterating(iteratorState);

		if (this.soFarSoGood) {
			for (ScheduleIteratorListener<ObservationIteratorState> listener : this.listeners) {
				listener.afterIterating(iteratorState);
			}
		}
	}

	@Override
	public final void beforeScanLoop(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		this.doBeforeScanLoop(iteratorState);

		if (this.soFarSoGood) {
			for (ScheduleIteratorListener<ObservationIteratorState> listener : this.listeners) {
				listener.beforeScanLoop(iteratorState);
			}
		}
	}

	@Override
	public final void afterScanLoop(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		this.doAfterScanLoop(iteratorState);

		if (this.soFarSoGood) {
			for (ScheduleIteratorListener<ObservationIteratorState> listener : this.listeners) {
				listener.afterScanLoop(iteratorState);
			}
		}
	}
	
	@Override
	public final void beforeSubarrayLoop(
			ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		this.doBeforeSubarrayLoop(iteratorState);

		if (this.soFarSoGood) {
			for (ScheduleIteratorListener<ObservationIteratorState> listener 
					: this.listeners) {
				listener.beforeSubarrayLoop(iteratorState);
			}
		}
	}
	
	@Override
	public final void afterSubarrayLoop(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		this.doAfterSubarrayLoop(iteratorState);

		if (this.soFarSoGood) {
			for (ScheduleIteratorListener<ObservationIteratorState> listener 
					: this.listeners) {
				listener.afterSubarrayLoop(iteratorState);
			}
		}
	}

	@Override
	public final void beforeScanLoopIteration(
			ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		this.doBeforeScanLoopIteration(iteratorState);

		if (this.soFarSoGood) {
			for (ScheduleIteratorListener<ObservationIteratorState> listener : this.listeners) {
				listener.beforeScanLoopIteration(iteratorState);
			}
		}
	}

	@Override
	public final void afterScanLoopIteration(
			ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		this.doAfterScanLoopIteration(iteratorState);

		if (this.soFarSoGood) {
			for (ScheduleIteratorListener<ObservationIteratorState> listener : this.listeners) {
				listener.afterScanLoopIteration(iteratorState);
			}
		}
	}

	@Override
	public final void beforeBracketedElement(
			ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		this.doBeforeBracketedElement(iteratorState);

		if (this.soFarSoGood) {
			for (ScheduleIteratorListener<ObservationIteratorState> listener : this.listeners) {
				listener.beforeBracketedElement(iteratorState);
			}
		}
	}

	@Override
	public final void afterBracketedElement(
			ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		this.doAfterBracketedElement(iteratorState);

		if (this.soFarSoGood) {
			for (ScheduleIteratorListener<ObservationIteratorState> listener : this.listeners) {
				listener.afterBracketedElement(iteratorState);
			}
		}
	}

	@Override
	public final void beforeScan(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		this.doBeforeScan(iteratorState);

		if (this.soFarSoGood) {
			for (ScheduleIteratorListener<ObservationIteratorState> listener : this.listeners) {
				listener.beforeScan(iteratorState);
			}
		}
	}

	@Override
	public final void processScan(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		this.doProcessScan(iteratorState);

		if (this.soFarSoGood) {
			for (ScheduleIteratorListener<ObservationIteratorState> listener : this.listeners) {
				listener.processScan(iteratorState);
			}
		}
	}

	@Override
	public final void afterScan(ObservationIteratorState iteratorState)
			throws ScheduleIteratorException {
		this.doAfterScan(iteratorState);

		if (this.soFarSoGood) {
			for (ScheduleIteratorListener<ObservationIteratorState> listener : this.listeners) {
				listener.afterScan(iteratorState);
			}
		}
	}
}
