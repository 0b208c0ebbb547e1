package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates a scan loop and, through their own validators, every element in it, nested loops
 * included. The failures of the elements go into this validator's list.
 */
public class ScanLoopValidator extends AbstractValidator<ScanLoop> {

    private boolean skipOutermostLoop;

    public ScanLoopValidator() {
        super(ScanLoopValidator.class.getName(), ScanLoop.class);
        skipOutermostLoop = false;
    }

    /**
     * @param skip true to leave out the checks of the loop handed to validate, such as the root
     *             loop of a scheduling block; its elements are still validated.
     */
    public void setSkipOutermostLoop(boolean skip) {
        skipOutermostLoop = skip;
    }

    @Override
    protected void validate() {
        // The flag affects only this loop's own checks. A nested loop is checked through its own
        // element validator.
        if (!skipOutermostLoop) {
            super.validate();
        }

        // Each element gets a validator of its own, so a nested loop does not clear this list.
        for (ScanLoopElement element : target.getElements()) {
            // Passes the same purpose along, so nested elements pick their severities the same way
            // this loop does.
            failures.addAll(element.getValidator().validate(element, purpose));
        }
    }

    @Override
    protected List<Validation<ScanLoop>> makeValidationList(ValidationPurpose purpose) {
        List<Validation<ScanLoop>> validations = new ArrayList<Validation<ScanLoop>>();

        // HasName only informs. HasElement blocks use only when certifying the project ready to
        // use.
        validations.add(new HasName(this, purpose));
        validations.add(new HasElement(this, purpose));

        return validations;
    }

    /**
     * Passes unless the name is still the loop's default name.
     */
    class HasName extends Validation<ScanLoop> {
        protected HasName(AbstractValidator<ScanLoop> validationContainer, ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation);
            // A default name never blocks use, so this stays at INFO for every purpose.
            severity = FailureSeverity.INFO;
        }

        @Override
        protected boolean passesTest() {
            // A loop still carrying its default name fails, e.g. a subarray loop named "[New
            // Subarray]".
            return !target.getName().equals(target.getDefaultName());
        }

        @Override
        protected String displayMessage() {
            return "No name has been entered for one or more scan loops. While this will not prevent you " +
                   "from using these items, we suggest entering descriptive names.";
        }
    }

    /**
     * A loop with no elements has nothing to observe.
     */
    class HasElement extends Validation<ScanLoop> {
        protected HasElement(AbstractValidator<ScanLoop> validationContainer, ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation);
            // An empty loop is tolerated while a project is being built, but it is an error once
            // the project must be ready to run.
            severity = (reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE) ?
                       FailureSeverity.ERROR : FailureSeverity.WARNING;
        }

        @Override
        protected boolean passesTest() {
            return target.size() > 0;
        }

        @Override
        protected String displayMessage() {
            StringBuilder buff = new StringBuilder("Scan loop '");
            buff.append(target.getName()).append("' has no scans or loops.  ");

            // This branch follows the same purpose test as the severity chosen in the constructor,
            // so the advice matches the severity.
            if (purpose == ValidationPurpose.CERTIFY_READY_TO_USE) {
                buff.append("Please add a scan to this loop, or remove the loop.");
            } else {
                buff.append("This is fine for now, but you will need to add a scan to this loop, or remove ")
                    .append("the loop, before the containing project is ready for execution.");
            }

            return buff.toString();
        }
    }
}
