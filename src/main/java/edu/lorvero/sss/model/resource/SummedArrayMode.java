package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.util.EnumerationUtility;

/**
 * What a subband's summed (phased) array output is for, if anything: recording on a Mark5 for
 * array phasing, or feeding a pulsar backend.
 */
public enum SummedArrayMode {
    /**
     * fromString matches on this display text as well as on the constant name, so changing a text
     * changes which strings parse to that mode.
     */
    NONE("None"),
    MARK5_RECORDER("Array Phasing"),
    PULSAR_OBSERVING("Pulsar Observing");

    private final String displayText;

    SummedArrayMode(String text) {
        displayText = text;
    }

    @Override
    public String toString() {
        return displayText;
    }

    /**
     * Returns the mode whose name or display text matches the given text, ignoring case, or null
     * if none does. For example, "array phasing" gives MARK5_RECORDER.
     */
    public static SummedArrayMode fromString(String text) {
        return EnumerationUtility.getSharedInstance().enumFromString(SummedArrayMode.class, text);
    }
}
