package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.resource.CorrelationProductGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the settings of a pulsar that are common to phase binning and pulsar observing.
 */
class EvlaWidarConfigurationPulsarValidator {

    /**
     * The constant period of a pulsar without a par file must be positive, and no longer than the
     * integration time of any product group, since every integration must hold at least one whole
     * period.
     *
     * @param widar the configuration the pulsar belongs to
     * @param period the constant period in seconds
     * @return the problems found; empty if there are none
     */
    public List<String> validateConstantPeriod(EvlaWidarConfiguration widar, double period) {
        List<String> errors = new ArrayList<String>();

        // The negated comparison also rejects NaN. An invalid period is not compared with any
        // integration time.
        if (!(period > 0.0)) {
            errors.add("The constant pulsar period must be greater than 0 s; found " + period + " s.");
        }
        else {
            for (WidarBaseband bb : widar.getWidarBasebands()) {
                for (WidarSubband sb : bb.getWidarSubbands()) {
                    for (CorrelationProductGroup cpg : sb.getCorrelationProductGroups()) {
                        double seconds = cpg.getTotalIntegrationTime().toUnits(TimeUnits.SECOND).doubleValue();
                        // A period equal to the integration time passes. Each product group that
                        // is too short gives its own error, so one subband can give several.
                        if (period > seconds) {
                            errors.add("The constant pulsar period of " + period
                                    + " s is longer than the integration time of " + seconds
                                    + " s of subband " + sb.getSbId() + " of baseband " + bb.getName() + ".");
                        }
                    }
                }
            }
        }
        return errors;
    }
}
