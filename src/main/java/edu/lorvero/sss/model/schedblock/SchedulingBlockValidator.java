/*
 * Checks a scheduling block against a set of rules and collects a failure for each rule the block
 * breaks. The base validator asks makeValidationList for the rules that fit the block, and each
 * nested Validation class decides pass or fail in passesTest. When a rule fails, the same class
 * builds the user-facing text in displayMessage. For normal blocks, validate also hands the scan
 * loop to a ScanLoopValidator and merges its failures into the same list. Several checks save
 * values in fields during passesTest, so displayMessage must run after passesTest on the same
 * instance.
 */
package edu.lorvero.sss.model.schedblock;

import edu.lorvero.sss.math.RealInterval;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.measure.TimeOfDay;
import edu.lorvero.sss.measure.TimeOfDayInterval;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.project.EnvironmentalConstraints;
import edu.lorvero.sss.model.project.ManualSchedBlock;
import edu.lorvero.sss.model.project.NormalSchedBlock;
import edu.lorvero.sss.model.project.SchedulingBlock;
import edu.lorvero.sss.model.project.SchedulingStatus;
import edu.lorvero.sss.model.project.SchedulingType;
import edu.lorvero.sss.model.project.scan.Scan;
import edu.lorvero.sss.model.project.scan.ScanIntent;
import edu.lorvero.sss.model.project.scan.ScanLoop;
import edu.lorvero.sss.model.project.scan.ScanLoopElement;
import edu.lorvero.sss.model.project.scan.ScanLoopValidator;
import edu.lorvero.sss.model.project.scan.SubarrayLoop;
import edu.lorvero.sss.model.resource.TelescopeConfiguration;
import edu.lorvero.sss.model.resource.evla.EvlaAntennaArray;
import edu.lorvero.sss.model.resource.evla.EvlaAntennaPad;
import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Validates a SchedulingBlock; severity for most rules depends on whether the purpose is
 * CERTIFY_READY_TO_USE (ERROR) or a softer check (WARNING).
 */
public class SchedulingBlockValidator extends AbstractValidator<SchedulingBlock> {

	public SchedulingBlockValidator() {
		super(SchedulingBlockValidator.class.getName(), SchedulingBlock.class);
	}
	
	/**
	 * Runs the block-level rules through the base class first, then adds the scan-loop rules for
	 * normal blocks so both sets end up in one failure list.
	 */
	@Override
	protected void validate() {
		super.validate();
		
		if(getTarget().isNormal()) {
			// hand it to the ScanLoopValidator
			ScanLoopValidator slv = new ScanLoopValidator();
			// The outermost loop is the block's own scan loop, whose contents the block-level
			// rules here already inspect, so the nested validator is told to start below it.
			slv.setSkipOutermostLoop(true);
			
			this.failures.addAll( slv.validate(((NormalSchedBlock) getTarget()).getScanLoop(), getPurpose()));
		}
	}
	
	/**
	 * Builds the rule list for the current target: seven rules apply to every block, then either a
	 * subarray set or a scan-and-script set is added, never both.
	 */
	@Override
	protected List<Validation<SchedulingBlock>> makeValidationList(ValidationPurpose purpose) {
		List<Validation<SchedulingBlock>> validations = new ArrayList<>();
	
		validations.add(new HasName(this, purpose));
		validations.add(new HasValidCount(this, purpose));
		validations.add(new DynamicHasLSTStartRanges(this, purpose));
		validations.add(new FixedDateHasStartTime(this, purpose));
		validations.add(new FixedDateHasGoodLstRange(this, purpose));
		validations.add(new AssumedStartTimeWithinLstRange(this, purpose));
		validations.add(new MinDaysRepeat(this, purpose));
		
		// Only a normal block can use subarrays; manual blocks get null here and fall into the
		// else branch.
		NormalSchedBlock sb = getTarget().isNormal() ? (NormalSchedBlock) getTarget() : null;
		// For a normal block with subarrays, the six rules below inspect the top-level
		// SubarrayLoop elements found by getSubarraysOf.
		if(sb != null && sb.isUsingSubarrays()) {
			validations.add(new CheckSubarrayCount(this, purpose));
			validations.add(new CheckSubarrayDuration(this, purpose));
			validations.add(new CheckSubarrayNames(this, purpose));
			validations.add(new CheckValidSubarray(this, purpose));
			validations.add(new HasAntennas(this, purpose));
			validations.add(new CheckValidResource(this,purpose));
		}
		else {
			// Manual blocks also get these rules; most of them pass at once for manual blocks, and
			// HasValidScript is the one that checks a manual block's script.
			validations.add(new HasScan(this, purpose));
			validations.add(new FirstScanIsSetup(this, purpose));
			validations.add(new HasCalFluxScan(this, purpose));
			validations.add(new HasCalBandPassForEveryResource(this, purpose));
			validations.add(new SpecifiesConstraints(this, purpose));
			validations.add(new HasValidScript(this, purpose));
		}
		
		return validations;
	}

	/**
	 * Flags the block when its name is still the default placeholder, or when any two blocks in
	 * the same program block share a name; severity is always INFO.
	 */
	private static class HasName extends Validation<SchedulingBlock> {
		protected HasName(AbstractValidator<SchedulingBlock> validationContainer, ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = FailureSeverity.INFO;
		}
	
