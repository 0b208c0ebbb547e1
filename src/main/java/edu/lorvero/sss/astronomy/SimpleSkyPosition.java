package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.math.MathUtil;
import edu.lorvero.sss.measure.Distance;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeInterval;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A sky position with fixed coordinates: it does not move and is valid at all times, so every
 * time argument is ignored. The getters hand out the stored objects themselves, so a caller may
 * change a coordinate in place.
 */
@XmlRootElement
public class SimpleSkyPosition extends AbsSkyPos {

    // The coordinates are bound to XML as fields, since their getters take a time.
    @XmlElement
    private Longitude longitude;
    @XmlElement
    private Latitude latitude;
    /**
     * Starts at positive infinity, the distance of a source outside the solar system.
     */
    @XmlElement
    private Distance distance;
    // The uncertainties are bound to XML through their getter and setter pairs.
    private Longitude longitudeUncertainty;
    private Latitude latitudeUncertainty;

    /**
     * An equatorial J2000 position at longitude and latitude zero.
     */
    public SimpleSkyPosition() {
        super();
        // Runs after the superclass constructor, so every field starts non-null whichever
        // constructor is used.
        initialize();
    }

    /**
     * A null system or epoch keeps the default, EQUATORIAL or J2000.
     */
    public SimpleSkyPosition(CelestialCoordinateSystem coordSystem, Epoch epoch) {
        super(coordSystem, epoch);
        initialize();
    }

    private void initialize() {
        longitude = new Longitude();
        latitude = new Latitude();
        distance = new Distance(MathUtil.POSITIVE_INFINITY);
        longitudeUncertainty = new Longitude();
        latitudeUncertainty = new Latitude();
    }

    /**
     * Returns a fixed position holding the coordinates that the given position has at the given
     * time, in its system and epoch and with its origin of information.
     *
     * @param position the position to copy.
     * @param time the instant at which a moving position is read.
     * @return a new SimpleSkyPosition.
     */
    public static SimpleSkyPosition copy(SkyPosition position, Date time) {
        // The copy starts unstored; the source's id is not carried over.
        SimpleSkyPosition copy = new SimpleSkyPosition(position.getCoordinateSystem(),
                position.getEpoch());
        copy.setOriginOfInformation(position.getOriginOfInformation());
        // Clones, so changes made in place to the copy never reach the source, whose getters may
        // return its stored objects. A moving source may throw for a time it does not cover.
        copy.longitude = position.getLongitude(time).clone();
        copy.latitude = position.getLatitude(time).clone();
        copy.distance = position.getDistance(time).clone();
        copy.longitudeUncertainty = position.getLongitudeUncertainty().clone();
        copy.latitudeUncertainty = position.getLatitudeUncertainty().clone();
        return copy;
    }

    @Override
    public SkyPositionType getType() {
        return SkyPositionType.SIMPLE;
    }

    @Override
    public boolean isMoving() {
        return false;
    }

    /**
     * A new interval spanning all time.
     */
    @Override
    public TimeInterval getValidTime() {
        // New on each call, so a caller may change it freely.
        return new TimeInterval();
    }

    @Override
    public Longitude getLongitude(Date time) {
        // The time is ignored and may be null.
        return longitude;
    }

    @Override
    public Latitude getLatitude(Date time) {
        return latitude;
    }

    @Override
    public Distance getDistance(Date time) {
        return distance;
    }

    /**
     * A null is replaced by a default longitude of zero, so the getters never return null; the
     * other setters do the same.
     */
    public void setLongitude(Longitude longitude) {
        // The given object is stored as is, so the caller's later changes to it show here.
        this.longitude = (longitude == null) ? new Longitude() : longitude;
    }

    public void setLatitude(Latitude latitude) {
        this.latitude = (latitude == null) ? new Latitude() : latitude;
    }

    /**
     * A null distance becomes positive infinity, the default.
     */
    public void setDistance(Distance distance) {
        this.distance = (distance == null) ? new Distance(MathUtil.POSITIVE_INFINITY) : distance;
    }

    @Override
    public Longitude getLongitudeUncertainty() {
        return longitudeUncertainty;
    }

    public void setLongitudeUncertainty(Longitude uncertainty) {
        this.longitudeUncertainty = (uncertainty == null) ? new Longitude() : uncertainty;
    }

    @Override
    public Latitude getLatitudeUncertainty() {
        return latitudeUncertainty;
    }

    public void setLatitudeUncertainty(Latitude uncertainty) {
        this.latitudeUncertainty = (uncertainty == null) ? new Latitude() : uncertainty;
    }

    @Override
    public SimpleSkyPosition clonePosition() {
        return (SimpleSkyPosition) clone();
    }

    @Override
    public SimpleSkyPosition cloneSkyPosition() {
        return (SimpleSkyPosition) clone();
    }

    @Override
    public Object clone() {
        SimpleSkyPosition clone = (SimpleSkyPosition) super.clone();
        // Each coordinate is copied, so the clone can be changed in place on its own.
        clone.longitude = longitude.clone();
        clone.latitude = latitude.clone();
        clone.distance = distance.clone();
        clone.longitudeUncertainty = longitudeUncertainty.clone();
        clone.latitudeUncertainty = latitudeUncertainty.clone();
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The cast relies on super.equals returning false for objects of other classes.
        if (!super.equals(o)) {
            return false;
        }
        SimpleSkyPosition other = (SimpleSkyPosition) o;
        // The constructors and setters keep every field non-null, so no null checks are needed.
        return other.longitude.equals(longitude)
                && other.latitude.equals(latitude)
                && other.distance.equals(distance)
                && other.longitudeUncertainty.equals(longitudeUncertainty)
                && other.latitudeUncertainty.equals(latitudeUncertainty);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal positions hash alike.
        int result = super.hashCode();
        result = 37 * result + longitude.hashCode();
        result = 37 * result + latitude.hashCode();
        result = 37 * result + distance.hashCode();
        result = 37 * result + longitudeUncertainty.hashCode();
        result = 37 * result + latitudeUncertainty.hashCode();
        return result;
    }

    /**
     * Longitude, latitude and distance, then system, epoch and origin, separated by commas.
     */
    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append(longitude).append(',');
        buff.append(latitude).append(',');
        buff.append(distance).append(',');
        return appendTo(buff).toString();
    }
}
