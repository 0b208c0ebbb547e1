package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.ResourceComponentValidator;
import edu.lorvero.sss.model.resource.TuningSpecification;
import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Checks for resources made as OSRO (open shared risk observing) setups. A resource tells which
 * kind it is by its "UI" user-defined value: "osro" for the original setup, "osro_expanded" for
 * the expanded one (case is ignored). Any other resource is a normal one.
 */
final class OsroValidations {

    static final String UDV_KEY_UI = "UI";
    static final String UI_OSRO_ORIGINAL = "osro";
    static final String UI_OSRO_EXPANDED = "osro_expanded";

    /**
     * Sky centers closer than this to where they belong count as in place.
     */
    static final Frequency CENTER_TOLERANCE = new Frequency("1.0", FrequencyUnits.KILOHERTZ);

    private OsroValidations() {
    }

    /**
     * True for a resource made as neither kind of OSRO setup, and for no resource at all.
     */
    static boolean looksNormal(Resource resource) {
        // A missing resource counts as normal.
        return !looksLikeOsroOriginal(resource) && !looksLikeOsroExpanded(resource);
    }

    static boolean looksLikeOsroOriginal(Resource resource) {
        return hasUi(resource, UI_OSRO_ORIGINAL);
    }

    static boolean looksLikeOsroExpanded(Resource resource) {
        return hasUi(resource, UI_OSRO_EXPANDED);
    }

    private static boolean hasUi(Resource resource, String ui) {
        // Calling equalsIgnoreCase on the constant makes an absent UI value give false instead of
        // throwing.
        return resource != null && ui.equalsIgnoreCase(resource.getUserDefinedValues().get(UDV_KEY_UI));
    }

    /**
     * True when the two frequencies are within CENTER_TOLERANCE of each other.
     */
    static boolean isInPlace(Frequency actual, Frequency expected) {
        // The comparison is made in hertz. Example: centers 500 Hz apart are in place, 1.5 kHz
        // apart are not, and exactly 1 kHz apart still passes.
        BigDecimal diff = actual.toUnits(FrequencyUnits.HERTZ).subtract(expected.toUnits(FrequencyUnits.HERTZ));
        return diff.abs().compareTo(CENTER_TOLERANCE.toUnits(FrequencyUnits.HERTZ)) <= 0;
    }

    /**
     * In the original OSRO setup a Sampler Output carries a single subband, centered on the
     * requested frequency; the baseband itself is offset so that the subband can sit there. Only
     * resources that look like original OSRO setups are checked.
     */
    static class SubbandCenterValidation extends Validation<EvlaWidarConfiguration> {

        private final ResourceComponentValidator resourceProvider;
        private final String specName;
        private int subbandCount;
        private Frequency expectedCenter;
        private Frequency actualCenter;
        private String conversionProblem;

        SubbandCenterValidation(
                AbstractValidator<EvlaWidarConfiguration> validationContainer,
                ResourceComponentValidator resourceProvider,
                ValidationPurpose reasonForValidation,
                String specificationName) {
            super(validationContainer, reasonForValidation);
            this.resourceProvider = resourceProvider;
            this.specName = specificationName;
            this.severity = FailureSeverity.ERROR;
        }

        @Override
        protected boolean passesTest() {
            // Reset on every run, so displayMessage reports only this run.
            subbandCount = 0;
            expectedCenter = null;
            actualCenter = null;
            conversionProblem = null;

            // Resources not marked as original OSRO setups always pass.
            if (!looksLikeOsroOriginal(resourceProvider.getResource())) {
                return true;
            }
            EvlaWidarConfiguration widar = container.getTarget();
            EvlaAntennaElectronics antElec = (EvlaAntennaElectronics) widar.getSignalSource();
            TuningSpecification ts = antElec.getTuningSpec(specName);
            WidarBaseband bb = widar.getWidarBaseband(specName);
            // Dormant or missing specs, or a baseband with no subbands, pass trivially.
            if (ts == null || ts.isDormant() || bb == null || bb.getSubbandCount() == 0) {
                return true;
            }

            subbandCount = bb.getSubbandCount();
            // More than one subband fails at once, without working out the expected center.
            if (subbandCount > 1) {
                return false;
            }
            try {
                Date timeTunedAt = antElec.getTimeOfMostRecentAutoTuning();
                // The expected center is the requested frequency, Doppler shifted at the time of
                // the most recent auto tuning.
                expectedCenter = ts.calcDopplerShiftedFrequency(timeTunedAt);
            }
            catch (CoordinateConversionException cce) {
                // A conversion failure fails the check and keeps the message for the report.
                conversionProblem = cce.getMessage();
                return false;
            }
            // Here the baseband has exactly one subband.
            actualCenter = bb.getWidarSubbands()[0].getProxiedRange().getCenterFrequency();
            return isInPlace(actualCenter, expectedCenter);
        }

        @Override
        protected String displayMessage() {
            StringBuilder msg = new StringBuilder("In this OSRO setup, Sampler Output ");
            msg.append(specName);
            // The order of checks follows passesTest: subband count, then conversion, then
            // position.
            if (subbandCount > 1) {
                msg.append(" has ").append(subbandCount).append(" subbands, but an OSRO setup allows only one.");
            }
            else if (conversionProblem != null) {
                msg.append(" could not be checked because its Doppler tracking position could not be converted: ");
                msg.append(conversionProblem);
            }
            else {
                msg.append(" has its subband centered at ").append(actualCenter.normalize().toString(1, 9));
                msg.append(" rather than at the requested ").append(expectedCenter.normalize().toString(1, 9));
                msg.append('.');
            }
            return msg.toString();
        }
    }
}
