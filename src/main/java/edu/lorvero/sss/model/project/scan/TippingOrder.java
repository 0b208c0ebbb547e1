package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.util.EnumerationUtility;

/**
 * The order in which a tipping scan visits its elevations.
 */
public enum TippingOrder {
    LOW_TO_HIGH,
    HIGH_TO_LOW;

    public static TippingOrder getDefault() {
        return LOW_TO_HIGH;
    }

    public TippingOrder getReverseOrder() {
        // With only two constants, reversing twice gives back the original order.
        return (this == LOW_TO_HIGH) ? HIGH_TO_LOW : LOW_TO_HIGH;
    }

    /**
     * The display text, e.g. "Low To High", which fromString reads back.
     */
    @Override
    public String toString() {
        return EnumerationUtility.getSharedInstance().enumToString(this);
    }

    /**
     * Matches the name or the display text, ignoring case; other text gives null.
     */
    public static TippingOrder fromString(String text) {
        // Unmatched text gives null, so callers must check the result.
        return EnumerationUtility.getSharedInstance().enumFromString(TippingOrder.class, text);
    }
}
