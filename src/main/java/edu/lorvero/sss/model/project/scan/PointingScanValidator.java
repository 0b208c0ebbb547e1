/*
 * Validates a PointingScan with the checks inherited from ScanValidator plus UsesSkyFrequencies.
 * That check looks only at the first backend of the scan's resource, and only when it is named
 * VLA. It fails when the correlator mode uses an IF pair whose frequency is not a sky frequency. A
 * failure is an error when certifying ready to use and a warning for any other purpose.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.TelescopeBackend;
import edu.lorvero.sss.model.resource.vla.CorrelatorMode;
import edu.lorvero.sss.model.resource.vla.IFPair;
import edu.lorvero.sss.model.resource.vla.VlaConfiguration;
import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.DataNotEnteredValidation;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;
import edu.lorvero.sss.validation.Validator;

import java.util.List;

public class PointingScanValidator extends ScanValidator<PointingScan> {
	private Validator pointingPositionValidator;
	
	public PointingScanValidator() {
		super(PointingScanValidator.class.getName(), PointingScan.class);
	}

	@Override
	protected List<Validation<PointingScan>> makeValidationList(ValidationPurpose purpose) {
		// Appends to the list built by ScanValidator, so the inherited checks run as well.
		List<Validation<PointingScan>> validations = super.makeValidationList(purpose);
		
		validations.add(new UsesSkyFrequencies(this, purpose));
		
		return validations;
	}

	@Override
	protected void validate() {
		super.validate();
	}
	
	class HasPosition extends DataNotEnteredValidation<PointingScan> {
		protected HasPosition(AbstractValidator<PointingScan> validationContainer,
				ValidationPurpose reasonForValidation) {
			super(validationContainer, 
				  reasonForValidation,
				  "pointing scan",
				  "pointing position",
				  "0");
		}
		
		protected String getCurrentValue() {
			// Records the scan name for the failure message and reports the position count as
			// text; an empty list gives "0".
			specificTargetName = target.getName();
			return Integer.toString(target.getPositions().size());
		}
	}

	class UsesSkyFrequencies extends Validation<PointingScan> {
		protected UsesSkyFrequencies(AbstractValidator<PointingScan> validationContainer,
				ValidationPurpose reasonForValidation) {
			super(validationContainer, 
				  reasonForValidation);
			severity = (reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE ?
							FailureSeverity.ERROR : 
							FailureSeverity.WARNING
					   );
		}

		@Override
		public boolean passesTest() {
			Resource rsrc = target.getResource();
			// A null resource, a null or empty backend list, or a first backend not named VLA all
			// pass.
			if(rsrc != null) {
				List<TelescopeBackend> backEnds = rsrc.getBackends();
				if(backEnds != null && !backEnds.isEmpty()) {
					TelescopeBackend be = backEnds.get(0);
					if(be.getName().equals(CorrelatorName.VLA)) {
						// Assumes a backend named VLA is a VlaConfiguration.
						VlaConfiguration conf = (VlaConfiguration)be;
						CorrelatorMode mode = conf.getCorrelatorMode();
						// Example: a mode that uses AC with AC set to a rest frequency fails. A
						// mode that does not use BD passes whatever BD is set to.
						if((mode.uses(IFPair.AC) && !conf.isSkyFrequency(IFPair.AC))
								||
							(mode.uses(IFPair.BD) && !conf.isSkyFrequency(IFPair.BD))){
							return false;
						}
					}
				}
			} 
			return true;
		}

		@Override
		public String displayMessage() {
			StringBuilder msg = new StringBuilder("Pointing scan: ");
			msg.append(target.getName());
			msg.append(" is using a rest frequency as opposed to a sky frequency in its hardware configuration.");
			msg.append("  Rest frequencies are not allowed in tipping and pointing scans.");
			// The extra note appears only for warnings, that is, for any purpose other than
			// certifying ready to use.
			if(severity != FailureSeverity.ERROR){
				msg.append("  This is ok for now, but you will not be able to observe with this configuration.");
			}
			return msg.toString();
		}
		
	}

}
