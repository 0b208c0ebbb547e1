package edu.lorvero.sss.geom;

import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.Distance;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;

/**
 * A spherical position specified by longitude, latitude, and distance from the
 * origin. Note that this interface does NOT require that the point exist on the
 * surface of a sphere with a radius of 'distance' (e.g. uncertainty may cause
 * position components to not match up).
 */
public interface SphericalPosition extends Cloneable {

    /** The spherical longitude component. */
    public Longitude getLongitude();

    /** The spherical latitude component. */
    public Latitude getLatitude();

    /** The spherical distance component. */
    public Distance getDistance();

    /** The spherical longitude component's uncertainty. */
    public Longitude getLongitudeUncertainty();

    /** The spherical latitude component's uncertainty. */
    public Latitude getLatitudeUncertainty();

    /** The spherical distance component's uncertainty. */
    public Distance getDistanceUncertainty();

    /**
     * Get the angular separation on the unit sphere between this position and
     * the given position. The distance values and the uncertainties are not
     * used in the angular separation calculations.
     * The result will be a value in the range [0,180].
     * 
     * @param other
     *            the position to calculate the separation to.
     * @return the non-negative angular separation in the angular range of
     *         [0,180] degrees.
     */
    public Angle getAngularSeparation(SphericalPosition other);

    /** Get a copy of this position. */
    public SphericalPosition clonePosition();

}
