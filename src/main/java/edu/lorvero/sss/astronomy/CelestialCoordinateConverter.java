package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.LocalSiderealTime;

/**
 * Converts a sky position into another coordinate system and epoch. The observer and the local
 * sidereal time give the place and instant of the conversion; an implementation fills in a
 * default for either when it is null.
 */
public interface CelestialCoordinateConverter {

    /**
     * Returns a new position holding the given position in the requested system and epoch. The
     * given position is not changed.
     *
     * @param position the position to convert.
     * @param toSystem the coordinate system of the result.
     * @param toEpoch the epoch of the result.
     * @param observer where the conversion is made; may be null.
     * @param lst when the conversion is made; may be null.
     * @return the converted position.
     * @throws CoordinateConversionException if the position is not valid at the time or the
     *         conversion is not supported.
     */
    SkyPosition createFrom(SkyPosition position, CelestialCoordinateSystem toSystem, Epoch toEpoch,
            EarthPosition observer, LocalSiderealTime lst) throws CoordinateConversionException;
}
