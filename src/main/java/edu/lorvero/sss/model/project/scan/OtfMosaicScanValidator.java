/*
 * Checks an OtfMosaicScan before it is used. makeValidationList builds an ordered list of checks,
 * and each check is an inner class that reads the scan through target and reports through
 * passesTest and displayMessage. The checks cover the name, intent and resource, the start and end
 * sources (present, not moving, short name), the timing type, and whether the duration covers both
 * the integration stripe and the RA travel between the two sources. Several checks let a missing
 * value pass so that the check for that value reports it once. raSetupCheck stores its required
 * time in a field during passesTest, and displayMessage prints that field afterwards.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.DataNotEnteredValidation;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Typed to OtfMosaicScan, so target in every inner check is the scan being validated and its
 * scan-specific getters can be called without casting.
 */
public class OtfMosaicScanValidator extends ScanValidator<OtfMosaicScan> {

	/**
	 * Passes its own class name and OtfMosaicScan.class to ScanValidator, tying this validator to
	 * that scan type.
	 */
	public OtfMosaicScanValidator() {
		super(OtfMosaicScanValidator.class.getName(), OtfMosaicScan.class);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<Validation<OtfMosaicScan>> makeValidationList(
			ValidationPurpose purpose) {
		// A fresh list is built on each call, so every check object is new and keeps no state from
		// an earlier run.
		List<Validation<OtfMosaicScan>> validations = new ArrayList<Validation<OtfMosaicScan>>();

		// add tests found in base class
		validations.add(new HasName(this, purpose));
		validations.add(new HasIntent(this, purpose));

		// add tests specific to this class
		validations.add(new HasResource(this, purpose));
		// The start and end checks are paired; the boolean picks getSourceStart when true and
		// getSourceEnd when false, so each rule is tested on both ends of the stripe.
		validations.add(new HasSource(this, purpose, true));
		validations.add(new HasSource(this, purpose, false));
                validations.add(new SourceIsStationary(this, purpose, true));
                validations.add(new SourceIsStationary(this, purpose, false));
		validations.add(new SourceNameLengthMax(this, purpose, true));
		validations.add(new SourceNameLengthMax(this, purpose, false));
		validations.add(new HasValidTimeType(this, purpose));
		validations.add(new HasDurationOrTime(this, purpose));
		validations.add(new IsTooShort(this, purpose));
                // HasRaDirection only rejects a null or empty direction; raSetupCheck, added next,
                // fails any value other than "+", "-" or "0".
                validations.add(new HasRaDirection(this, purpose));
                validations.add(new raSetupCheck(this, purpose));
                validations.add(new checkValidResource(this, purpose));
		
		return validations;
	}

	/**
	 * True if the scan was created with a resource.
	 */
	class HasResource extends DataNotEnteredValidation<OtfMosaicScan> {
		protected HasResource(AbstractValidator<OtfMosaicScan> validationContainer,
					ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation, "scan", "resource", null);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected String getCurrentValue() {
			// Records the scan name for the failure message before returning the resource name, or
			// null when the scan has no resource.
			specificTargetName = target.getName();
			Resource rsrc = target.getResource();

			return rsrc == null ? null : rsrc.getName();
		}
	}

	/**
	 * True if a non-null source has been entered for the OtfMosaic Scan
	 */
	class HasSource extends DataNotEnteredValidation<OtfMosaicScan> {
		private boolean isStart;

		protected HasSource(AbstractValidator<OtfMosaicScan> validationContainer, ValidationPurpose reasonForValidation, boolean isStart) {
			// The field label depends on isStart, so the two instances report "start source" and
			// "end source" separately.
			super(validationContainer, reasonForValidation, "scan", isStart ? "start source" : "end source", null);
			this.isStart  = isStart;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected String getCurrentValue() {
			// As in HasResource, the scan name is stored first and the chosen source's name is
			// returned, or null if that source is unset.
			specificTargetName = target.getName();
			Source src         = isStart ? target.getSourceStart() : target.getSourceEnd();

			return src == null ? null : src.getName();
		}
	}

	/**
	 * True if the scan has a valid time type set.
	 */
	class HasValidTimeType extends Validation<OtfMosaicScan> {
		protected HasValidTimeType(AbstractValidator<OtfMosaicScan> validationContainer, ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = FailureSeverity.ERROR;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected boolean passesTest() {
			// It must be a duration of some kind.
			ScanTimeSpecification timeSpec = target.getTimeSpec();

			if (timeSpec == null) {
				return false;
			}

			// Only the two duration kinds pass, sidereal or UT; every other time type fails,
			// because the stripe and setup checks compare against a total duration.
			switch (timeSpec.getTimeType()) {
				case DURATION_SIDEREAL:
				case DURATION_UT:
					return true;

				default:
					return false;
			}
		}

		@Override
		protected String displayMessage() {
			return "OTF Mosaic Scans must specify a total duration.  Please select a different " +
			"timing option for scan '" + container.getTarget().getName() + "'.";
		}
	}
    
   /**
    * Length test -- is the scan duration at least as long as the stripe duration?
    */
   class IsTooShort extends Validation<OtfMosaicScan> {
      protected IsTooShort(AbstractValidator<OtfMosaicScan> validationContainer, ValidationPurpose reasonForValidation) {
         super(validationContainer, reasonForValidation);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected boolean passesTest() {
    	 // The stripe time comes from calculateStripeDuration as integration time ×
    	 // integrationsPerStep × (numberOfSteps + 1). For example, 2 s × 3 × (4 + 1) = 30 s.
    	 boolean useSidereal = target.getTimeSpec().isSiderealTime();
    	 TimeDuration total  = target.getTimeSpec().getDuration();
        TimeDuration stripe = target.calculateStripeDuration();

    	 // calculateStripeDuration gives solar time, so it is moved to sidereal when the scan
    	 // duration is sidereal, and the comparison then uses one time scale.
    	 if (useSidereal) {
    		 stripe = LocalSiderealTime.solarToSidereal(stripe);
    	 }

         // A missing duration fails here, and an equal duration passes. For example, a 30 s total
         // against a 30 s stripe passes.
         boolean passes = (total != null) && (total.compareTo(stripe) >= 0);
        
         if (!passes) {
            // Severity is raised to ERROR only on failure, and displayMessage checks for ERROR
            // before it adds the explanation of the required length.
            severity = FailureSeverity.ERROR;
         }
        
         return passes;
      }

      @Override
      protected String displayMessage() {
         StringBuilder buff = new StringBuilder();
    	 boolean useSidereal = target.getTimeSpec().isSiderealTime();
    	 TimeDuration total  = target.getTimeSpec().getDuration();

    	 // This branch covers a null duration, which makes passesTest fail, so the message says
    	 // the duration could not be tested instead of quoting a stripe length.
    	 if (total == null) {
       	    buff.append("OTF Mosaic Scans must specify a total duration.  Could not test duration length for scan '");
       	    buff.append(container.getTarget().getName()).append("'.");
    	 } else {
    		TimeDuration stripe = target.calculateStripeDuration();

    		// Recomputes the stripe the same way passesTest does, so the length in the message
    		// matches the value that was compared.
    		if (useSidereal) {
    			stripe = LocalSiderealTime.solarToSidereal(stripe);
    		}

    		stripe.convertTo(TimeUnits.SECOND).round(0, RoundingMode.UP);

    		buff.append("The duration of OTF mosaic scan '").append(target.getName());
            
            if (severity.equals(FailureSeverity.ERROR)) {
                buff.append("' is too short.  The time needed to complete the stripe without any setup is about ");
                buff.append(stripe.toString(":", 0, 0)).append(" (").append(useSidereal ? "sidereal" : "SI").append(" units).");
                buff.append(" Your scan must be at least as long as the stripe duration and should be a little longer to allow for setup.");
            }
    	 }
        
         return buff.toString();
      }
   }

	/**
	 * Test the source name length.. AIPS supposedly limits source names to 14
	 * characters...
	 */
	class SourceNameLengthMax extends Validation<OtfMosaicScan> {
		private boolean isStart;

		protected SourceNameLengthMax(AbstractValidator<OtfMosaicScan> validationContainer, ValidationPurpose reasonForValidation, boolean isStart) {
			super(validationContainer, reasonForValidation);
			severity = FailureSeverity.WARNING;
			this.isStart = isStart;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected boolean passesTest() {
			Source src = isStart ? target.getSourceStart() : target.getSourceEnd();

			// A missing source passes, since HasSource reports that case. A name of 15 or more
			// characters fails with a WARNING only.
			return (src == null) || (src.getName().length() <= 14);
		}

		@Override
		protected String displayMessage() {
			StringBuilder buff = new StringBuilder("The name of the ");

			buff.append(isStart ? "start" : "end");
			buff.append(" source used in scan '");
			buff.append(target.getName()).append("' is longer than the ");
			buff.append(14).append(" characters suggested by AIPS.  ");
			// The wording describes what downstream handling does with long names; this check
			// itself changes nothing on the scan.
			buff.append("This software will truncate the source name to comply with the AIPS limit. ");
			buff.append("You should consider renaming the source and then reimporting it to this scan.");

			return buff.toString();
		}
	}
    /*
     * Validate that a source is not a moving source
     */

    class SourceIsStationary extends Validation<OtfMosaicScan> {

        private boolean isStart;

        protected SourceIsStationary(AbstractValidator<OtfMosaicScan> validationContainer, ValidationPurpose reasonForValidation, boolean isStart) {
            super(validationContainer, reasonForValidation);
            severity = FailureSeverity.ERROR;
            this.isStart = isStart;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean passesTest() {
            // Starts as passing, so an unset source is not reported here and is left to HasSource.
            boolean passesTest = true;
            Source source = null;

            if (isStart) {
                source = target.getSourceStart();
            }
            else {
                source = target.getSourceEnd();
            }

            if (source != null) {
                // Fails only when the chosen source reports itself as moving.
                passesTest = !source.isMoving();
            }

            return passesTest;
        }

        @Override
        protected String displayMessage() {
            StringBuilder buff = new StringBuilder("The ");

            buff.append(isStart ? "start" : "end");
            buff.append(" source of scan ").append(target.getName());
            buff.append(" is a moving source.  The software is not prepared for moving sources on OTF mosaic scans.");
            buff.append(" Please use a stationary source.");
            return buff.toString();
        }
    }

    /*
     * has raDirection
     */
    class HasRaDirection extends Validation<OtfMosaicScan> {
        protected HasRaDirection(AbstractValidator<OtfMosaicScan> validationContainer, ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);
			severity = FailureSeverity.ERROR;
		}

		@Override
		protected boolean passesTest() {
			String raDir = target.getRaDirection();

			// A non-empty string passes even if it is not one of "+", "-" or "0". For example, "x"
			// passes here but makes raSetupCheck return false.
			return raDir != null && !raDir.isEmpty();
		}

		@Override
		protected String displayMessage() {
			StringBuilder buff = new StringBuilder();

                        buff.append("OTF Mosaic Scan ");
                        buff.append(target.getName());
                        buff.append(" does not have a specified RA direction. Please select the desired direction (increasing, decreasing, or shortest distance).");

			return buff.toString();
		}
    }

    /*
     * checks selected start and end sources to be sure the requested duration is enough to cover the setup
     */
    class raSetupCheck extends Validation<OtfMosaicScan> {
        /**
         * Written by passesTest and read by displayMessage, so the message shows the required time
         * only after passesTest has reached the calculation; before that it is null.
         */
        TimeDuration needTotal;
        
        protected raSetupCheck(AbstractValidator<OtfMosaicScan> validatorContainer, ValidationPurpose reasonForValidation) {
            super(validatorContainer, reasonForValidation);
            severity = FailureSeverity.ERROR;
        }

        @Override
        protected boolean passesTest() {
            // first extract the pertinent parts, start and end
            String direction = target.getRaDirection();

            Source sourceStart = target.getSourceStart();

            // A missing start or end source passes here, because the HasSource checks report it
            // and no RA distance can be computed without both.
            if (sourceStart == null) {
                return true;
            }

            Latitude firstLat = sourceStart.getPosition().getLatitude();
            Longitude start = sourceStart.getPosition().getLongitude();

            Source sourceEnd = target.getSourceEnd();

            if (sourceEnd == null) {
                return true;
            }

            Latitude secondLat = sourceEnd.getPosition().getLatitude();
            Longitude end = sourceEnd.getPosition().getLongitude();

            Latitude testLatN = new Latitude(new BigDecimal("80"), ArcUnits.DEGREE);
            Latitude testLatS = new Latitude(new BigDecimal("-80"), ArcUnits.DEGREE);

            // if both sources lie beyond +/- 80 degrees declination, the check is skipped
            if ((firstLat.isNorthOf(testLatN) && secondLat.isNorthOf(testLatN)) ||
                    (firstLat.isSouthOf(testLatS) && secondLat.isSouthOf(testLatS))) {
                return true;
            }

            // convert everything to angles
            Angle diff = null;

            // A null direction fails only once both sources are present and not both are near a
            // pole; the case with no sources returned earlier.
            if (direction == null) {
                return false;
            }

            // "-" measures from start down to end, and "+" measures from end down to start. Either
            // way, a positive result is the RA travelled in the chosen direction.
            if (direction.contentEquals("-")) {
                diff = start.toAngle().subtract(end.toAngle());
            } else if (direction.contentEquals("+")) {
                diff = end.toAngle().subtract(start.toAngle());
            } else if (direction.contentEquals("0")) {
                // The scan's checkRaConverted picks the shorter way round. The local variable is
                // changed, but the scan's stored direction stays the same.
                if (target.checkRaConverted(direction).contentEquals("-")) {
                    direction = "-";
                    diff = start.toAngle().subtract(end.toAngle());
                } else {
                    direction = "+";
                    diff = end.toAngle().subtract(start.toAngle());
                }
            } else return false;

            Angle azDist = null;
            // A negative difference means the travel wraps past zero RA, so it is replaced by a
            // full circle minus its size. For example, "+" with start 350° and end 10° gives a
            // difference of -340°, which becomes 360° − 340° = 20°.
            if (diff.isNegative()) {
                azDist = Angle.makeFullCircle().subtract(diff.multiplyBy(new BigDecimal(-1))).convertTo(ArcUnits.DEGREE);
            } else {
                azDist = diff.convertTo(ArcUnits.DEGREE);
            }
            // The rate is 40 degrees, and the quotient below is read as minutes, so the slew is
            // treated as 40° per minute.
            Angle slewRate = new Angle("40",ArcUnits.DEGREE);
            BigDecimal needTime = azDist.dividedBy(slewRate);
            
            TimeDuration stripe = target.calculateStripeDuration().convertTo(TimeUnits.MINUTE);
            int steps = target.getNumberOfSteps();
            // The distance is split evenly over numberOfSteps and then multiplied back. For
            // example, 20° over 4 steps is 5° per step, 0.125 min per step, and needTotal is 0.5
            // min.
            Angle degPerStep = azDist.divideBy(new BigDecimal(steps));
            BigDecimal minPerStep = degPerStep.dividedBy(slewRate);
            TimeDuration needPerStep = new TimeDuration(minPerStep,TimeUnits.MINUTE);
            needTotal = needPerStep.multiplyBy(new BigDecimal(steps));
            // The duration is compared as given, with no sidereal-to-solar conversion. A scan
            // with no duration passes here; IsTooShort reports it.
            TimeDuration total = target.getTimeSpec().getDuration();
            // The duration is turned into minutes so that it is compared in the same unit as
            // needTotal. A duration equal to needTotal passes.
            boolean passes = (total == null) || (total.convertTo(TimeUnits.MINUTE).compareTo(needTotal) >= 0);
            return passes;
        }

        @Override
        protected String displayMessage() {
            StringBuilder buff = new StringBuilder();
            buff.append("Duration of Scan ");
            buff.append(target.getName());
            buff.append(" is not sufficient to complete ");
            buff.append("OTFM stripe for the selected RA direction, this stripe requires at least ");
            // Appends needTotal as whatever its toString yields; it is null if passesTest returned
            // before the calculation.
            buff.append(needTotal);
            
            return buff.toString();
        }
    }
    
    class checkValidResource extends Validation<OtfMosaicScan> {
    
       
        protected checkValidResource(AbstractValidator<OtfMosaicScan> validatorContainer, ValidationPurpose reasonForValidation) {
            super(validatorContainer, reasonForValidation);
            severity = FailureSeverity.ERROR;
        }

        @Override
        protected boolean passesTest() {
            Resource resource = target.getResource();
            // A missing resource and a frequency-averaged resource both fail, with ERROR severity;
            // any other resource passes.
            if (resource == null) return false;
            if (resource.isFrequencyAveraged()) return false;
            return true;
        }

        @Override
        protected String displayMessage() {
            String msg;
            Resource resource = target.getResource();
            
            // Repeats the two failure conditions of passesTest so the message names the actual
            // cause: no resource, or a resource that uses frequency averaging.
            if (resource == null) {
                msg = "The resource of scan "+target.getName()+" is missing.";
            }
            else {
                msg = "The resource "+resource.getName()+" of scan "+target.getName()+
                        " uses frequency averaging and is not valid for OTFM scans. " +
                        "Please select a different resource.";
            }
            
            return msg;
        }
    }

}
