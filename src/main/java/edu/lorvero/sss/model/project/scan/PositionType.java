/*
 * Says whether pointing positions are absolute or offsets, defaulting to ABSOLUTE, and converts to
 * and from text through the shared EnumerationUtility.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.util.EnumerationUtility;

public enum PositionType {
	ABSOLUTE, OFFSET;
	
	public static PositionType getDefault() {
		return ABSOLUTE;
	}
	
	public String toString() {
		return EnumerationUtility.getSharedInstance().enumToString(this);
	}

	public static PositionType fromString(String text) {
		return EnumerationUtility.getSharedInstance().enumFromString(
				PositionType.class, 
				text);
	}
}