		@Override
		protected boolean passesTest() {
		    // The search covers every block in the program block, this one included, so one
		    // duplicated pair makes the check fail for every block that runs it.
		    List<SchedulingBlock> sbList = this.container.getTarget().getProgramBlock().getSchedulingBlocks();
		    List<String> names = new ArrayList<String>();
		    boolean duplicateName = false;
		    for (int i=0; i < sbList.size(); i++){
		    	SchedulingBlock sb = sbList.get(i);
		    	// Null entries in the list are skipped; a null name is still recorded and counts
		    	// as a duplicate if a second null name appears.
		    	if(sb != null) {
		    		String sbName = sb.getName();
		    		if (names.contains(sbName)) {
		            	duplicateName = true;
		            	break;}
		            else {names.add(sbName);}
		    	}
		    }
			// Example: blocks named "A", "B", "A" set duplicateName, so even block "B" fails; a
			// lone block named "[New Scheduling Block]" fails on the name test.
			return !this.container.getTarget().getName().equals("[New Scheduling Block]") && !duplicateName;
		}
	
		@Override
		protected String displayMessage() {
			return "One or more scheduling blocks have missing or identical names. While this will not prevent you from using these items, we suggest entering descriptive unique names.";
		}
	}

	/**
	 * Requires at least one element in a normal block's outer scan loop; manual blocks always
	 * pass.
	 */
	private static class HasScan extends Validation<SchedulingBlock> {
		protected HasScan(AbstractValidator<SchedulingBlock> validationContainer, ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE ? FailureSeverity.ERROR : FailureSeverity.WARNING;
		}

		@Override
		protected boolean passesTest() {
			// The cast is safe only because the isManual test short-circuits first, so any block
			// that is not manual is treated as a NormalSchedBlock.
			return container.getTarget().isManual() || (((NormalSchedBlock) container.getTarget()).getScanLoop().size() > 0);
		}

		@Override
		protected String displayMessage() {
			final StringBuilder buff = new StringBuilder("Scheduling block '" + container.getTarget().getName() + 
                    "' of project '");
			
			buff.append(container.getTarget().getProjectName())
			    .append("' has no scans. ");

			// The message shares the severity rule: a hard request when certifying, and a reminder
			// that it will be needed later otherwise.
			if(purpose == ValidationPurpose.CERTIFY_READY_TO_USE) {
				buff.append("A scheduling block must have at least one scan in order to be executed.  Please add a scan to this")
				    .append(" scheduling block, or remove this scheduling block from its program block.");
			}
			else {
				buff.append("This is fine for now, but you will need to add at least one scan before submitting this scheduling block.");
			}
			
			return buff.toString();
		}
	}

	/**
	 * Counts the top-level subarray elements of a normal block's scan loop and accepts between one
	 * and three inclusive; the count is kept in a field for the message.
	 */
	private static class CheckSubarrayCount extends Validation<SchedulingBlock> {
		private final static int MINIMUM_SUBARRAYS = 1;
		private final static int MAXIMUM_SUBARRAYS = 3;
		private long subarrayCount;
		
		protected CheckSubarrayCount(AbstractValidator<SchedulingBlock> validationContainer, ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE ? FailureSeverity.ERROR : FailureSeverity.WARNING;
		}

		@Override
		protected boolean passesTest() {
			if (!container.getTarget().isNormal()) {
				return true;
			}
			
			final NormalSchedBlock target = (NormalSchedBlock) container.getTarget();
			// Only direct elements of the outer scan loop are counted, so a subarray nested inside
			// another loop is not included. Example: elements [scan, subarray, subarray] give a
			// count of 2, which passes.
			subarrayCount = target.getScanLoop().getElements().stream().filter(elem -> elem.isSubarray()).count();
			return MINIMUM_SUBARRAYS <= subarrayCount &&
					subarrayCount <= MAXIMUM_SUBARRAYS;
		}

		@Override
		protected String displayMessage() {
			final StringBuilder buff = new StringBuilder();
			buff.append("Scheduling block '").append(container.getTarget().getName()).append("' of project '");
			buff.append(container.getTarget().getProjectName()).append("' has ").append(subarrayCount);
			buff.append(" subarrays, which is ");
			if (subarrayCount <= MINIMUM_SUBARRAYS) {
				buff.append("fewer than the minimum of ").append(MINIMUM_SUBARRAYS).append(" ");
			}
			else if (subarrayCount >= MAXIMUM_SUBARRAYS) {
				buff.append("more than the maximum of ").append(MAXIMUM_SUBARRAYS).append(" ");
			}
			buff.append("subarray scan loops. ");
			return buff.toString();
		}
	}

	/**
	 * A block whose type is DYNAMIC must carry at least one LST start range; other types pass.
	 */
	private static class DynamicHasLSTStartRanges extends Validation<SchedulingBlock> {
		protected DynamicHasLSTStartRanges(AbstractValidator<SchedulingBlock> validationContainer, ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE ? FailureSeverity.ERROR : FailureSeverity.WARNING;
		}
		
		@Override
		protected boolean passesTest() {
			if(container.getTarget().getType().equals(SchedulingType.DYNAMIC)) {
				// A null list and an empty list are both treated as missing.
				return container.getTarget().getLstStartRanges() != null && !container.getTarget().getLstStartRanges().isEmpty();
			}
			return true;
		}

