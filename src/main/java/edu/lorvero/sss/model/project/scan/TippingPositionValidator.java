/*
 * Supplies the checks for one tipping position, currently only the check that a time at position
 * has been entered. A new list is built on each call to makeValidationList, so the purpose passed
 * in sets up the check.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.DataNotEnteredValidation;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.util.ArrayList;
import java.util.List;

/**
 * Validator for one TippingPosition. Its only check is HasTimeAtPosition.
 */
public class TippingPositionValidator extends AbstractValidator<TippingPosition> {

    public TippingPositionValidator() {
        super(TippingPositionValidator.class.getName(), TippingPosition.class);
    }

    @Override
    protected List<Validation<TippingPosition>> makeValidationList(ValidationPurpose purpose) {
        List<Validation<TippingPosition>> validations = new ArrayList<Validation<TippingPosition>>();

        validations.add(new HasTimeAtPosition(this, purpose));

        return validations;
    }

    /**
     * A time at position that is not positive counts as not entered.
     */
    class HasTimeAtPosition extends DataNotEnteredValidation<TippingPosition> {
        protected HasTimeAtPosition(AbstractValidator<TippingPosition> validationContainer,
                                    ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation, "tipping position", "time at position", null);
        }

        @Override
        protected String getCurrentValue() {
            // Returns text only for a positive duration. A zero or negative time gives null; for
            // example, a new TippingPosition holds the zero duration from new TimeDuration(), so
            // its time counts as not entered until it is set above zero.
            return target.getTimeAtPosition().isPositive() ? target.getTimeAtPosition().toString() : null;
        }
    }
}
