/*
 * Lists the two observation types a pointing pattern can declare, defaulting to TOTAL_POWER, and
 * converts to and from text through the shared EnumerationUtility.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.util.EnumerationUtility;

enum PointingPatternObservationType {
	TOTAL_POWER, INTERFEROMETRIC;

	static PointingPatternObservationType getDefault() {
		return TOTAL_POWER;
	}
	
	public String toString() {
		return EnumerationUtility.getSharedInstance().enumToString(this);
	}

	static PointingPatternObservationType fromString(String text) {
		return EnumerationUtility.getSharedInstance().enumFromString(
				PointingPatternObservationType.class, 
				text);
	}
}