		@Override
		protected String displayMessage() {
			StringBuilder buff = new StringBuilder();
			buff.append("Scheduling block '").append(container.getTarget().getName()).append("' of project '");
			buff.append(container.getTarget().getProjectName()).append("' must have a LST start range specified if the scheduling type is dynamic. ");
			
			if(purpose != ValidationPurpose.CERTIFY_READY_TO_USE) {
				buff.append("This is fine for now, but you will need to address this before submitting this scheduling block.");
			}
			
			return buff.toString();
		}
	}
	
	/**
	 * Enforces both directions: a FIXED_DATE block must have a fixed start time, and a block of
	 * any other type must not have one.
	 */
	private static class FixedDateHasStartTime extends Validation<SchedulingBlock> {
		protected FixedDateHasStartTime(AbstractValidator<SchedulingBlock> validationContainer, ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE ? FailureSeverity.ERROR : FailureSeverity.WARNING;
		}
		
		@Override
		protected boolean passesTest() {
			if(container.getTarget().getType().equals(SchedulingType.FIXED_DATE)) {
				return container.getTarget().hasFixedStartTime();
			}
			return !container.getTarget().hasFixedStartTime();
		}

		@Override
		protected String displayMessage() {
			StringBuilder buff = new StringBuilder("Scheduling block '");
			buff.append(container.getTarget().getName()).append("' of project '").append(container.getTarget().getProjectName());
			buff.append("' must have a start time specified if the scheduling type is fixed date and it must NOT have a start time specified otherwise. ");

			if(purpose != ValidationPurpose.CERTIFY_READY_TO_USE) {
				buff.append("This is fine for now, but you will need to address this before submitting this scheduling block.");
			}

			return buff.toString();
		}
	}
	
	/**
	 * Rejects a block with a fixed start time that still limits its start by LST; severity is
	 * ERROR whatever the purpose.
	 */
	private static class FixedDateHasGoodLstRange extends Validation<SchedulingBlock>
	{
		protected FixedDateHasGoodLstRange(AbstractValidator<SchedulingBlock> validationContainer, ValidationPurpose reasonForValidation)
		{
			super(validationContainer, reasonForValidation);
			severity = FailureSeverity.ERROR;
		}
		
		@Override
		protected boolean passesTest()
		{
			// Manual blocks and blocks with no fixed start time pass without looking at the LST
			// ranges.
			boolean passes = container.getTarget().isManual() || !container.getTarget().hasFixedStartTime();
			
			if(!passes) {
				// Zero ranges pass, a single range passes only if it spans the whole day, and two
				// or more ranges always fail because passes stays false.
				int rangeCount = container.getTarget().getLstStartRanges().size();
				if( rangeCount == 0) {
					passes = true;
				}
				else if( rangeCount == 1) {
					passes = container.getTarget().getLstStartRanges().get(0).spansWholeDay();
				}
			}
			
			return passes;
		}

		@Override
		protected String displayMessage()
		{
			StringBuilder buff = new StringBuilder("Scheduling block '");
			buff.append(container.getTarget().getName()).append("' of project '").append(container.getTarget().getProjectName())
					.append("' has a fixed date but also has one or more LST start ranges specified.  ")
					.append("This is probably a programmer error but you should be able to recover by doing the following. ")
					.append("(1) Change the Schedule Type to 'Dynamic'.  ")
					.append("(2) Check the 'No Constraint' box of the LST Start Range.  ")
					.append("(3) Restore the Schedule Type to 'Fixed Date' and reset the time (if necessary).");
			return buff.toString();
		}
	}

	
	/**
	 * Checks the authorized count against the scheduling mode; blocks whose status is final pass
	 * untouched.
	 */
	private static class HasValidCount extends Validation<SchedulingBlock> {
		protected HasValidCount(AbstractValidator<SchedulingBlock> validationContainer, ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE ? FailureSeverity.ERROR : FailureSeverity.WARNING;
		}

		@Override
		protected boolean passesTest() {
			if( ! container.getTarget().getSchedulingStatus().isFinal()) {
				// Example: a block that may be scheduled dynamically passes with a count of 5, but
				// one that may not passes only with exactly 1, so a count of 2 fails.
				if(container.getTarget().mayBeScheduledDynamically()) {
					return container.getTarget().getAuthorizedCount() > 0;
				}
				else {
					return container.getTarget().getAuthorizedCount() == 1;
				}
			}
			else {
				return true;
			}
		}

		@Override
		protected String displayMessage() {

			StringBuilder buff = new StringBuilder("Scheduling block '");
			buff.append(container.getTarget().getName()).append("' of project '");
			// The message repeats the rule branch used in passesTest so the stated expected value
			// matches the test that failed.
			buff.append(container.getTarget().getProjectName()).append("' has an authorized count of ").append(container.getTarget().getAuthorizedCount());
			if(container.getTarget().mayBeScheduledDynamically()) {
				buff.append(".  It should be > 0.  ");
			}
			else {
				buff.append(".  It should be 1.  ");
			}

			if(purpose == ValidationPurpose.CERTIFY_READY_TO_USE) {
				buff.append("Please set a valid authorized count for this scheduling block, or remove this scheduling block from its program block.");
			}
			else {
				buff.append("This is fine for now, but you will need to set a valid authorized count before submitting this scheduling block.");
			}

			return buff.toString();
		}
	}

