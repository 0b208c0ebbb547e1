/*
 * Lists the scheduling types, with DYNAMIC as the default, and converts them to and from text
 * through the shared EnumerationUtility.
 */
package edu.lorvero.sss.model.project;

import edu.lorvero.sss.util.EnumerationUtility;

import javax.xml.bind.annotation.XmlType;

@XmlType
public enum SchedulingType {
    DYNAMIC,
    FIXED_DATE,
    MONITORING,
    PERIODIC;

    public static SchedulingType getDefault() {
        return DYNAMIC;
    }

    @Override
    public String toString() {
        return EnumerationUtility.getSharedInstance().enumToString(this);
    }

    public static SchedulingType fromString(String text) {
        return EnumerationUtility.getSharedInstance().enumFromString(SchedulingType.class, text);
    }
}
