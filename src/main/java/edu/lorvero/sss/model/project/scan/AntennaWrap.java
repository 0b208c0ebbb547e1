package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.util.EnumerationUtility;

/**
 * The side of the azimuth wrap an antenna should use for a scan.
 */
public enum AntennaWrap {
    CLOCKWISE,
    COUNTERCLOCKWISE,
    NO_PREFERENCE;

    /**
     * Matches the name or its display text, ignoring case; other text, such as "CW", gives null.
     */
    public static AntennaWrap fromString(String text) {
        // Matching is by constant name, so renaming a constant makes stored text with the old name
        // give null.
        return EnumerationUtility.getSharedInstance().enumFromString(AntennaWrap.class, text);
    }
}