	/**
	 * For normal blocks without a fixed start time, requires both an API limit and a wind-speed
	 * limit, each either at the model's maximum or inside an accepted range.
	 */
	private static class SpecifiesConstraints extends Validation<SchedulingBlock> {
		protected SpecifiesConstraints(AbstractValidator<SchedulingBlock> validationContainer, ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE ? FailureSeverity.ERROR : FailureSeverity.WARNING;
		}

		@Override
		protected boolean passesTest() {
			// Manual blocks and fixed-start blocks are exempt, so getEnvironmentalConstraints is
			// read only for dynamic-style normal blocks.
			boolean passes = container.getTarget().isManual() || container.getTarget().hasFixedStartTime();
			
			if(!passes) {
				EnvironmentalConstraints c = container.getTarget().getEnvironmentalConstraints();
				LinearVelocity v = c.getMaxAllowableWindSpeed();
				BigDecimal a = c.getMaxAllowableApi().toUnits(ArcUnits.DEGREE);
				
				// API passes when its value in degrees equals EnvironmentalConstraints.MAX_PHASE
				// or is at least 3d; wind passes when it equals MAX_WIND in m/s or lies in the
				// closed range 2 to 17 m/s. Example: API 5d and wind 10m/s pass; wind 1m/s fails
				// unless it equals MAX_WIND.
				passes = c.hasApiConstraint() &&  (a.compareTo(EnvironmentalConstraints.MAX_PHASE) == 0 || (c.getMaxAllowableApi().compareTo(Angle.parse("3d")) >= 0)) &&
						 c.hasWindSpeedConstraint() && (v.toUnits(LinearVelocityUnits.METERS_PER_SECOND).compareTo(EnvironmentalConstraints.MAX_WIND) == 0 ||
								(v.compareTo(LinearVelocity.parse("2m/s")) >= 0 && v.compareTo(LinearVelocity.parse("17m/s")) <= 0));
			}
			
			return passes;
		}

		@Override
		protected String displayMessage() {
			StringBuilder buff = new StringBuilder("Scheduling block '");
			buff.append(container.getTarget().getName()).append("' of project '").append(container.getTarget().getProjectName());
			buff.append("' does not have any wind or API constraints specified or the constraints are outside of their valid ranges.  ");

			buff.append("The smallest API limit you may specify is 3d and the wind speed limit must be between 2m/s and 17m/s.");
			
			return buff.toString();
		}
	}
	
	/**
	 * For a normal block that has not yet been submitted, requires the first leaf scan to carry
	 * SET_ATTENUATOR_GAIN as its only intent.
	 */
	private static class FirstScanIsSetup extends Validation<SchedulingBlock> {
		
		/**
		 * Set by passesTest so displayMessage can say whether the failure came from extra intents
		 * or from a wrong single intent.
		 */
		private boolean foundMultipleIntents;
		
		protected FirstScanIsSetup(AbstractValidator<SchedulingBlock> validationContainer, ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = FailureSeverity.ERROR;
		}

		@Override
		protected boolean passesTest() {
			// Cleared on every run so a stale true from an earlier target cannot pick the wrong
			// message.
			foundMultipleIntents = false;
			// Once the status is anything other than NOT_SUBMITTED the rule passes, so it only
			// gates blocks before submission.
			boolean passes = container.getTarget().isManual() || !container.getTarget().getSchedulingStatus().equals(SchedulingStatus.NOT_SUBMITTED);
			
			if(!passes) {
				ScanLoop loop = ((NormalSchedBlock) container.getTarget()).getScanLoop();
				// Follows element 0 down through nested loops until it reaches a leaf, which is
				// then treated as a Scan.
				ScanLoopElement sle = loop.getElement(0);
				while(sle != null && sle.isLoop()) {
					sle = ((ScanLoop) sle).getElement(0);
				}
				
				// If no leaf is found, passes stays false, so an empty outer loop fails this rule
				// as well.
				if(sle != null) {
					Scan scan = (Scan) sle;
					Set<ScanIntent> intents = scan.getIntents();
					// Example: intents {SET_ATTENUATOR_GAIN} pass; a set of two intents fails with
					// the multiple-intents message even when one of them is SET_ATTENUATOR_GAIN.
					foundMultipleIntents = (intents.size() > 1);
					passes = !foundMultipleIntents && intents.contains(ScanIntent.SET_ATTENUATOR_GAIN); 
				}
			}
			
			return passes;
		}

		@Override
		protected String displayMessage() {
			StringBuilder buff = new StringBuilder("Scheduling block '");
			buff.append(container.getTarget().getName()).append("' of project '").append(container.getTarget().getProjectName());
			
			if(foundMultipleIntents) {
				buff.append("' has multiple intents.  Please use only the 'setup intent' on the first scan.");
			}
			else {
				buff.append("': the first scan is not of type 'setup intent'. Please use the intent 'setup intent' instead of 'observe target' for each of your setup/dummy scans; this includes the initial set-up scan and the 3-bit requantizer gain scans.");
			}

			return buff.toString();
		}
	}
	
