/*
 * Checks a source group with one duplicate-name test and then validates every member with the
 * validator for its type. makeValidationList supplies the group-level test. validate runs the
 * inherited validation first and then adds each member's failures to the same failure list: lookup
 * tables go to a SourceLookupTableValidator and every other member goes to a SourceValidator. The
 * duplicate-name test rebuilds its name tallies on each run and keeps them, so displayMessage
 * relies on passesTest having run first.
 */
package edu.lorvero.sss.model.source;

import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;
import edu.lorvero.sss.validation.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SourceGroupValidator
extends AbstractValidator<SourceGroup> {
    private Validator sourceValidator;
    private Validator tableValidator;

    public SourceGroupValidator() {
        super(SourceGroupValidator.class.getName(),SourceGroup.class);        
    }

    /**
     * Only one group-level check is registered, whatever the purpose; the purpose is simply handed
     * on to it.
     */
    protected List<Validation<SourceGroup>>
    makeValidationList(ValidationPurpose purpose) {
        List<Validation<SourceGroup>> validations = new ArrayList<Validation<SourceGroup>>();
        validations.add(new DuplicateMemberNameValidation(this, purpose));
        return validations;
    }

    protected void validate() {
        super.validate();
        
        // each member is validated with the validator matching its type
        Validator tableVal = new SourceLookupTableValidator();
        Validator sourceVal = new SourceValidator();

        // Every member that is not a lookup table is sent to the source validator, and both
        // validators receive the same purpose as the group.
        for (SourceCatalogEntry member : target.getAll()) {
            if (member instanceof SourceLookupTable) {
                failures.addAll( tableVal.validate(member, purpose) );
            } else {
                failures.addAll( sourceVal.validate(member, purpose));
            }
        }
    }

    class DuplicateMemberNameValidation
    extends Validation<SourceGroup> {
        private Set<String> names;
        private Map<String,Integer> repeatedNames;

        protected DuplicateMemberNameValidation(AbstractValidator<SourceGroup> validationContainer,
                                                ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation);
            // A repeated name yields only an informational failure, not an error.
            severity = FailureSeverity.INFO;
            names = new HashSet<String>();
            repeatedNames = new HashMap<String,Integer>();
        }

        protected boolean passesTest() {
            // Clearing both collections first keeps tallies from an earlier run out of this one.
            names.clear();
            repeatedNames.clear();

            int nameCount;
            String memberName;
            SourceGroup group = container.getTarget();
            for (SourceCatalogEntry member : group.getAll()) {
                memberName = member.getName();
                if (names.contains(memberName)) {
                    // The second sighting of a name records 2, and each later one adds 1; for
                    // members named Vela, Orion, Vela, Vela the result is Vela mapped to 3.
                    nameCount = (repeatedNames.containsKey(memberName)) 
                              ? 1+repeatedNames.get(memberName)
                              : 2;
                    repeatedNames.put(memberName, nameCount);
                } else {
                    names.add(memberName);
                }
            }
            return repeatedNames.size() == 0;
        }

        /**
         * Gets a description of the result of applying this validator's test to
         * a SourceGroup to be displayed to the user.
         *
         * @return The message displayed to the user to indicate the results
         * of applying this validator to a source group.
         *
         */
        protected String displayMessage() {
            SourceGroup group = container.getTarget();
            StringBuilder buff = new StringBuilder(group.getName());
            buff.append(" contains entries with identical names. ")
                .append("These are the names that appear multiple times, with the ")
                .append("number of times that name appears shown in parentheses: ");
            // Names come out in HashMap iteration order, so their order in the message is not
            // predictable.
            for (String name : repeatedNames.keySet()) {
                buff.append(' ').append(name).append('(').append(repeatedNames.get(name)).append("),");
            }
            int buffLen = buff.length();
            // Replaces the trailing comma of the last entry, turning " Vela(3)," into " Vela(3). "
            // before the closing advice.
            buff.replace(buffLen-1, buffLen, ". ");
            buff.append("While having duplicate names is not strictly prohibited, ");
            buff.append("it may lead to problems with your catalog and is strongly discouraged.");

            return buff.toString();
        }
    };
}
