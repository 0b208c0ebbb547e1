package edu.lorvero.sss.model.resource.evla;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the settings of pulsar observing, in which the summed array is sent to the pulsar
 * backend to be folded or searched.
 */
class EvlaWidarConfigurationPulsarObservingValidator {

    /**
     * @return a problem unless the channel count is a power of two, at least 1
     */
    public List<String> validateChannelCount(int channelCount) {
        List<String> errors = new ArrayList<String>();
        // Among positive ints, exactly one set bit means a power of two. The test for < 1 excludes
        // 0 and Integer.MIN_VALUE, whose only set bit is the sign bit.
        if (channelCount < 1 || Integer.bitCount(channelCount) != 1) {
            errors.add("The pulsar observing channel count must be a power of two (1, 2, 4, ...); found "
                    + channelCount + ".");
        }
        return errors;
    }

    /**
     * @return a problem unless 1 (total intensity), 2 (the parallel hands) or 4 (full
     *     polarization) products are saved
     */
    public List<String> validatePolarizationProductsSavedCount(int savedCount) {
        List<String> errors = new ArrayList<String>();
        if (savedCount != 1 && savedCount != 2 && savedCount != 4) {
            errors.add("The number of polarization products saved must be 1, 2 or 4; found " + savedCount + ".");
        }
        return errors;
    }

    /**
     * @return a problem unless the folding dump time, in seconds, is positive
     */
    public List<String> validateDumpingTime(double dumpTime) {
        List<String> errors = new ArrayList<String>();
        // The negated comparison also rejects NaN, along with zero and negative values.
        if (!(dumpTime > 0.0)) {
            errors.add("The folding dump time must be greater than 0 s; found " + dumpTime + " s.");
        }
        return errors;
    }

    /**
     * @return a problem unless the searched samples have 1, 2, 4 or 8 bits
     */
    public List<String> validateOutputBins(int outputBitCount) {
        List<String> errors = new ArrayList<String>();
        if (outputBitCount != 1 && outputBitCount != 2 && outputBitCount != 4 && outputBitCount != 8) {
            errors.add("The number of output bits must be 1, 2, 4 or 8; found " + outputBitCount + ".");
        }
        return errors;
    }

    /**
     * @return a problem unless there is at least one pulse phase bin
     */
    public List<String> validatePulsePhaseBinCount(int binCount) {
        List<String> errors = new ArrayList<String>();
        if (binCount < 1) {
            errors.add("The number of pulse phase bins must be at least 1; found " + binCount + ".");
        }
        return errors;
    }

    /**
     * @return a problem unless the search time resolution, in seconds, is positive
     */
    public List<String> validateTimeResolution(double timeResolution) {
        List<String> errors = new ArrayList<String>();
        // As with the dump time, NaN, zero and negative values all fail.
        if (!(timeResolution > 0.0)) {
            errors.add("The search time resolution must be greater than 0 s; found " + timeResolution + " s.");
        }
        return errors;
    }
}
