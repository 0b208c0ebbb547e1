package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.util.List;

/**
 * Runs the base scan checks on a SolarScan, then checks its solar hardware configuration.
 */
public class SolarScanValidator extends ScanValidator<SolarScan> {

    public SolarScanValidator() {
        super(SolarScanValidator.class.getName(), SolarScan.class);
    }

    @Override
    protected List<Validation<SolarScan>> makeValidationList(ValidationPurpose purpose) {
        // The base scan checks come first, and the solar check is appended after them.
        List<Validation<SolarScan>> validations = super.makeValidationList(purpose);

        validations.add(new HasKnownSolarHardwareCfg(this, purpose));

        return validations;
    }

    /**
     * The configuration ID must be one of those SolarHardwareConfigurations defines, 0 to 3.
     */
    class HasKnownSolarHardwareCfg extends Validation<SolarScan> {

        protected HasKnownSolarHardwareCfg(AbstractValidator<SolarScan> validationContainer,
                                           ValidationPurpose reasonForValidation) {
            super(validationContainer, reasonForValidation);
            // An unknown configuration is an error whatever the purpose of validation.
            this.severity = FailureSeverity.ERROR;
        }

        @Override
        protected boolean passesTest() {
            // fromInt maps unknown IDs to NO_SUN, whose ID is 0, so only a known ID comes back.
            int cfg = target.getSolarHardwareCfg();
            // For example, 7 comes back as NO_SUN with ID 0, and 7 != 0 fails. 0 itself passes as
            // NO_SUN.
            return SolarHardwareConfigurations.fromInt(cfg).getSolarCfgID() == cfg;
        }

        @Override
        protected String displayMessage() {
            StringBuilder message = new StringBuilder("Solar scan '");
            message.append(target.getName());
            message.append("' has solar hardware configuration ").append(target.getSolarHardwareCfg());
            message.append(", which is not one of: ");
            // Lists every defined configuration, so the message stays in step with the enum.
            for (SolarHardwareConfigurations shc : SolarHardwareConfigurations.values()) {
                message.append(shc.getSolarCfgID()).append(" (").append(shc.getDescription()).append(") ");
            }
            // trim drops the space left after the last entry, before the period is added.
            return message.toString().trim() + ".";
        }
    }
}
