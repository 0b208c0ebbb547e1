package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.SimpleSkyPosition;
import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;

/**
 * A direction in which the EVLA antennas point, given as a longitude and latitude in a celestial
 * coordinate system. In the horizontal system the longitude is the azimuth and the latitude the
 * elevation. The default is azimuth 225 and elevation 35 degrees. None of the fields is ever null,
 * because the setters substitute the defaults.
 */
public class EvlaPointingPosition implements Cloneable {
    private static final CelestialCoordinateSystem DEFAULT_SYSTEM = CelestialCoordinateSystem.HORIZONTAL;
    private static final String DEFAULT_LONGITUDE = "225.0";
    private static final String DEFAULT_LATITUDE = "35.0";

    // The antennas turn from -85 to 445 degrees in azimuth and from 8 to 90 degrees in elevation.
    private static final Angle AZIMUTH_MIN = new Angle("-85.0");
    /**
     * The azimuth range spans 530 degrees, so longitudes outside 0 to 360 are valid here. Angles
     * from -85 to 85 and from 275 to 445 point the same ways.
     */
    private static final Angle AZIMUTH_MAX = new Angle("445.0");
    private static final Angle ELEVATION_MIN = new Angle("8.0");
    private static final Angle ELEVATION_MAX = new Angle("90.0");

    // Every other system spans the whole sphere.
    private static final Angle LONGITUDE_MIN = new Angle("0.0");
    private static final Angle LONGITUDE_MAX = new Angle("360.0");
    private static final Angle LATITUDE_MIN = new Angle("-90.0");
    private static final Angle LATITUDE_MAX = new Angle("90.0");

    private CelestialCoordinateSystem coordinateSystem;
    private Angle longitude;
    private Angle latitude;

    public EvlaPointingPosition() {
        this.coordinateSystem = DEFAULT_SYSTEM;
        this.longitude = new Angle(DEFAULT_LONGITUDE);
        this.latitude = new Angle(DEFAULT_LATITUDE);
    }

    public CelestialCoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    public void setCoordinateSystem(CelestialCoordinateSystem newSystem) {
        // Falling back to horizontal also switches the limit getters to azimuth and elevation.
        this.coordinateSystem = (newSystem == null) ? DEFAULT_SYSTEM : newSystem;
    }

    public Angle getLongitude() {
        // Returns the field itself, not a copy, unlike the limit getters.
        return longitude;
    }

    public void setLongitude(Angle longitude) {
        // The given angle is stored as it is, not copied.
        this.longitude = (longitude == null) ? new Angle(DEFAULT_LONGITUDE) : longitude;
    }

    public Angle getLatitude() {
        return latitude;
    }

    public void setLatitude(Angle latitude) {
        this.latitude = (latitude == null) ? new Angle(DEFAULT_LATITUDE) : latitude;
    }

    /**
     * The limits depend on the coordinate system: the antennas' azimuth range in the horizontal
     * system, 0 to 360 degrees in the others.
     */
    public Angle getLongitudeMinimum() {
        // The shared constants are cloned, so callers may change the returned angle without
        // altering the limits.
        return isHorizontal() ? AZIMUTH_MIN.clone() : LONGITUDE_MIN.clone();
    }

    public Angle getLongitudeMaximum() {
        return isHorizontal() ? AZIMUTH_MAX.clone() : LONGITUDE_MAX.clone();
    }

    /**
     * The antennas' elevation range in the horizontal system, -90 to 90 degrees in the others.
     */
    public Angle getLatitudeMinimum() {
        // The elevation range is 8 to 90 degrees, not 0 to 90.
        return isHorizontal() ? ELEVATION_MIN.clone() : LATITUDE_MIN.clone();
    }

    public Angle getLatitudeMaximum() {
        return isHorizontal() ? ELEVATION_MAX.clone() : LATITUDE_MAX.clone();
    }

    private boolean isHorizontal() {
        return coordinateSystem == CelestialCoordinateSystem.HORIZONTAL;
    }

    /**
     * A fixed position in this pointing's coordinate system, at epoch J2000.
     */
    public SkyPosition toSkyPosition() {
        SimpleSkyPosition position = new SimpleSkyPosition(coordinateSystem, null);
        position.setLongitude(new Longitude(longitude));
        position.setLatitude(new Latitude(latitude));
        return position;
    }

    /**
     * The angles are copied so a clone can be edited independently.
     */
    public EvlaPointingPosition clone() {
        EvlaPointingPosition clone = null;
        try {
            // super.clone is shallow; the angles are copied below so the clone and the original do
            // not share them.
            clone = (EvlaPointingPosition) super.clone();
            clone.longitude = this.longitude.clone();
            clone.latitude = this.latitude.clone();
        } catch (Exception ex) {
            // The class is Cloneable, so super.clone does not throw CloneNotSupportedException;
            // any other failure is rethrown unchecked.
            throw new RuntimeException(ex);
        }
        return clone;
    }

    /**
     * Requires the exact same class. No null checks are needed because fields are never null.
     */
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o == this) return true;
        // Requiring the exact class keeps equals symmetric between this class and any subclass.
        if (!o.getClass().equals(this.getClass())) return false;

        EvlaPointingPosition other = (EvlaPointingPosition) o;
        return this.coordinateSystem.equals(other.coordinateSystem) &&
               this.longitude.equals(other.longitude) &&
               this.latitude.equals(other.latitude);
    }

    public int hashCode() {
        // Uses the same three fields as equals, so equal positions get the same hash.
        int result = 17;
        result = 37 * result + coordinateSystem.hashCode();
        result = 37 * result + longitude.hashCode();
        result = 37 * result + latitude.hashCode();
        return result;
    }
}
