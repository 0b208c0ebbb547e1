package edu.lorvero.sss.geom;

import edu.lorvero.sss.util.EnumerationUtility;

/**
 * A horizontal direction (i.e. left/right).
 */
public enum HorizontalDirection {

    LEFT, RIGHT;

    /**
     * Get a text representation of this direction, as produced by
     * {@link EnumerationUtility}.
     * 
     * @return the text for this direction.
     */
    @Override
    public String toString() {
        // The text comes from EnumerationUtility, so fromString must use the same utility for the
        // two to round-trip.
        return EnumerationUtility.getSharedInstance().enumToString(this);
    }

    /**
     * Parse the given string as an HorizontalDirection.
     * 
     * @param text
     *            text as produced by {@link #toString()}.
     */
    static public HorizontalDirection fromString(String text) {
        // Expects text in the form produced by toString.
        return EnumerationUtility.getSharedInstance().enumFromString(
                HorizontalDirection.class, text);
    }
}
