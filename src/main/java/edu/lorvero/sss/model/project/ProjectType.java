/*
 * Lists the project kinds, with SIMPLE as the default and text conversion through the shared
 * enumeration utility.
 */
package edu.lorvero.sss.model.project;

import edu.lorvero.sss.util.EnumerationUtility;

public enum ProjectType {
    SIMPLE,
    MULTICONFIG;

    public static ProjectType getDefault() {
        return SIMPLE;
    }

    @Override
    public String toString() {
        return EnumerationUtility.getSharedInstance().enumToString(this);
    }

    /**
     * Maps display text back to a constant through the same utility that toString uses.
     */
    public static ProjectType fromString(final String text) {
        return EnumerationUtility.getSharedInstance().enumFromString(ProjectType.class, text);
    }
}
