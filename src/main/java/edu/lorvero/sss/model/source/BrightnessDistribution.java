/*
 * Lists the brightness distribution kinds. Text conversion in both directions goes through the
 * shared EnumerationUtility, except for two constants whose labels are fixed here.
 */
package edu.lorvero.sss.model.source;

import edu.lorvero.sss.util.EnumerationUtility;

/**
 * The kinds of brightness distribution a source may have.
 */
public enum BrightnessDistribution {
	POINT,
	GAUSSIAN,
	DISK,
	/**
	 * This body replaces the shared formatting, so the label is exactly "FITS File"; the CLEAN
	 * constant below does the same.
	 */
	FITS_FILE {
		@Override
		public String toString() { return "FITS File"; }},
	CLEAN_COMPONENTS_FILE {
		@Override
		public String toString() { return "CLEAN Components File"; }},
	UNKNOWN;

	/**
	 * UNKNOWN serves as the default when no kind is known.
	 */
	public static BrightnessDistribution getDefault() {
		return UNKNOWN;
	}

	@Override
	public String toString() {
		return EnumerationUtility.getSharedInstance().enumToString(this);
	}
	
	public static BrightnessDistribution fromString(String text) {
		return EnumerationUtility.getSharedInstance().enumFromString(BrightnessDistribution.class, text);
	}
}