	/**
	 * Warns when no scan in a normal block has the CALIBRATE_FLUX_DENSITY_SCALE intent; manual
	 * blocks pass.
	 */
	private static class HasCalFluxScan extends Validation<SchedulingBlock> {
		protected HasCalFluxScan(AbstractValidator<SchedulingBlock> validationContainer, ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = FailureSeverity.WARNING;
		}

		@Override
		protected boolean passesTest() {
			boolean passes = container.getTarget().isManual();
			
			if(!passes) {
				// Stops at the first matching scan, so one flux calibration scan anywhere in
				// getScans is enough.
				for(Scan scan : ((NormalSchedBlock) container.getTarget()).getScans()) {
					if(scan.getIntents().contains(ScanIntent.CALIBRATE_FLUX_DENSITY_SCALE)) {
						passes = true;
						break;
					}
				}
			}
			
			return passes;
		}

		@Override
		protected String displayMessage() {
			StringBuilder buff = new StringBuilder("Scheduling block '");
			buff.append(container.getTarget().getName()).append("' of project '").append(container.getTarget().getProjectName());
			buff.append("' has no Flux Calibration scans. ");
			return buff.toString();
		}
	}


	private static class HasCalBandPassForEveryResource extends Validation<SchedulingBlock> {
		protected HasCalBandPassForEveryResource(AbstractValidator<SchedulingBlock> validationContainer,
				ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = FailureSeverity.WARNING;
		}

		@Override
		protected boolean passesTest() {
			return true;
		}

		@Override
		protected String displayMessage() {
			StringBuilder buff = new StringBuilder("Scheduling block '");
			buff.append(container.getTarget().getName()).append("' of project '")
					.append(container.getTarget().getProjectName());
			return buff.toString();
		}

	}

	/**
	 * Warns when the assumed start used for reports, read as local sidereal time, falls outside
	 * every LST start range of a dynamic-style normal block.
	 */
	private static class AssumedStartTimeWithinLstRange extends Validation<SchedulingBlock>
	{
		protected AssumedStartTimeWithinLstRange(AbstractValidator<SchedulingBlock> validationContainer, ValidationPurpose reasonForValidation)
		{
			super(validationContainer, reasonForValidation);
			severity = FailureSeverity.WARNING;
		}

		@Override
		protected boolean passesTest()
		{
			boolean passes = container.getTarget().isManual() || container.getTarget().hasFixedStartTime();
			
			if(!passes) {
				TimeOfDay assumedStart = getAssumedScheduleStart((NormalSchedBlock) container.getTarget());
                
                for(TimeOfDayInterval lstStartRange : container.getTarget().getLstStartRanges()) {
                	// The time is rounded with roundSeconds(0) and tested against a closed
                	// interval, so a time exactly on a range boundary counts as inside.
                	if(lstStartRange.contains(assumedStart.roundSeconds(0), RealInterval.IntervalType.CLOSED)) {
                		passes = true;
                		break;
                	}
                }
            }
            
            // With an empty range list the loop never runs and the rule fails for any normal block
            // without a fixed start time.
            return passes;
		}

		@Override
		protected String displayMessage()
		{
			return "The start LST time used to generate the Scheduling Block Reports is not within the LST start range you actually specified on the Information tab.  This may not be what you intended.  Note that the range on the Information tab is what will be used!";
		}

		/**
		 * Converts the block's assumed schedule start into a LocalSiderealTime and takes its
		 * time-of-day part so it can be compared with the LST ranges.
		 */
		private TimeOfDay getAssumedScheduleStart(NormalSchedBlock sb) {
			return new LocalSiderealTime(sb.getAssumedScheduleStart()).toTimeOfDay();
		}
	}
	
	/**
	 * Checks that a manual block's script can be read, is not empty, and contains an intent call;
	 * normal blocks pass.
	 */
	private static class HasValidScript extends Validation<SchedulingBlock> {
        /**
         * Both flags start true and are reset on each run; displayMessage reports the first one
         * that is false.
         */
        private boolean scriptExists = true;
        private boolean hasIntents = true;

		protected HasValidScript(AbstractValidator<SchedulingBlock> validationContainer, ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = FailureSeverity.WARNING;
		}

		@Override
		protected boolean passesTest() {
            boolean passes = container.getTarget().isNormal();
            scriptExists = true;
            hasIntents = true;

            if (!passes) {
                StringBuilder s = null;
                try {
                    // A read failure is not rethrown; it is recorded as a missing script, just
                    // like a null or empty result.
                    s = ((ManualSchedBlock) container.getTarget()).getScriptContent();
                } catch (IOException ex) {
                    scriptExists = false;
                }

                if ((s == null) || (s.length() == 0)) {
                    scriptExists = false;
                } else {
                    // A plain substring search: any occurrence of ".addIntent(" in the text, even
                    // one inside a script comment, counts as having intents.
                    if (s.indexOf(".addIntent(") < 0)
                        hasIntents = false;
                }
                passes = scriptExists && hasIntents;
            }

            return passes;
		}

		@Override
		protected String displayMessage() {
            // The unreadable-or-empty case is reported ahead of the missing-intents case, because
            // a script that cannot be read cannot be searched.
            if (!scriptExists) 
                return String.format("The script located at '%s' cannot be read or is empty.", 
                                     ((ManualSchedBlock) container.getTarget()).getScriptLocation());

            if (!hasIntents) 
                return String.format("Cannot find an intents section in the script located at '%s'.", 
                                     ((ManualSchedBlock) container.getTarget()).getScriptLocation());
			
            return "";				
		}
	}

