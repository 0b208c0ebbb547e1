package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.util.EnumerationUtility;

import java.util.EnumSet;

/**
 * The primary observing mode of a scan. Scan.createFor picks the Scan subclass and the default
 * intent from it, and each mode names the intents a scan of that mode may carry.
 */
public enum ScanMode {
    STANDARD_OBSERVING,
    REFERENCE_FOCUSING(ScanIntent.CALIBRATE_FOCUS),
    HOLOGRAPHY(ScanIntent.MAP_ANTENNA_SURFACE),
    INTERFEROMETRIC_POINTING(ScanIntent.CALIBRATE_OFFSET_POINTING),
    MOSAICKING,
    ON_THE_FLY_MOSAICKING,
    SINGLE_DISH_POINTING(ScanIntent.DETERMINE_SINGLE_DISH_POINTING,
                         ScanIntent.DETERMINE_ANTENNA_GLOBAL_POINTING_MODEL),
    TIPPING(ScanIntent.DETERMINE_OPACITY_TIPPING_STYLE),
    STATIONARY,
    SOLAR;

    private final EnumSet<ScanIntent> validIntents;

    /**
     * A mode given no intents of its own observes: it may carry every intent except those that
     * belong to the special modes (focus, holography, pointing and tipping).
     */
    ScanMode(ScanIntent... ownIntents) {
        if (ownIntents.length > 0) {
            // EnumSet.of takes the first intent separately. Passing it again inside the array is
            // harmless, because a set keeps it once.
            validIntents = EnumSet.of(ownIntents[0], ownIntents);
        } else {
            // A new special-mode intent must be added to this list too. Otherwise every general
            // mode will accept it.
            validIntents = EnumSet.complementOf(EnumSet.of(
                ScanIntent.CALIBRATE_FOCUS,
                ScanIntent.MAP_ANTENNA_SURFACE,
                ScanIntent.CALIBRATE_OFFSET_POINTING,
                ScanIntent.DETERMINE_SINGLE_DISH_POINTING,
                ScanIntent.DETERMINE_ANTENNA_GLOBAL_POINTING_MODEL,
                ScanIntent.DETERMINE_OPACITY_TIPPING_STYLE));
        }
    }

    public static ScanMode getDefault() {
        return STANDARD_OBSERVING;
    }

    /**
     * Returns a copy, so callers cannot change the intents of the mode.
     */
    public EnumSet<ScanIntent> getValidIntents() {
        return validIntents.clone();
    }

    @Override
    public String toString() {
        return EnumerationUtility.getSharedInstance().enumToString(this);
    }
}
