/*
 * Validates a program block by running four block-level checks and then each scheduling block's
 * own validator with the same purpose. It adds their failures to this validator's list. Several
 * checks raise their severity from warning to error when the purpose is CERTIFY_READY_TO_USE. The
 * conditional check keeps the parse outcome from passesTest so that displayMessage can report it.
 */
package edu.lorvero.sss.model.project;

import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.condexpr.ConditionalMessage;
import edu.lorvero.sss.model.condexpr.ConditionalParseException;
import edu.lorvero.sss.model.condexpr.ConditionalParser;
import edu.lorvero.sss.model.condexpr.ConditionalSymbolMode;
import edu.lorvero.sss.model.condexpr.ConditionalToken;
import edu.lorvero.sss.util.StringUtil;
import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;
import edu.lorvero.sss.validation.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ProgramBlockValidator extends AbstractValidator<ProgramBlock> {

    public ProgramBlockValidator() {
        super(ProgramBlockValidator.class.getName(), ProgramBlock.class);
    }

    @Override
    protected List<Validation<ProgramBlock>> makeValidationList(ValidationPurpose purpose) {
        List<Validation<ProgramBlock>> validations = new ArrayList<>();

        validations.add(new HasName(this, purpose));
        validations.add(new HasSchedulingBlock(this, purpose));
        validations.add(new NotOverTimeAllocation(this, purpose));
        validations.add(new ConditionalConstraintCheck(this, purpose));

        return validations;
    }

    @Override
    protected void validate() {
        // Block-level checks run first, so their failures come before those of the scheduling
        // blocks in the list.
        super.validate();

        for (SchedulingBlock sb : this.target.getSchedulingBlocks()) {
            Validator sbValidator = sb.getValidator();
            failures.addAll(sbValidator.validate(sb, this.purpose));
        }
    }

    private static class HasName extends Validation<ProgramBlock> {

        protected HasName(AbstractValidator<ProgramBlock> validationContainer, ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation);
            // Info only: a placeholder name is reported but never counts as a warning or error.
            this.severity = FailureSeverity.INFO;
        }

        @Override
        protected boolean passesTest() {
            // Fails only when the name equals the new-program-block placeholder exactly.
            return !this.container.getTarget().getName().equals("[New Program Block]");
        }

        @Override
        protected String displayMessage() {
            StringBuilder buff = new StringBuilder("No name has been entered for one or more program blocks.");
            buff.append(" While this will not prevent you from using these items, we suggest entering descriptive names.");
            return buff.toString();
        }
    }

    private static class HasSchedulingBlock extends Validation<ProgramBlock> {

        protected HasSchedulingBlock(AbstractValidator<ProgramBlock> validationContainer,
                ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation);
            // An empty program block is an error when certifying readiness and only a warning
            // otherwise.
            this.severity = reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE ? FailureSeverity.ERROR
                    : FailureSeverity.WARNING;
        }

        @Override
        protected boolean passesTest() {
            return this.container.getTarget().getSchedulingBlocks().size() > 0;
        }

        @Override
        protected String displayMessage() {
            StringBuilder buff = new StringBuilder("Program block '").append(this.container.getTarget().getName())
                    .append("' of project '").append(this.container.getTarget().getProject().getProjectCode())
                    .append("' has no scheduling blocks.  ");
            // The advice matches the severity chosen in the constructor: it asks for a fix when
            // certifying and only gives notice otherwise.
            if (this.purpose == ValidationPurpose.CERTIFY_READY_TO_USE) {
                buff.append("A program block must have at least one scheduling block in order to be executed. Please add a scheduling block")
                        .append(" to this program block, or remove this program block from the project '")
                        .append(this.container.getTarget().getProject().getTitle()).append("'.");
            } else {
                buff.append("This is fine for now, but you will need to add at least one scheduling block before this program block is ready for execution.");
            }
            return buff.toString();
        }
    }

    private static class NotOverTimeAllocation extends Validation<ProgramBlock> {

        protected NotOverTimeAllocation(AbstractValidator<ProgramBlock> validationContainer,
                ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation);
            this.severity = FailureSeverity.WARNING;
        }

        @Override
        protected boolean passesTest() {
            // Add small amount of extra time to avoid roundoff error.
            TimeDuration uncommitted = this.container.getTarget().getTimeUncommitted()
                    .add(ProgramBlock.DURATION_TOLERANCE_IN_HOURS);
            // Passes when scheduled time is at most the uncommitted time plus the tolerance, so an
            // overrun smaller than the tolerance is not reported.
            return this.container.getTarget().getTimeScheduled().compareTo(uncommitted) <= 0;
        }

        @Override
        protected String displayMessage() {
            String allocHrs = StringUtil.getInstance().formatNoScientificNotation(this.container.getTarget()
                    .getTimeUncommitted().toUnits(TimeUnits.HOUR), 1, 1);
            String plannedHrs = StringUtil.getInstance().formatNoScientificNotation(
                    this.container.getTarget().getTimeScheduled().toUnits(TimeUnits.HOUR), 1, 1);
            StringBuilder buff = new StringBuilder("Program block '").append(this.container.getTarget().getName())
                    .append("' of project '").append(this.container.getTarget().getProject().getProjectCode());
            buff.append("' has ")
                    .append(allocHrs)
                    .append(" hours of telescope time remaining but its scheduling blocks are attempting to consume ");
            buff.append(plannedHrs).append(" hours.  ");
            buff.append("You need take no action but should be aware that the scheduling software will not run everything you have requested.");
            return buff.toString();
        }
    }

    private static class ConditionalConstraintCheck extends Validation<ProgramBlock> {
        /**
         * Set by passesTest and read by displayMessage, so the message is meaningful only after
         * the test has run on the same instance.
         */
        private Optional<ConditionalMessage> errorMsg = Optional.empty();

        protected ConditionalConstraintCheck(AbstractValidator<ProgramBlock> validationContainer,
                ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation);
            this.severity = reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE ? FailureSeverity.ERROR
                    : FailureSeverity.WARNING;
        }

        @Override
        protected boolean passesTest() {
            ProgramBlock target = this.container.getTarget();
            boolean validCond = true;
            String condExpr = target.getConditionalSbExpression();
            // A null or blank expression has nothing to check and always passes.
            if (condExpr != null && condExpr.trim().length() > 0) {
                try {
                ConditionalParser parser = ConditionalParser.getInstance();
                // The expression is parsed in index symbol mode and then checked against the
                // target block.
                ConditionalToken root = parser.parse(condExpr, ConditionalSymbolMode.INDEX);
                if (root != null) {
                    errorMsg = root.checkWellFormed(target);
                    // Only a message flagged as an error fails the check; a non-error message is
                    // still kept in errorMsg but the check passes.
                    if (errorMsg.isPresent() && errorMsg.get().isError()) {
                        validCond = false;
                    }
                } else {
                    validCond = false;
                    ConditionalMessage msg = new ConditionalMessage("Unable to parse scheduling block constraint: "+condExpr+".");
                    errorMsg = Optional.of(msg);
                }
                } catch (ConditionalParseException cpe) {
                    ConditionalMessage msg = new ConditionalMessage(cpe.getMessage());
                    errorMsg = Optional.of(msg);
                    validCond = false;
                }
            }
            return validCond;
        }

        @Override
        protected String displayMessage() {
            String msg = "";
            // Returns an empty string when no message was recorded.
            if (errorMsg.isPresent()) {
                msg = errorMsg.get().getMessage();
            }
            return msg;
        }
    }
}
