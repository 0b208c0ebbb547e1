package edu.lorvero.sss.astronomy;

/**
 * The kinds of sky position, as returned by {@link SkyPosition#getType()}: fixed coordinates, an
 * ephemeris table, polynomial motion, a table of polynomials, a near or a distant source, a named
 * solar system body, or a pointing on the sun. Validators switch on it to decide how to check that
 * a position has content.
 */
public enum SkyPositionType {
    SIMPLE,
    EPHEMERIS_TABLE,
    POLYNOMIAL,
    POLYNOMIAL_TABLE,
    NEAR_SOURCE,
    DISTANT_SOURCE,
    SOLAR_SYSTEM_BODY,
    /**
     * The type of SolarPointingPosition, which in every other respect is an ephemeris table.
     */
    SOLAR_POINTING;
}