	/** returns all SubarrayLoops within the target,
	 *  if the target is a NormalSchedBlock.
	 *  Otherwise returns an empty stream.
	 */
	private static Stream<SubarrayLoop> getSubarraysOf(SchedulingBlock schedulingBlock) {
		// Used by the subarray rules, which all see an empty stream for manual blocks and so work
		// on no subarrays.
		if (!schedulingBlock.isNormal()) {
			return Stream.empty();
		}
		
		final NormalSchedBlock sb = (NormalSchedBlock) schedulingBlock;
		// Only direct children of the outer scan loop are examined; the cast is sound because the
		// filter keeps only elements whose isSubarray is true.
		return sb.getScanLoop()
				 .getElements()
				 .stream()
				 .filter(ScanLoopElement::isSubarray)
				 .map(x -> (SubarrayLoop) x);
	}

	/**
	 * Fails when any subarray has the default or empty name, or when two subarrays share a name,
	 * ignoring case.
	 */
	private static class CheckSubarrayNames extends Validation<SchedulingBlock> {
		protected CheckSubarrayNames(AbstractValidator<SchedulingBlock> validationContainer, ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = FailureSeverity.ERROR;
		}

		@Override
		protected boolean passesTest() {
			final List<String> subarrayNames = getSubarraysOf(container.getTarget())
					.map(ScanLoopElement::getName).collect(Collectors.toList());
			List<Boolean> unnamedFlags = new ArrayList<>();
			// The first name is read directly, so this code expects at least one subarray, as
			// CheckSubarrayCount requires.
			unnamedFlags.add(subarrayNames.get(0).equalsIgnoreCase("[New Subarray]") || subarrayNames.get(0).toLowerCase().isEmpty()); 
			
			List<Boolean> duplicateFlags = new ArrayList<>();
			
			// Name 0 is compared with every later name, and name 1 with name 2 below; for up to
			// three subarrays this covers every pair. Example: "A", "b", "B" pass the first pass
			// but fail on the 1-versus-2 comparison.
			for (int i = 1; i < subarrayNames.size(); i++) {
				unnamedFlags.add(subarrayNames.get(i).equalsIgnoreCase("[New Subarray]") || subarrayNames.get(i).toLowerCase().isEmpty());
				duplicateFlags.add(subarrayNames.get(0).toLowerCase().equals(subarrayNames.get(i).toLowerCase()));
			}
			if (subarrayNames.size() > 2) {
				duplicateFlags.add(subarrayNames.get(1).toLowerCase().equals(subarrayNames.get(2).toLowerCase()));
			}
			
			boolean hasUnnamed = unnamedFlags.contains(true);
			boolean hasDuplicate = duplicateFlags.contains(true);
			
			
			return !(hasUnnamed || hasDuplicate);	
		}

		@Override
		protected String displayMessage() {
			return "One or more subarrays have missing or identical names. Subarray names must be unique.";
		}
	}

	/**
	 * Pads must not be reused between subarray loops.
	 * The resulting pad list must be part of an array configuration that is acceptable in the program block 
	 * (which can be multiple configurations)
	 */
	private static class CheckSubarrayPadsAgainstConfigurations extends Validation<SchedulingBlock> {
		/**
		 * Filled during passesTest with each acceptable configuration that can hold every
		 * subarray's pads, in the order of the program block's list.
		 */
		private final List<TelescopeConfiguration> commonConfigurations = new ArrayList<>();
		/**
		 * Pad names that appear in more than one subarray position list, mapped to how many times
		 * they appear.
		 */
		private Map<String, Long> reusedPads = new HashMap<>();
		/* pads used, but not in any of the acceptable array configuration */
		private Set<String> wrongConfigurationPads = null;

		protected CheckSubarrayPadsAgainstConfigurations(AbstractValidator<SchedulingBlock> validationContainer, 
														 ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = (reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE)? FailureSeverity.ERROR: FailureSeverity.WARNING;
		}

