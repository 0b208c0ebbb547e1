/*
 * Defines one check owned by an AbstractValidator. run asks the subclass's passesTest and, on
 * failure, appends a failure built from displayMessage, the severity and the container's current
 * target. It then returns false, so the container can stop early.
 */
package edu.lorvero.sss.validation;

import java.util.List;

public abstract class Validation<T> {

    protected AbstractValidator<T> container;
    protected FailureSeverity severity;
    protected ValidationPurpose purpose;


    protected Validation(
        AbstractValidator<T> validationContainer,
        ValidationPurpose reasonForValidation
    ) {
        container = validationContainer;
        purpose = reasonForValidation;
        // Stays INFO unless a subclass constructor sets another severity.
        severity = FailureSeverity.INFO;
    }

    public boolean run( List<ValidationFailure> failures )
    {
        boolean success = true;
        if ( !passesTest() )
        {
            failures.add(
                new ValidationFailure(
                    displayMessage(), severity, container.getTarget(), ""
                )
            );
            success = false;
        }
        return success;
    }

    protected abstract boolean passesTest();

    protected abstract String displayMessage();
}
