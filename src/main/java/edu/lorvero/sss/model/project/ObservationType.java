/*
 * Lists the observation kinds, each paired with the text used for it in SDM output, with TEST as
 * the default.
 */
package edu.lorvero.sss.model.project;

import edu.lorvero.sss.util.EnumerationUtility;

public enum ObservationType {
    SCIENCE("OBSERVER"),
    TEST("EXPERT"),
    OPERATIONS("OBSERVATORY");

    private final String sdmText;

    ObservationType(String sdmText) {
        this.sdmText = sdmText;
    }

    public static ObservationType getDefault() {
        return TEST;
    }

    public String getSdmText() {
        return this.sdmText;
    }

    @Override
    public String toString() {
        return EnumerationUtility.getSharedInstance().enumToString(this);
    }

    public static ObservationType fromString(final String text) {
        // Tries the enum's display text first and then falls back to a case-insensitive match on
        // the SDM text. For example, "expert" resolves to TEST. The result is null when neither
        // matches.
        ObservationType type = EnumerationUtility.getSharedInstance().enumFromString(ObservationType.class, text);

        if (type == null) {
            for (ObservationType ot : ObservationType.values()) {
                if (ot.getSdmText().equalsIgnoreCase(text)) {
                    type = ot;
                    break;
                }
            }
        }

        return type;
    }
}