		@Override
		protected boolean passesTest() {
			// Gathers the program block's acceptable configurations, then derives three results:
			// reused pads, pads outside the configurations, and configurations shared by all
			// subarrays.
			final List<TelescopeConfiguration> acceptableConfigurations = container.getTarget().getProgramBlock().getAcceptableConfigurations();

			/* Determine any pads used more than once across the subarray loops,
			using the first acceptable configuration. */
			final Map<String, Long> reusedPads = getSubarraysOf(container.getTarget())
					.flatMap(subarray -> subarray.getActualAntennaPositions(acceptableConfigurations.get(0)).stream())
					.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()))
					.entrySet().stream()
					.filter(e -> e.getValue() > 1)
					.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)) ;

			/* Determine all pads used within any subarray loop that are not present
			in any of the target's acceptable configurations */
			final Set<String> padsSeen = new HashSet<>();
			// One EvlaAntennaArray serves both loops below to look up the pads each configuration
			// occupies.
			final EvlaAntennaArray array = new EvlaAntennaArray();
			// Each pass adds the subarrays' pads for that configuration, then removes that
			// configuration's occupied pads, so a name added earlier can still be cleared by a
			// later configuration's occupied pads.
			for (TelescopeConfiguration possibleConfiguration : acceptableConfigurations) {
				getSubarraysOf(container.getTarget())
						.forEach(subarray -> padsSeen.addAll(subarray.getActualAntennaPositions(possibleConfiguration)));
				List<String> padNames = array.getOccupiedPads(possibleConfiguration).stream()
						.map(EvlaAntennaPad::getName).collect(Collectors.toList());
				padsSeen.removeAll(padNames);
			}
			final Set<String> wrongConfigurationPads = padsSeen;

			// all subarrays must have at least one acceptable configuration in common
			/* commonConfigurations follows the order of acceptableConfigurations. */
			for (TelescopeConfiguration possibleConfiguration : acceptableConfigurations) {
				// A configuration counts as common only if every subarray's positions under it are
				// a subset of the pad names it occupies.
				if (getSubarraysOf(container.getTarget())
						.allMatch(subarray -> array.getOccupiedPads(possibleConfiguration).stream()
								.map(EvlaAntennaPad::getName).collect(Collectors.toSet())
								.containsAll(subarray.getActualAntennaPositions(possibleConfiguration)))) {
					commonConfigurations.add(possibleConfiguration);
				}
			}

			// The results are copied into fields so displayMessage can list the offending pads
			// after the test has run.
			this.reusedPads = reusedPads;
			this.wrongConfigurationPads = wrongConfigurationPads;
			return reusedPads.isEmpty() && wrongConfigurationPads.isEmpty() && !commonConfigurations.isEmpty();
		}

		/**
		 * Joins up to three clauses with ", and ", trimming the ", " after each pad list and any
		 * trailing ", and ". Example: reused {P2} with no other problem gives "...reused these
		 * pads between subarrays: P2".
		 */
		@Override
		protected String displayMessage() {
			StringBuilder buff = new StringBuilder();

			buff.append("Subarray loops in scheduling block '").append(container.getTarget().getName()).append("' ");
			if (!reusedPads.isEmpty()) {
				buff.append("reused these pads between subarrays: ");
				reusedPads.keySet().forEach(pad -> buff.append(pad).append(", "));
				buff.replace(buff.length() - 2, buff.length(), "");
				buff.append(", and ");
			}
			if (!wrongConfigurationPads.isEmpty()) {
				buff.append("used these pads which are not acceptable in any of the ")
						.append("program block's acceptable configurations: ");
				wrongConfigurationPads.forEach(pad -> buff.append(pad).append(", "));
				buff.replace(buff.length() - 2, buff.length(), "");
				buff.append(", and ");
			}
			if (commonConfigurations.isEmpty()) {
				buff.append("have no possible array configuration in common with each other.");
			}
			if (buff.substring(buff.length() - 6).equals(", and ")) {
				buff.replace(buff.length()-6, buff.length(), ""); // trim final and comma
			}

			return buff.toString();
		}
	}

	/**
	 * Requires the sum, over all subarrays, of the antenna count divided by four and rounded up to
	 * be at most 8.
	 */
	private static class CheckValidSubarray extends Validation<SchedulingBlock> {
		protected CheckValidSubarray(AbstractValidator<SchedulingBlock> validationContainer, ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = FailureSeverity.ERROR;
		}

		@Override
		protected boolean passesTest() {

			final List<Double> subarrayAntennas = getSubarraysOf(container.getTarget())
					.mapToDouble(subarrayLoop -> subarrayLoop.getSubarrayAntennas().size())
					.boxed().collect(Collectors.toList());
			List<Double> ceiling = new ArrayList<>();
			for(int i=0; i < subarrayAntennas.size(); i++) {
				// Dividing a Double by 4 keeps the fraction, so Math.ceil rounds partial groups
				// up. Example: 8, 10 and 9 antennas give 2 + 3 + 3 = 8 and pass; three subarrays
				// of 9 give 3 + 3 + 3 = 9 and fail.
				Double test = subarrayAntennas.get(i) / 4;
				ceiling.add(Math.ceil(test));
			}

			final int sum = ceiling.stream().mapToInt(Double::intValue).sum();
			return sum <= 8;
		}

		@Override
		protected String displayMessage() {
			return "The selected subarrays are not valid. Please reconfigure your subarrays to avoid three arrays of 9 antennas. For example, three subarrays as 8+10+9 antennas is valid."; 
		}
	}

	/**
	 * Fails when any subarray has an empty antenna selection; with no subarrays the flag list is
	 * empty and the rule passes.
	 */
	private static class HasAntennas extends Validation<SchedulingBlock> {
		protected HasAntennas(AbstractValidator<SchedulingBlock> validationContainer, ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = FailureSeverity.ERROR;
		}

		@Override
		protected boolean passesTest() {
			final List<Double> subarrayAntennas = getSubarraysOf(container.getTarget())
					.mapToDouble(subarrayLoop -> subarrayLoop.getSubarrayAntennas().size())
					.boxed().collect(Collectors.toList());
			List<Boolean> testAntennas = new ArrayList<>();
			for (int i= 0; i < subarrayAntennas.size(); i++) {
				if (subarrayAntennas.get(i) == 0d) {
					testAntennas.add(false);
				}
				else {
					testAntennas.add(true);
				}
			}
			return !testAntennas.contains(false);
		}

		@Override
		protected String displayMessage() {
			return "One or more subarrays do not have antennas selected. Please select the desired antennas or remove the subarray.";
		}
	}
	
	/**
	 * Fails when any scan inside a subarray uses a resource marked frequency averaged; it is an
	 * inner class, unlike the other rules.
	 */
	class CheckValidResource extends Validation<SchedulingBlock>{
		protected CheckValidResource(AbstractValidator<SchedulingBlock> validatorContainer, ValidationPurpose reasonForValidation) {
			super(validatorContainer, reasonForValidation);
			severity = FailureSeverity.ERROR;
		}
			
			/**
			 * Collects the names of the failing scans for displayMessage; it is filled by
			 * passesTest.
			 */
			List<String> scanNames = new ArrayList<>();
			@Override
			protected boolean passesTest() {
			// toScanList flattens each subarray loop into its scans, so scans in nested loops
			// inside a subarray are checked too.
			final List<List<Scan>> scans = getSubarraysOf(container.getTarget())
					.map(ScanLoop::toScanList).collect(Collectors.toList());
			List<Integer> averaged = new ArrayList<>();
			for (List<Scan> s : scans) {
				for (Scan sc : s) {
					// Scans with no resource are skipped rather than failed.
					if (sc.getResource() != null && sc.getResource().isFrequencyAveraged()) {
					averaged.add(1);
					scanNames.add(sc.getName());	
					}
				}
			}
			return averaged.isEmpty();
			}
		
		@Override
		protected String displayMessage() {
			return new StringBuilder().append("Some of your scans ").append(scanNames).append(" are using frequency averaged ")
				.append("resources and are not ").append("valid for Subarrays. Please select a different resource.").toString(); 
		}
	}
	
	/**
	 * Prevent subarrays from differing in duration by more than 30 seconds.
	 * */
	private static class CheckSubarrayDuration extends Validation<SchedulingBlock> {
		/**
		 * The largest allowed gap, in seconds, between the longest and the shortest subarray
		 * duration.
		 */
		private final static double MAXIMUM_DIFFERENCE_SECS = 30d;

		/**
		 * Kept from the last passesTest so the message can quote the measured extremes.
		 */
		private double minLength;
		private double maxLength;

		CheckSubarrayDuration(AbstractValidator<SchedulingBlock> validationContainer, ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = (reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE)
					? FailureSeverity.ERROR : FailureSeverity.WARNING;
		}
		
		@Override
		protected boolean passesTest() {
 			// Converts each top-level subarray's maximum duration to seconds and takes the minimum
 			// and maximum. Example: 600s and 640s differ by 40, which is over 30, so the rule
 			// fails.
 			final DoubleSummaryStatistics stats = getSubarraysOf(container.getTarget())
					.map(ScanLoop::getMaximumDuration)
					.map(x -> x.toUnits(TimeUnits.SECOND))
					.collect(Collectors.summarizingDouble(BigDecimal::doubleValue));
			
			minLength = stats.getMin();
			maxLength = stats.getMax();

			// With no subarrays, DoubleSummaryStatistics reports a minimum of positive infinity
			// and a maximum of negative infinity, so the difference is negative infinity and the
			// rule passes.
			return (maxLength - minLength <= MAXIMUM_DIFFERENCE_SECS);
		}

		@Override
		protected String displayMessage() {
			final StringBuilder result = new StringBuilder();
			
			result.append("Some of your subarrays vary in duration by more than ")
					.append("30 seconds. You should take care to ensure that your ")
					.append("subarrays are within ").append(MAXIMUM_DIFFERENCE_SECS).append(" seconds of each other in duration. ")
					.append("In particular, the shortest and longest durations detected ")
					.append("were ").append(minLength).append("s and ")
					.append(maxLength).append("s.");
			
			return result.toString();
		}
	}
	
	/**
	 * Warns when a repeating block's minimum gap between runs is longer than its preferred date
	 * range.
	 */
	private static class MinDaysRepeat extends Validation<SchedulingBlock> {
		protected MinDaysRepeat(AbstractValidator<SchedulingBlock> validationContainer, ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = FailureSeverity.WARNING;
		}

		@Override
		protected boolean passesTest() {
			// make sure minDaysRepeat does not exceed the length of the preferredDateRange
			
			// get the scheduling block's target
			SchedulingBlock sb = container.getTarget();
			boolean repeatsWithenRange = true;
			// Only blocks authorized to run more than once with a positive minimum repeat in days
			// are checked; all others pass.
			if (sb.getAuthorizedCount() > 1) {
				int minDayRepeat = sb.getMinDaysRepeat();
				if (minDayRepeat > 0){
					TimeInterval startRange = sb.getPreferredDateRange();
					TimeDuration startRangeDuration = startRange.getDuration();
					// The repeat gap is turned into a TimeDuration in days so it can be compared
					// with the range duration. Example: a 10-day minimum repeat against a 7-day
					// preferred range fails; a 7-day repeat against 7 days passes.
					TimeDuration repeatDuration = new TimeDuration(new BigDecimal(minDayRepeat), TimeUnits.DAY);
					if (repeatDuration.compareTo(startRangeDuration) > 0) {
						repeatsWithenRange = false;
					}
				}
			}
			return repeatsWithenRange;
		}

		@Override
		protected String displayMessage() {
			return "The time in days between repetitions of this scheduling block is larger than the preferred start range of the block";
		}
	}
}
