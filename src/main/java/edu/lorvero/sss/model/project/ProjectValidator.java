/*
 * Checks a Project for a title, a project code and at least one program block. It then runs each
 * program block's own validator with the same purpose and collects every failure into the
 * inherited failures list. The three checks are inner classes that read the project through
 * ProjectValidator.this.target, so they only see the project this container is currently
 * validating. The validation purpose decides how serious a missing program block is.
 */
package edu.lorvero.sss.model.project;

import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.DataNotEnteredValidation;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.util.ArrayList;
import java.util.List;

public class ProjectValidator extends AbstractValidator<Project> {

    public ProjectValidator() {
        super(ProjectValidator.class.getName(), Project.class);
    }

    @Override
    protected List<Validation<Project>> makeValidationList(ValidationPurpose purpose) {
        // The checks are listed as title, then project code, then program block, and a fresh list
        // is built for each purpose.
        List<Validation<Project>> validations = new ArrayList<Validation<Project>>();
        validations.add(new HasTitle(this, purpose));
        validations.add(new HasProjectCode(this, purpose));
        validations.add(new HasProgramBlock(this, purpose));
        return validations;
    }

    @Override
    protected void validate() {
        // The project's own checks run first through super.validate. Only then is each program
        // block visited, using the validator that block supplies, and its results are appended to
        // the same failures list.
        super.validate();
        for (ProgramBlock pb : target.getProgramBlocks())
            failures.addAll(pb.getValidator().validate(pb, purpose));
    }

    /**
     * Supplies the project's title as the current value for the generic not-entered check.
     */
    class HasTitle extends DataNotEnteredValidation<Project> {

        protected HasTitle(AbstractValidator<Project> validationContainer, ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation, "project", "title", "[New Project]");
        }

        @Override
        protected String getCurrentValue() {
            return ProjectValidator.this.target.getTitle();
        }

    }

    /**
     * Follows the same pattern as HasTitle, but for the project code.
     */
    class HasProjectCode extends DataNotEnteredValidation<Project> {

        protected HasProjectCode(AbstractValidator<Project> validationContainer, ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation, "project",
                    "project code", "[None]");
        }

        @Override
        protected String getCurrentValue() {
            return ProjectValidator.this.target.getProjectCode();
        }

    }

    class HasProgramBlock extends Validation<Project> {
        protected HasProgramBlock(AbstractValidator<Project> validationContainer, ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation);
            // A missing program block is an ERROR only when certifying the project as ready to
            // use, and a WARNING for any other purpose. For example, a project with zero blocks
            // validated for another purpose gets a warning whose message ends with the
            // fine-for-now advice.
            severity = reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE
                       ? FailureSeverity.ERROR
                       : FailureSeverity.WARNING;
        }

        @Override
        protected boolean passesTest() {
            // Passes once the project holds one or more program blocks.
            return ProjectValidator.this.target.getProgramBlocks().size() > 0;
        }

        @Override
        protected String displayMessage() {
            StringBuilder buff = new StringBuilder("Project '");
            buff.append(ProjectValidator.this.target.getTitle()).append("' has no program blocks.  ");
            // The message text follows the same purpose test as the severity, so an ERROR always
            // carries the must-add wording.
            if (purpose == ValidationPurpose.CERTIFY_READY_TO_USE) {
                buff.append("A project must have at least one program block in order to be executed. " +
                            "Please add a program block.");
            } else {
                buff.append("This is fine for now, but you will need to add at least one program block " +
                            "before this project is ready for execution.");
            }
            return buff.toString();
        }
    }

}
