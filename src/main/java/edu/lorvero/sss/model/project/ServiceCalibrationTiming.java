package edu.lorvero.sss.model.project;

/**
 * When a service calibration is made relative to the scheduling block that asks for it.
 */
public enum ServiceCalibrationTiming {
    /**
     * A ServiceCalibration starts with BEFORE, and falls back to it when its timing is set to
     * null.
     */
    BEFORE,
    AFTER,
    BEFORE_AND_AFTER;
}
