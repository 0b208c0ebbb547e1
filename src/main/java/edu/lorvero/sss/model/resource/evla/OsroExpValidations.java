/*
 * For a resource marked as an expanded OSRO setup, works out where each subband of one Sampler
 * Output's baseband should be centered and checks the actual centers against those places.
 * passesTest resets its state, returns true early for other resources, inactive specs or empty
 * basebands, then takes an ideal range from OsroExpandedConfigurationHelper and moves it inside
 * the tuning limits. It builds one expected center per subband and compares it with the sorted
 * actual centers within OsroValidations.CENTER_TOLERANCE. displayMessage reads only the fields the
 * latest passesTest filled in, so it must run after that call.
 */
package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.ResourceComponentValidator;
import edu.lorvero.sss.model.resource.TuningSpecification;
import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks for resources made as expanded OSRO setups (see {@link OsroValidations}), whose subbands
 * are laid out by an {@link OsroExpandedConfigurationHelper}.
 */
final class OsroExpValidations {

    /**
     * Only a holder for the nested validation; it is never instantiated.
     */
    private OsroExpValidations() {
    }

    /**
     * In the expanded OSRO setup the subbands of a Sampler Output are equally wide and lie side by
     * side, centered on the requested frequency (plus any offset the user gave), or against the
     * edge of the tuning range if they would not fit there. Only resources that look like expanded
     * OSRO setups are checked.
     */
    static class SubbandCenterValidation extends Validation<EvlaWidarConfiguration> {

        private final ResourceComponentValidator resourceProvider;
        private final String specName;
        /**
         * Filled by passesTest and read by displayMessage; after a full check both lists hold one
         * entry per subband in ascending order.
         */
        private final List<Frequency> expectedCenters;
        private final List<Frequency> actualCenters;
        /**
         * Non-null when the setup could not be checked at all; displayMessage then reports this
         * instead of the centers.
         */
        private String setupProblem;

        SubbandCenterValidation(
                AbstractValidator<EvlaWidarConfiguration> validationContainer,
                ResourceComponentValidator resourceProvider,
                ValidationPurpose reasonForValidation,
                String specificationName) {
            super(validationContainer, reasonForValidation);
            this.resourceProvider = resourceProvider;
            this.specName = specificationName;
            this.expectedCenters = new ArrayList<Frequency>();
            this.actualCenters = new ArrayList<Frequency>();
            this.severity = FailureSeverity.ERROR;
        }

        @Override
        protected boolean passesTest() {
            // Reset first, so a message never shows values from an earlier run.
            expectedCenters.clear();
            actualCenters.clear();
            setupProblem = null;

            Resource resource = resourceProvider.getResource();
            if (!OsroValidations.looksLikeOsroExpanded(resource)) {
                return true;
            }
            EvlaWidarConfiguration widar = container.getTarget();
            EvlaAntennaElectronics antElec = (EvlaAntennaElectronics) widar.getSignalSource();
            TuningSpecification ts = antElec.getTuningSpec(specName);
            WidarBaseband bb = widar.getWidarBaseband(specName);
            // With no active spec or no subbands there is nothing to check, and subbands[0] below
            // needs at least one subband.
            if (ts == null || ts.isDormant() || bb == null || bb.getSubbandCount() == 0) {
                return true;
            }

            OsroExpandedConfigurationHelper helper = new OsroExpandedConfigurationHelper();
            if (!helper.configureFrom(resource)) {
                setupProblem = "its basebands or subbands do not form an expanded OSRO setup "
                        + "(at most 8 equally wide subbands in each of A0/C0 and B0/D0).";
                return false;
            }
            FrequencyRange ideal;
            try {
                // The first argument is true only for the spec named "A0/C0"; every other name
                // gives false.
                ideal = helper.getIdealSubbandRange(specName.equals("A0/C0"),
                                                    antElec.getTimeOfMostRecentAutoTuning());
            }
            catch (RuntimeException ex) {
                setupProblem = "the ideal place of its subbands could not be worked out: " + ex.getMessage();
                return false;
            }

            // Subbands that do not fit within the tuning limits are moved against the nearer edge.
            WidarSubband[] subbands = bb.getWidarSubbands();
            // The subbands are taken to be equally wide, so the first one's width counts for all;
            // for example, 8 subbands of 128 MHz give a total of 1024 MHz.
            Frequency sbWidth = subbands[0].getBandwidth();
            Frequency totalWidth = sbWidth.clone().multiplyBy(new BigDecimal(subbands.length));
            ReceiverBand band = antElec.getActiveReceivers().first();
            FrequencyRange limits = EvlaAntennaElectronics.getTuningLimits(band, specName);
            Frequency low = ideal.getLowFrequency();
            // If the ideal range starts below the limits, the block starts at the low limit;
            // otherwise it ends at the high limit. For example, with limits of 2 to 4 GHz, a 1 GHz
            // block and an ideal range of 3.5 to 4.5 GHz, low becomes 3 GHz.
            if (!limits.contains(ideal)) {
                low = (ideal.getLowFrequency().compareTo(limits.getLowFrequency()) < 0)
                        ? limits.getLowFrequency()
                        : limits.getHighFrequency().subtract(totalWidth);
            }

            // The first center lies half a width above low and each next one a full width higher:
            // for low = 3 GHz and 128 MHz subbands, 3.064, then 3.192 GHz, and so on.
            Frequency center = low.add(sbWidth.clone().divideBy("2.0"));
            for (int i = 0; i < subbands.length; i++) {
                expectedCenters.add(center.clone());
                center.add(sbWidth);
                actualCenters.add(subbands[i].getProxiedRange().getCenterFrequency());
            }
            // Sorting pairs the i-th lowest actual center with the i-th expected one, whatever
            // order the subbands are stored in.
            actualCenters.sort(null);

            boolean passes = true;
            for (int i = 0; i < subbands.length; i++) {
                // The check passes only when every pair lies within the tolerance.
                passes &= OsroValidations.isInPlace(actualCenters.get(i), expectedCenters.get(i));
            }
            return passes;
        }

        @Override
        protected String displayMessage() {
            StringBuilder msg = new StringBuilder("In this expanded OSRO setup, Sampler Output ");
            msg.append(specName);
            if (setupProblem != null) {
                msg.append(" cannot be checked because ").append(setupProblem);
            }
            else {
                msg.append(" has subbands centered at");
                appendFrequencies(msg, actualCenters);
                msg.append(" rather than at");
                appendFrequencies(msg, expectedCenters);
                msg.append('.');
            }
            return msg.toString();
        }

        private void appendFrequencies(StringBuilder msg, List<Frequency> frequencies) {
            for (Frequency f : frequencies) {
                // Normalizing a clone leaves the stored frequencies as they are.
                msg.append(' ').append(f.clone().normalize().toString(1, 9)).append(',');
            }
            // Drops the comma after the last frequency.
            msg.deleteCharAt(msg.length() - 1);
        }
    }
}
