/*
 * Validates a PointingPosition with a single DataNotEnteredValidation, HasPosition, built for any
 * validation purpose. It hands that base class the labels "pointing position" and "time at
 * position", the text "0.0", and the position's time-at-position value as text.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.DataNotEnteredValidation;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.util.ArrayList;
import java.util.List;

public class PointingPositionValidator extends AbstractValidator<PointingPosition> {
	
	public PointingPositionValidator() {
		super(PointingPositionValidator.class.getName(), PointingPosition.class);
	}

	@Override
	protected List<Validation<PointingPosition>> makeValidationList(
			ValidationPurpose purpose) {
		List<Validation<PointingPosition>> validations = 
				new ArrayList<Validation<PointingPosition>>();
		
		validations.add(new HasPosition(this, purpose));
		
		return validations;
	}
	
	class HasPosition extends DataNotEnteredValidation<PointingPosition> {
		protected HasPosition(AbstractValidator<PointingPosition> validationContainer,
				ValidationPurpose reasonForValidation) {
			super(validationContainer, 
				  reasonForValidation,
				  "pointing position",
				  "time at position",
				  "0.0");
		}
		
		protected String getCurrentValue() {
			// Reads the value through getTimeAtPosition, which PointingPosition never leaves null.
			return target.getTimeAtPosition().getValue().toString();
		}
	}

}
