/*
 * Checks that a validator runs its list of validations against a target and reports failures with
 * their severities. The test subclass pairs a missing-data check with a FATAL length check, so one
 * input can fail neither, one or both checks. The purpose passed to validate changes how severe
 * the missing-data failure is, and stopTestingAfterFirstFailure limits the result to one failure.
 */
package edu.lorvero.sss.validation;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ValidatorTest
{
    /**
     * Holds two validations: a missing-data check whose default "New Source" also counts as
     * missing, and a FATAL check that the text is shorter than 10 characters.
     */
    private static class NameValidator extends AbstractValidator<StringBuilder> {
        NameValidator() { super("Name validator", StringBuilder.class); }

        @Override
        protected List<Validation<StringBuilder>> makeValidationList(ValidationPurpose activity) {
            List<Validation<StringBuilder>> list = new ArrayList<Validation<StringBuilder>>();
            list.add(new DataNotEnteredValidation<StringBuilder>(this, activity, "source", "name", "New Source") {
                // Supplies the target's text as the value the missing-data check inspects.
                protected String getCurrentValue() { return container.getTarget().toString(); }
            });
            list.add(new Validation<StringBuilder>(this, activity) {
                { severity = FailureSeverity.FATAL; }
                protected boolean passesTest() { return container.getTarget().length() < 10; }
                protected String displayMessage() { return "Name too long."; }
            });
            return list;
        }
    }

    /** A validator runs its validations and reports failures by severity. */
    @Test
    public void reportsFailuresBySeverity() {
        Validator validator = new NameValidator();
        // "3C 286" has 6 characters and is not the default, so both checks pass.
        assertTrue(validator.validate(new StringBuilder("3C 286"), ValidationPurpose.CERTIFY_READY_TO_USE).isEmpty());

        // An empty name fails only the missing-data check, since length 0 is under 10.
        List<ValidationFailure> failures = validator.validate(new StringBuilder(""), ValidationPurpose.CERTIFY_READY_TO_USE);
        assertEquals(1, failures.size());
        assertTrue(validator.hasErrorFailures());
        assertTrue(failures.get(0).getDisplayMessage().startsWith("No value has been entered for the 'name' field of the source."));
    }

    @Test
    public void defaultValueCountsAsMissingAndSavingOnlyWarns() {
        Validator validator = new NameValidator();
        // "New Source" is the default and also exactly 10 characters long, so both checks fail.
        // The FATAL failure comes back first even though its validation is listed second.
        List<ValidationFailure> failures = validator.validate(new StringBuilder("New Source"), ValidationPurpose.SAVE_IN_REPOSITORY);
        assertEquals(2, failures.size());
        assertEquals(FailureSeverity.FATAL, failures.get(0).getSeverity());
        assertEquals(FailureSeverity.WARNING, failures.get(1).getSeverity());

        // With early stopping set, the same input yields a single failure.
        validator.stopTestingAfterFirstFailure(true);
        assertEquals(1, validator.validate(new StringBuilder("New Source"), ValidationPurpose.SAVE_IN_REPOSITORY).size());
    }
}
