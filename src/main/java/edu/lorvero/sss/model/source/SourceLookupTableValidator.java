/*
 * Validates a SourceLookupTable with two table-level checks: the table must not be empty, and its
 * earliest date must not lie in the future. When the purpose is CERTIFY_READY_TO_USE, every source
 * in the table is also run through a new SourceValidator, and those failures are added to the
 * table's own. How severe an empty table is depends on the purpose.
 */
package edu.lorvero.sss.model.source;

import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;
import edu.lorvero.sss.validation.Validator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;

public class SourceLookupTableValidator extends AbstractValidator<SourceLookupTable> {
    
    private Validator sourceValidator;
    
    public SourceLookupTableValidator() {
        super(SourceLookupTableValidator.class.getName(), SourceLookupTable.class);        
    }

    @Override   
    protected List<Validation<SourceLookupTable>> makeValidationList(ValidationPurpose purpose) {
        List<Validation<SourceLookupTable>> validations = new ArrayList<Validation<SourceLookupTable>>();
        // The checks run in this order, so an empty table is reported only by NotEmptyValidation,
        // and FirstDateValidation passes it.
        validations.add(new NotEmptyValidation(this, purpose));
        validations.add(new FirstDateValidation(this, purpose));
        return validations;
    }    
    
    protected void validate() {
    	super.validate();
    	// Sources are validated one key at a time only when certifying readiness for use; any
    	// other purpose checks just the table itself.
    	if (purpose == ValidationPurpose.CERTIFY_READY_TO_USE) {
    		Validator sourceVal = new SourceValidator();
    		for (Date key : target.getKeySet()) {
    			failures.addAll(sourceVal.validate(target.get(key), purpose));
    		}
    	}
    }
    
    class NotEmptyValidation extends Validation<SourceLookupTable> {
        
        protected NotEmptyValidation(
                AbstractValidator<SourceLookupTable> validationContainer,
                ValidationPurpose reasonForValidation
            ) {
        
            super(validationContainer, reasonForValidation);
            // An empty table blocks use when certifying (ERROR) but is only a WARNING for any
            // other purpose.
            severity = 
                reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE ? 
                    FailureSeverity.ERROR :
                    FailureSeverity.WARNING;                
        }
        
        @Override
        protected boolean passesTest() {
            return target.size() > 0;
        }

        @Override
        protected String displayMessage() {
            StringBuilder buff = new StringBuilder("The source lookup table '");
            buff.append(target.getName()).append("' contains no entries.");
            // The message changes with the purpose, matching the severity chosen in the
            // constructor.
            if (purpose == ValidationPurpose.CERTIFY_READY_TO_USE) {
                buff.append("  You may not use this table until after you have ");
                buff.append("populated it with at least one source.");
            } else {
                buff.append("  While you may leave the table in this state for ");
                buff.append("now, you will need to add at least one source to it ");
                buff.append("before attempting to use it.");
            }
            return buff.toString();
        }
        
    }
    
    class FirstDateValidation extends Validation<SourceLookupTable> {
        
        private Date firstDate;
        
        protected FirstDateValidation(
                AbstractValidator<SourceLookupTable> validationContainer,
                ValidationPurpose reasonForValidation
            ) {
        
            super(validationContainer, reasonForValidation);
            // a first date in the future is almost certainly not an error,
            // so this validation only reports at info level
            severity = FailureSeverity.INFO;
        }
        
        @Override
        protected boolean passesTest() {
            SortedSet<Date> keys = target.getKeySet();
            // an empty table is reported by NotEmptyValidation
            if (keys.isEmpty()) return true;
            // firstDate is stored here for displayMessage, so passesTest must run before
            // displayMessage. For example, if the first key is tomorrow, compareTo returns 1, 1 <
            // 1 is false, and the test fails.
            firstDate = keys.first();
            // compareTo(...) < 1 is the same as <= 0; the test fails only
            // when the first date is after the current date.
            return firstDate.compareTo(new Date()) < 1;  
        }

        @Override
        protected String displayMessage() {
            StringBuilder buff = new StringBuilder("The first date in source lookup table '");
            // This prints the firstDate recorded by the most recent passesTest call.
            buff.append(target.getName()).append(" is ").append(firstDate);
            buff.append(". This message was generated because that date is ");
            buff.append("after the current date.  If the entered date is not what ");
            buff.append("you intended, please update it.  Otherwise the ");
            buff.append("will proceed with the date as currently entered.");
            return buff.toString();
        }
    }
    
}
