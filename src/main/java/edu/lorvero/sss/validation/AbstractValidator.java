/*
 * Runs a purpose-specific list of Validation checks against a typed target and collects their
 * failures. validate clears the failure list, checks the target's class, stores target and
 * purpose, then runs every check or, in fail-fast mode, stops at the first failing one. Subclasses
 * supply the checks through makeValidationList, which is built once per purpose and cached.
 * Results are sorted by severity before they are returned.
 */
package edu.lorvero.sss.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractValidator<T> implements Validator {

    private String name;
	/**
	 * Checked in validate because the Validator interface accepts any Object.
	 */
	private Class<? extends T> expectedClass;
	private Map<ValidationPurpose, List<Validation<T>>> validationMap;

    protected T target;
    protected ValidationPurpose purpose;
    /**
     * validate clears and returns this same list, so an earlier result is emptied by the next run.
     */
    protected List<ValidationFailure> failures;
    protected boolean failFast;

	/**
	 * Rejects a null class or a null or empty name; purpose starts as CERTIFY_READY_TO_USE and
	 * failFast as false.
	 */
	protected AbstractValidator( String validatorName, Class<? extends T> targetClass )
    {
		if (targetClass == null) {
			throw new IllegalArgumentException(
				"Cannot use '" + validatorName + "' to validate NULL targetClass."
			);
		}
        if ( (validatorName == null) || (validatorName.length() == 0) )
        {
            throw new IllegalArgumentException(
                "Cannot have a null or empty validatorName for use with " +
                targetClass.getName() + " instance."
            );
        }
        name = validatorName;
		expectedClass = targetClass;
        target = null;
        purpose = ValidationPurpose.CERTIFY_READY_TO_USE;
        failFast = false;
        failures = new ArrayList<ValidationFailure>();
        validationMap = new HashMap<ValidationPurpose, List<Validation<T>>>();
    }

    public T getTarget()
    {
        return target;
    }

    public ValidationPurpose getPurpose()
    {
        return purpose;
    }

    public void stopTestingAfterFirstFailure( boolean stop )
    {
        failFast = stop;
    }

    public List<ValidationFailure> validate(
		Object target, ValidationPurpose purpose
	) {
        failures.clear();
		// With assertions on, a wrong type throws AssertionError here; otherwise the else branch
		// records a FATAL failure.
		assert expectedClass.isInstance(target): 
			"Programmer Error: a validator was asked to validate an object " +
			"of the wrong type.";
		if (expectedClass.isInstance(target)) {
            // Target and purpose are saved first because the checks and getValidations read them
            // during validate().
            this.target = (T) target;
            this.purpose = purpose;
            validate();
		} else {
			// should tell the user they have a problem, but there's really nothing
			// they can do about it except find another programmer
			failures.add(
				new ValidationFailure(
					"Internal Error", FailureSeverity.FATAL, target, name
				)
			);
		}
        // compareTo follows enum order, so FATAL entries come first and INFO last.
        Collections.sort( failures );
        return failures;
    }

    public List<ValidationFailure> getFailures()
    {
        return failures;
    }

    /**
     * The has...Failures methods scan the latest results for one severity and return false on an
     * empty list.
     */
    public boolean hasFatalFailures()
    {
        for ( ValidationFailure failure : getFailures() )
        {
            if ( FailureSeverity.FATAL.equals( failure.getSeverity() ) )
            {
                return true;
            }
        }
        return false;
    }

    public boolean hasErrorFailures()
    {
        for ( ValidationFailure failure : getFailures() )
        {
            if ( FailureSeverity.ERROR.equals( failure.getSeverity() ) )
            {
                return true;
            }
        }
        return false;
    }

    public boolean hasWarningFailures()
    {
        for ( ValidationFailure failure : getFailures() )
        {
            if ( FailureSeverity.WARNING.equals( failure.getSeverity() ) )
            {
                return true;
            }
        }
        return false;
    }

    public boolean hasInfoFailures()
    {
        for ( ValidationFailure failure : getFailures() )
        {
            if ( FailureSeverity.INFO.equals( failure.getSeverity() ) )
            {
                return true;
            }
        }
        return false;
    }

    /* ================================ *
     * Package (i.e. Subclass) Methods  *
     * ================================ */

    protected void validate()
    {
        if ( failFast )
        {
            validateUntilFailure();
        }
        else
        {
            validateAll();
        }
    }

    protected void validateAll()
    {
        for ( Validation<T> test : getValidations() )
        {
            test.run( failures );
        }
    }

    /**
     * Stops at the first check whose run returns false, so later checks are skipped.
     */
    protected void validateUntilFailure()
    {
        for ( Validation<T> test : getValidations() )
        {
            if ( ! test.run( failures ) )
            {
                break;
            }
        }
    }

    // Validations are built once per purpose and cached
    protected List<Validation<T>> getValidations()
    {
        // Keyed by the purpose set in validate, so makeValidationList runs once per purpose per
        // validator.
        List<Validation<T>> validations = validationMap.get( purpose );
        if ( validations == null )
        {
            validations = makeValidationList( purpose );
            validationMap.put( purpose, validations );
        }
        return validations;
    }

    /**
     * The returned list is reused for every later target validated for that purpose.
     */
    protected abstract List<Validation<T>> makeValidationList(
		ValidationPurpose activity
	);
}
