/*
 * Checks a resource group in two steps. First the inherited validation runs, including one
 * informational test that flags members sharing a name. Then every member is validated with a
 * resource validator, and all failures are collected in the same list. Duplicate member names are
 * only informational here, while duplicate group names in a catalog are errors.
 */
package edu.lorvero.sss.model.resource;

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

/**
 * ResourceGroupValidator validates ResourceGroups.
 */
public class ResourceGroupValidator extends AbstractValidator<ResourceGroup> {

    private Validator resourceValidator;

    /**
     * Creates a ResourceGroupValidator.
     */
    public ResourceGroupValidator() {
        super(ResourceGroupValidator.class.getName(), ResourceGroup.class);
    }

    /**
     * Builds the checks for the given purpose. Passing this as container lets the check read the
     * group via container.getTarget().
     */
    protected List<Validation<ResourceGroup>> makeValidationList(ValidationPurpose purpose) {

        List<Validation<ResourceGroup>> validations = new ArrayList<Validation<ResourceGroup>>();

        // this test is to help users avoid duplicates
        validations.add(new DuplicateMemberNameValidation(this, purpose));

        return validations;
    }

    protected void validate() {
        super.validate();

        // run a resource validation on each member
        Validator resourceVal = new ResourceValidator();
        // One ResourceValidator is made per call and reused for every member. Its failures are
        // appended in member order after those of the group's own checks.
        for (Resource member : target.getAll()) {
            failures.addAll(resourceVal.validate(member, purpose));
        }
    }

    /**
     * Informational test for members sharing a name. Its set and map are cleared at the start of
     * each passesTest, so the instance can be reused. displayMessage relies on the counts left by
     * the latest passesTest.
     */
    class DuplicateMemberNameValidation extends Validation<ResourceGroup> {

        // instance variables used in testing are created when this
        // validation is constructed so that they can be recycled
        // for reuse
        private Set<String> names;
        private Map<String, Integer> repeatedNames;

        protected DuplicateMemberNameValidation(
                                               AbstractValidator<ResourceGroup> validationContainer,
                                               ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation);
            // INFO severity: duplicates are reported but, as the message says, not prohibited.
            severity = FailureSeverity.INFO;
            names = new HashSet<String>();
            repeatedNames = new HashMap<String, Integer>();
        }

        protected boolean passesTest() {
            names.clear();
            repeatedNames.clear();

            ResourceGroup group = container.getTarget();

            for (Resource member : group.getAll()) {
                String memberName = member.getName();

                if (names.contains(memberName)) {
                    // The first repeat stores 2 and each later one adds one. Example: members x,
                    // y, y, z, y give names {x, y, z} and repeatedNames {y=3}, so the test fails.
                    int nameCount = repeatedNames.containsKey(memberName) ?
                        1 + repeatedNames.get(memberName) : 2;
                    repeatedNames.put(memberName, nameCount);
                } else {
                    names.add(memberName);
                }
            }

            return repeatedNames.size() == 0;
        }

        protected String displayMessage() {
            ResourceGroup group = container.getTarget();
            StringBuilder buff = new StringBuilder(group.getName());
            buff.append(" contains entries with identical names. ")
                .append("These are the names that appear multiple times, with the ")
                .append("number of times that name appears shown in parentheses: ");
            // Map iteration order is unspecified, so the listed names can come in any order.
            for (String name : repeatedNames.keySet()) {
                buff.append(' ').append(name).append('(').append(repeatedNames.get(name)).append("),");
            }
            int buffLen = buff.length();
            // Replaces the trailing comma after the last entry with a period, e.g. " y(3),"
            // becomes " y(3). ".
            buff.replace(buffLen-1, buffLen, ". ");
            buff.append("While having duplicate names is not strictly prohibited, ");
            buff.append("it may lead to problems with your catalog and is strongly discouraged.");
            return buff.toString();
        }
    }
}
