package edu.lorvero.sss.geom;

import edu.lorvero.sss.util.EnumerationUtility;

/**
 * A vertical direction (i.e. down/up).
 */
public enum VerticalDirection {

    /**
     * toString and fromString go through EnumerationUtility, so the text need not equal name().
     * Parse it with fromString, not valueOf.
     */
    DOWN, UP;

    /**
     * Get a text representation of this direction, as produced by
     * {@link EnumerationUtility}.
     * 
     * @return the text for this direction.
     */
    @Override
    public String toString() {
        return EnumerationUtility.getSharedInstance().enumToString(this);
    }

    /**
     * Parse the given string as a VerticalDirection.
     * 
     * @param text
     *            text as produced by {@link #toString()}.
     * @return the direction, or null if the text names none.
     */
    static public VerticalDirection fromString(String text) {
        return EnumerationUtility.getSharedInstance().enumFromString(
                VerticalDirection.class, text);
    }
}
