package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.util.EnumerationUtility;
import edu.lorvero.sss.util.StringUtil;

/**
 * Each mode has display text and a script intent name used for the observation script.
 */
public enum PulsarObservingMode {
    FOLD("Fold", "OBSERVE_PULSAR_FOLD"),
    SEARCH("Search", "OBSERVE_PULSAR_SEARCH");

    private final String displayText;
    private final String intentText;

    PulsarObservingMode(String userText, String intentText) {
        this.displayText = userText;
        this.intentText = intentText;
    }

    public static PulsarObservingMode getDefault() {
        return PulsarObservingMode.FOLD;
    }

    public String getScriptIntent() {
        return intentText;
    }

    @Override
    public String toString() {
        return displayText;
    }

    public static PulsarObservingMode fromString(String text) {
        // Returns null when neither the enumeration lookup nor the display-text match succeeds.
        PulsarObservingMode result = null;

        // We may be passing in a property "text" string, so we preferentially
        //  check for it...
        result = EnumerationUtility.getSharedInstance().
                enumFromString(PulsarObservingMode.class, text);

        // Still here, so convert the received value to a string and refine
        //  it for use in a user string comparison...
        if (result == null) {
            // Fallback compares the normalized input with the display text, ignoring case, e.g.
            // "fold" gives FOLD.
            text = StringUtil.getInstance().normalizeString(text);
            for (PulsarObservingMode si : PulsarObservingMode.values()) {
                if (text.equalsIgnoreCase(si.toString())) {
                    result = si;
                    break;
                }
            }
        }

        return result;
    }
}
