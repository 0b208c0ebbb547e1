package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.util.EnumerationUtility;

/**
 * The celestial coordinate systems in which a sky position's longitude and latitude are given:
 * right ascension and declination, galactic longitude and latitude, ecliptic longitude and
 * latitude, or azimuth and elevation.
 */
public enum CelestialCoordinateSystem {
    /**
     * CompositeConverter routes on these four systems, so a new system also needs a path there.
     */
    EQUATORIAL,
    GALACTIC,
    ECLIPTIC,
    HORIZONTAL;

    /**
     * @return the default coordinate system, EQUATORIAL.
     */
    public static CelestialCoordinateSystem getDefault() {
        // Callers with no system of their own get this, matching CompositeConverter's J2000 hub.
        return EQUATORIAL;
    }

    /**
     * Returns the value of this enum, e.g. "Equatorial".
     *
     * @return the value of this enum.
     */
    @Override
    public String toString() {
        // Uses the shared utility's form, which fromString reads back whatever its case.
        return EnumerationUtility.getSharedInstance().enumToString(this);
    }

    /**
     * Returns the coordinate system named by the text, ignoring case; "equatorial" and
     * "EQUATORIAL" both give EQUATORIAL. Text matching no system returns null.
     *
     * @param text The text to use to find the value.
     * @return the member instance, or null.
     */
    public static CelestialCoordinateSystem fromString(String text) {
        return EnumerationUtility.getSharedInstance().enumFromString(
                CelestialCoordinateSystem.class, text);
    }
}
