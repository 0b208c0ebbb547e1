package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.geom.SphericalPosition;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.Distance;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.util.Identifiable;

import java.util.Date;

/**
 * A position on the sky in a celestial coordinate system and epoch. The position may move, so its
 * coordinates are asked for at a time; the forms without a time use the current time. A position
 * is valid only within its valid time.
 */
public interface SkyPosition extends SphericalPosition, Identifiable {

    /** The kind of position this is. */
    public SkyPositionType getType();

    /** The coordinate system of the longitude and latitude. */
    public CelestialCoordinateSystem getCoordinateSystem();

    /** The epoch of the coordinates. */
    public Epoch getEpoch();

    /** Where the position came from, e.g. a catalog; never null. */
    public String getOriginOfInformation();

    /** The interval of time within which this position may be used. */
    public TimeInterval getValidTime();

    /**
     * @param date the time of interest; null means now.
     * @return true when the date lies within the valid time.
     */
    public boolean isValidFor(Date date);

    /** @return true when the current time lies within the valid time. */
    public boolean isValidForCurrentTime();

    /** @return true when the coordinates change with time. */
    public boolean isMoving();

    /** The longitude at the given time. */
    public Longitude getLongitude(Date time);

    /** The latitude at the given time. */
    public Latitude getLatitude(Date time);

    /** The distance at the given time. */
    public Distance getDistance(Date time);

    /**
     * The angular separation, in [0,180] degrees, between this position and the other at the
     * given time. Another sky position is first brought into this one's system and epoch.
     */
    public Angle getAngularSeparation(SphericalPosition other, Date when);

    /**
     * Returns this position in another system and epoch, using the default converter.
     *
     * @param newCoordinateSys the system of the result.
     * @param newEpoch the epoch of the result.
     * @param newLocation the observer; may be null.
     * @param newLst the time of the conversion; may be null.
     * @return the converted position.
     * @throws CoordinateConversionException if the conversion fails.
     */
    public SkyPosition toPosition(CelestialCoordinateSystem newCoordinateSys, Epoch newEpoch,
            EarthPosition newLocation, LocalSiderealTime newLst)
            throws CoordinateConversionException;

    /**
     * Returns this position in another system and epoch, using the given converter.
     *
     * @throws CoordinateConversionException if the conversion fails.
     */
    public SkyPosition toPosition(CelestialCoordinateSystem newCoordinateSys, Epoch newEpoch,
            EarthPosition newLocation, LocalSiderealTime newLst,
            CelestialCoordinateConverter converter) throws CoordinateConversionException;

    /** @return true when the position stays below the observer's horizon all day. */
    public boolean isNeverVisible(EarthPosition observerLoc, Date observationDate);

    /** @return true when the position stays above the observer's horizon all day. */
    public boolean isAlwaysVisible(EarthPosition observerLoc, Date observationDate);

    /** @return true when the position both rises and sets for the observer. */
    public boolean risesAndSets(EarthPosition observerLoc, Date observationDate);

    /** The approximate LST at which the position rises, or null if it does not rise. */
    public LocalSiderealTime getApproxTimeRise(EarthPosition observerLoc, Date observationDate);

    /** The approximate LST at which the position sets, or null if it does not set. */
    public LocalSiderealTime getApproxTimeSet(EarthPosition observerLoc, Date observationDate);

    /** The approximate LST at which the position transits, or null if it never rises. */
    public LocalSiderealTime getApproxTimeTransit(EarthPosition observerLoc, Date observationDate);

    /**
     * The approximate LST at which the position passes the given elevation, rising or setting,
     * or null if it never does.
     */
    public LocalSiderealTime getApproxTimeAtElevation(Latitude elevation,
            EarthPosition observerLoc, Date observationDate, boolean risePhase);

    /** The highest elevation the position reaches for the observer, at transit. */
    public Latitude getMaximumElevation(EarthPosition observerLoc, Date observationDate);

    /** The lowest elevation the position reaches for the observer. */
    public Latitude getMinimumElevation(EarthPosition observerLoc, Date observationDate);

    /** A copy of this position. */
    public SkyPosition cloneSkyPosition();
}
