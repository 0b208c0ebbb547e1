package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.model.resource.CorrelationProductGroup;
import edu.lorvero.sss.model.resource.Pulsar;
import edu.lorvero.sss.model.resource.PulsarPhaseBinning;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a WIDAR configuration for pulsar phase binning.
 */
class EvlaWidarConfigurationPulsarBinningValidator {

    /**
     * Narrowest bin the correlator can bin into, in seconds (12.5 microseconds).
     */
    static final double MIN_BIN_WIDTH = 12.5e-6;

    /**
     * There must be at least one bin, and the bins must not be narrower than MIN_BIN_WIDTH over
     * the pulsar period of the configuration's basebands.
     *
     * @return the problems found; empty if there are none
     */
    public List<String> validateNumBins(EvlaWidarConfiguration widar, int numBins) {
        List<String> errors = new ArrayList<String>();

        // A bin count below 1 is reported on its own, and no width is worked out, so there is
        // never a division by zero.
        if (numBins < 1) {
            errors.add("The number of phase bins must be at least 1; found " + numBins + ".");
        }
        else {
            List<WidarBaseband> basebands = widar.getWidarBasebands();
            // With no basebands there is no period, so nothing more is checked.
            if (!basebands.isEmpty()) {
                // The binning period of the first baseband stands for the whole configuration.
                double period = basebands.get(0).getBinningPeriod(widar.getPulsar());
                // Example: a 0.0015 s period in 128 bins gives about 11.7 microseconds, which
                // fails. In 100 bins it gives 15 microseconds, which passes.
                double binWidth = period / numBins;
                if (binWidth < MIN_BIN_WIDTH) {
                    errors.add(numBins + " phase bins over a period of " + period + " s give bins of "
                            + binWidth + " s, narrower than the minimum of " + MIN_BIN_WIDTH + " s.");
                }
            }
        }
        return errors;
    }

    /**
     * Each bin is accumulated separately, so the channels of a subband times the number of bins
     * must stay within the channel maximum of a subband.
     *
     * @return the problems found; empty if there are none
     */
    public List<String> validateChannelCount(EvlaWidarConfiguration widar) {
        List<String> errors = new ArrayList<String>();
        Pulsar pulsar = widar.getPulsar();
        PulsarPhaseBinning binning = (pulsar == null) ? null : pulsar.getPulsarPhaseBinning();
        // No pulsar, no binning, or a bin count below 1 counts as one bin, so the plain channel
        // total is still checked.
        int numBins = (binning == null) ? 1 : Math.max(1, binning.getNumBins());

        for (WidarBaseband bb : widar.getWidarBasebands()) {
            for (WidarSubband sb : bb.getWidarSubbands()) {
                // A long keeps the sum and the product with numBins from overflowing. Example:
                // 4096 channels in 2 bins are compared as 8192.
                long channels = 0;
                for (CorrelationProductGroup cpg : sb.getCorrelationProductGroups()) {
                    channels += cpg.getSpectralChannels();
                }
                if (channels * numBins > WidarCorrelationProductGroup.SUBBAND_CHANNEL_MAX) {
                    errors.add("Subband " + sb.getSbId() + " of baseband " + bb.getName() + " has "
                            + channels + " channels, which in " + numBins + " phase bins exceed the "
                            + WidarCorrelationProductGroup.SUBBAND_CHANNEL_MAX + " channels a subband can hold.");
                }
            }
        }
        return errors;
    }

    /**
     * Phase binning cannot be combined with recirculation: every product group must use a
     * recirculation factor of 1.
     *
     * @return the problems found; empty if there are none
     */
    public List<String> validateNoRecirculation(EvlaWidarConfiguration widar) {
        List<String> errors = new ArrayList<String>();

        for (WidarBaseband bb : widar.getWidarBasebands()) {
            for (WidarSubband sb : bb.getWidarSubbands()) {
                for (CorrelationProductGroup cpg : sb.getCorrelationProductGroups()) {
                    // Assumes every product group of a WIDAR subband is a
                    // WidarCorrelationProductGroup; any other type throws ClassCastException.
                    int factor = ((WidarCorrelationProductGroup) cpg).getIntegrationTime().getRecirculationFactor();
                    // A factor of 1 or less passes.
                    if (factor > 1) {
                        errors.add("Subband " + sb.getSbId() + " of baseband " + bb.getName()
                                + " uses a recirculation factor of " + factor
                                + ", but phase binning cannot be used with recirculation.");
                    }
                }
            }
        }
        return errors;
    }
}
