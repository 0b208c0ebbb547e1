/*
 * Extends the generic scan checks with one ERROR-severity check that a holography scan has a
 * pointing resource. makeValidationList takes the parent's validations for the given purpose and
 * appends this check, so it comes after them in the list. The check is an inner class bound to
 * this validator and reads the scan through the inherited target field. passesTest fails only when
 * the target is a HolographyScan with a null pointing resource, and displayMessage names that
 * scan.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.util.List;

public class HolographyScanValidator extends ScanValidator<HolographyScan> {

    public HolographyScanValidator() {
        super(HolographyScanValidator.class.getName(), HolographyScan.class);
    }

     /**
      * @param purpose the purpose for which the resulting set will be used.
      */
    @Override
    protected List<Validation<HolographyScan>> makeValidationList(ValidationPurpose purpose) {
        List<Validation<HolographyScan>> validations = super.makeValidationList(purpose);

        // Appended last, so the parent's validations precede it in the returned list.
        validations.add(new HolographyScanHasPointingResource(this, purpose));

        return validations;
    }

    /**
     * Validates a holography scan has a pointing resource associated.
     */
    class HolographyScanHasPointingResource extends Validation<HolographyScan> {

        protected HolographyScanHasPointingResource(AbstractValidator<HolographyScan> validationContainer, ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation);
            // Failing this check counts as an error, not a lesser severity.
            this.severity = FailureSeverity.ERROR;
        }

        @Override
        protected boolean passesTest() {
            // A target that is not a HolographyScan, including null, passes, because only a
            // present scan with no resource fails.
            if (target instanceof HolographyScan) {
                HolographyScan holoScan = target;

                if (holoScan.getPointingResource() == null) {
                    return false;
                }
            }

            return true;
        }

        @Override
        protected String displayMessage() {
            StringBuilder message = new StringBuilder();
            message.append("Scan '");
            // This assumes the message is built only after the test failed on a
            // HolographyScan.
            message.append(target.getName());
            message.append("' is missing a pointing resource. ");
            message.append("There are situations where a holography scan will not ");
            message.append("use its pointing resource, but you must assign it a ");
            message.append("pointing resource anyway.");

            return message.toString();
        }
    }
}
