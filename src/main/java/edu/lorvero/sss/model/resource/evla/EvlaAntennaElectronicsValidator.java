package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the EVLA antenna electronics: the most recent configuration or tuning must have gone
 * through without problems.
 */
public class EvlaAntennaElectronicsValidator extends AbstractValidator<EvlaAntennaElectronics> {

    public EvlaAntennaElectronicsValidator() {
        super(EvlaAntennaElectronicsValidator.class.getName(), EvlaAntennaElectronics.class);
    }

    @Override
    protected List<Validation<EvlaAntennaElectronics>> makeValidationList(ValidationPurpose purpose) {
        List<Validation<EvlaAntennaElectronics>> validations = new ArrayList<Validation<EvlaAntennaElectronics>>();
        validations.add(new ConfigurationProblemsValidation(this, purpose));
        return validations;
    }

    /**
     * Fails when the electronics reported problems while being configured for a receiver, set up
     * from a configuration or tuned, e.g. a receiver that is not an EVLA receiver, an unknown LO
     * name or a frequency that could not be placed.
     */
    class ConfigurationProblemsValidation extends Validation<EvlaAntennaElectronics> {

        private List<String> problems;

        protected ConfigurationProblemsValidation(
                AbstractValidator<EvlaAntennaElectronics> container,
                ValidationPurpose reasonForValidation) {
            super(container, reasonForValidation);
            // Starts empty so that displayMessage has a list to walk even before passesTest has
            // run.
            problems = new ArrayList<String>();
            // Reported problems count as errors, not warnings.
            severity = FailureSeverity.ERROR;
        }

        @Override
        protected boolean passesTest() {
            // Read afresh on each run, so displayMessage reports only the latest problems.
            problems = container.getTarget().getConfigurationProblems();
            // An empty list means the latest configuring, setup or tuning went through without
            // problems.
            return problems.isEmpty();
        }

        @Override
        protected String displayMessage() {
            StringBuilder msg = new StringBuilder("The antenna electronics reported the following problems:");
            for (String problem : problems) {
                // Problems are separated by two spaces with no line break, so the whole message is
                // a single line.
                msg.append("  ").append(problem);
            }
            return msg.toString();
        }
    }
}
