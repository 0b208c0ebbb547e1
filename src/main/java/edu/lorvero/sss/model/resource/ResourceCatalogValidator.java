/*
 * Checks a resource catalog in two layers. First the inherited validation runs, which includes the
 * error-level test built in makeValidationList requiring unique group names. Then the whole
 * catalog, converted to a single group, goes through a group validator. Those failures are tagged
 * with the catalog name and added to the same failure list.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationFailure;
import edu.lorvero.sss.validation.ValidationPurpose;
import edu.lorvero.sss.validation.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ResourceCatalogValidator validates ResourceCatalogs.
 */
public class ResourceCatalogValidator extends AbstractValidator<ResourceCatalog> {

    private Validator groupValidator;

    /**
     * Creates a ResourceCatalogValidator.
     */
    public ResourceCatalogValidator() {
        super(ResourceCatalogValidator.class.getName(), ResourceCatalog.class);
    }

    /**
     * Builds the checks for the given purpose. The check gets this validator as its container,
     * which is how it later reads the catalog through container.getTarget().
     */
    protected List<Validation<ResourceCatalog>> makeValidationList(ValidationPurpose purpose) {

        List<Validation<ResourceCatalog>> validations = new ArrayList<Validation<ResourceCatalog>>();
            
        // this test is to make sure that every group in a catalog has a unique name
        validations.add(new DuplicateGroupNameValidation(this, purpose));

        return validations;
    }

    protected void validate() {
        // The inherited validation runs first, and the group-level failures below are appended
        // after whatever it recorded.
        super.validate();

        // run a group validation on the catalog viewed as a single group
        List<ValidationFailure> newFailures =
            new ResourceGroupValidator().validate(target.toGroup(), purpose);
        // Each group-level message gets the catalog named at its end, e.g. message M for catalog
        // Radio becomes M [Catalog "Radio"]. This lets the user see which catalog a member problem
        // belongs to.
        for (ValidationFailure newFailure : newFailures) {
            newFailure.setDisplayMessage
                (newFailure.getDisplayMessage() + 
                 " [Catalog \"" + target.getName() + "\"]");
        }

        failures.addAll(newFailures);
    }

    /**
     * Error-level test that no two groups in the catalog share a name. The set and map are cleared
     * at the start of every test, so one instance can be run again. displayMessage reads the
     * counts left by the latest passesTest, so it belongs after that call.
     */
    class DuplicateGroupNameValidation extends Validation<ResourceCatalog> {

        // instance variables used in testing are created when this
        // validation is constructed so that they can be recycled
        // for reuse
        private Set<String> names;
        private Map<String, Integer> repeatedNames;

        protected DuplicateGroupNameValidation(
                                               AbstractValidator<ResourceCatalog> validationContainer,
                                               ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation);
            severity = FailureSeverity.ERROR;
            names = new HashSet<String>();
            repeatedNames = new HashMap<String, Integer>();
        }

        protected boolean passesTest() {
            names.clear();
            repeatedNames.clear();

            ResourceCatalog catalog = container.getTarget();

            for (ResourceGroup group : catalog.getGroups()) {
                String groupName = group.getName();

                if (names.contains(groupName)) {
                    // The first repeat of a name records 2, since it has now been seen twice, and
                    // each later repeat adds one. Example: groups A, B, A, A leave names {A, B}
                    // and repeatedNames {A=3}, so the test fails.
                    int nameCount = repeatedNames.containsKey(groupName) ?
                        1 + repeatedNames.get(groupName) : 2;
                    repeatedNames.put(groupName, nameCount);
                } else {
                    names.add(groupName);
                }
            }

            return repeatedNames.size() == 0;
        }

        protected String displayMessage() {
            ResourceCatalog catalog = container.getTarget();
            StringBuilder buff = new StringBuilder("Catalog ");
            buff.append(catalog.getName())
                .append(" contains groups with identical names. ")
                .append("These are the names that appear multiple times, with the ")
                .append("number of times that name appears shown in parentheses: ");
            // HashMap iteration order is unspecified, so repeated names may be listed in any
            // order.
            for (String name : repeatedNames.keySet()) {
                buff.append(' ').append(name).append('(').append(repeatedNames.get(name)).append("),");
            }
            int buffLen = buff.length();
            // Swaps the trailing comma after the last entry for a period, e.g. " A(3)," becomes "
            // A(3). ".
            buff.replace(buffLen-1, buffLen, ". ");
            buff.append("Each group must have a unique name. ");
            buff.append("Please change the names of the groups so that no two have the same.");
            return buff.toString();
        }
    }
}
