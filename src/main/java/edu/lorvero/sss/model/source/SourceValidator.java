/*
 * Validates a Source by checking its name and then each of its subsources. The name check rejects
 * a null name, leading or trailing whitespace, and names shorter than SOURCE_NAME_LEN_MIN. Names
 * longer than AIPS_SOURCE_NAME_LEN_MAX produce only a warning. Each subsource is validated with a
 * fresh SubsourceValidator, and its displayable failures are suffixed with this source's name
 * before being merged into this report.
 */
package edu.lorvero.sss.model.source;

import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationFailure;
import edu.lorvero.sss.validation.ValidationPurpose;
import edu.lorvero.sss.validation.Validator;

import java.util.ArrayList;
import java.util.List;

public class SourceValidator extends AbstractValidator<Source> {
    
	/**
	 * A name longer than this is still accepted, but it produces a WARNING explaining that the
	 * name will be truncated, not an ERROR.
	 */
	public static final int AIPS_SOURCE_NAME_LEN_MAX = 14;
	public static final int SOURCE_NAME_LEN_MIN = 1;
	
    private Validator subsourceValidator;
    
    public SourceValidator() {
        super(SourceValidator.class.getName(), Source.class);
    }

    @Override
    protected List<Validation<Source>> makeValidationList(ValidationPurpose purpose) {
        List<Validation<Source>> validations = new ArrayList<Validation<Source>>();
        validations.add(new NameValidation(this, purpose));
        return validations;        
    }
    
    @Override
    protected void validate() {
        super.validate();
        // validate each subsource to produce a consolidated validation report.
        Validator subsourceVal = new SubsourceValidator();
        for (Subsource ss : target.getSubsources()) {
            List<ValidationFailure> newFailures = subsourceVal.validate(ss, purpose);
            // label each displayable failure with the name of this source so
            // that failures from different sources can be told apart.
            // Non-displayable failures are meant only for the log.
            for (ValidationFailure newFailure : newFailures) {
                if (newFailure.isDisplayable()) {
                    newFailure.setDisplayMessage(
                        newFailure.getDisplayMessage() +
                        " [Source \"" + 
                        target.getName() + 
                        "\"]"
                    );
                }
            }
            failures.addAll(newFailures);
        }
    }
    
    /**
     * The checks run in sequence, and each runs only if the earlier ones passed, so at most one of
     * the four flags is true after passesTest; displayMessage relies on this to pick a single
     * reason.
     */
    class NameValidation extends Validation<Source> {
        
        private boolean nameIsNull;
        private boolean badWhitespace;
        private boolean tooShort;
        private boolean tooLong;
        
        protected NameValidation(
                AbstractValidator<Source> validationContainer,
                ValidationPurpose reasonForValidation
            ) {
        
            super(validationContainer, reasonForValidation);
            severity = FailureSeverity.ERROR;
        }
        
        @Override
        protected boolean passesTest() {
            // The flags and severity are reset because this object may run more than once.
            nameIsNull = badWhitespace = tooShort = tooLong = false;
            severity = FailureSeverity.ERROR;
            String name = target.getName();
            nameIsNull = (name == null);
            if (!nameIsNull) {
                String trimmed = name.trim();
                // For example, " M31" trims to "M31" and is flagged as bad whitespace. A name of
                // only spaces also trims differently, so it is flagged here and never reaches the
                // tooShort check.
                badWhitespace = !trimmed.equals(name);
                if (!badWhitespace) {
                    int length = trimmed.length();
                    // Only the empty string "" gets here with a length below 1, because it trims
                    // to itself.
                    tooShort = length < SOURCE_NAME_LEN_MIN;
                    if (!tooShort) {
                        tooLong = length > AIPS_SOURCE_NAME_LEN_MAX;
                    }
                    // For example, a 15-character name has 15 > 14, which sets tooLong and lowers
                    // the severity to WARNING.
                    if (tooLong) {
                    	severity = FailureSeverity.WARNING;
                    }
                }
            }
            return !nameIsNull && !badWhitespace && !tooShort && !tooLong;
        }

        @Override
        protected String displayMessage() {
            String name = target.getName();
            StringBuilder buff = new StringBuilder("The name of source '");
            buff.append(name);
            if (!tooLong) {
            	buff.append("' is not valid because it ");
            	if (nameIsNull) {
            		buff.append("is blank.");
            	} else if (badWhitespace) {
            		buff.append("has leading and/or trailing whitespace.");
            	} else if (tooShort) {
            		buff.append("is shorter than the minimum length of ").
            		append(SOURCE_NAME_LEN_MIN).append('.');
            	} else {
            		// This branch is reached only when no flag is set, which happens only if the
            		// test passed.
            		buff.append("has some problem the validator does not understand");
            	}
            } else {
            	buff.append("' is longer than the ");
            	buff.append(AIPS_SOURCE_NAME_LEN_MAX).append(" characters suggested by AIPS.  ");
            	buff.append("You may still use this name but should be aware that if you use ");
            	buff.append("this source in a VLA observation the software will truncate this ");
            	buff.append("name to comply with the AIPS limit.");
            }
            return buff.toString();
        }
        
    }

}
