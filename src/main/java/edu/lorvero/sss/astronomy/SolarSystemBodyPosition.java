package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.measure.Distance;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeInterval;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The position of a named solar system body, computed for each time asked: the sun with
 * {@link SunFinderMeeus} and the moon with {@link MoonFinderMeeus}. Positions are equatorial
 * J2000 and valid at all times.
 */
@XmlRootElement
public class SolarSystemBodyPosition extends AbsSkyPos {

    @XmlAttribute(name = "body", required = true)
    private SolarSystemBodyPositionName body;

    /**
     * For JAXB, which sets the body from the XML.
     */
    private SolarSystemBodyPosition() {
        // SUN is only a placeholder until JAXB sets the body from the XML attribute.
        this(SolarSystemBodyPositionName.SUN);
    }

    public SolarSystemBodyPosition(SolarSystemBodyPositionName body) {
        // Both finders give equatorial J2000 coordinates, so the system and epoch are the same for
        // every body.
        super(CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000);
        this.body = body;
    }

    /**
     * @return the body's name, e.g. "Sun".
     */
    public String getBodyName() {
        return body.getName();
    }

    @Override
    public SkyPositionType getType() {
        return SkyPositionType.SOLAR_SYSTEM_BODY;
    }

    @Override
    public boolean isMoving() {
        return true;
    }

    /**
     * A new interval spanning all time.
     */
    @Override
    public TimeInterval getValidTime() {
        // A new interval on each call, so a caller that changes it does not change this position.
        return new TimeInterval();
    }

    /**
     * The body's computed position at the given time; null means now.
     */
    private SkyPosition find(Date time) {
        SkyPosition position;
        // Every body but MOON, SUN included, uses the sun finder. A null body throws
        // NullPointerException here.
        switch (body) {
            case MOON:
                position = MoonFinderMeeus.find(time);
                break;
            default:
                position = SunFinderMeeus.find(time);
                break;
        }
        return position;
    }

    @Override
    public Longitude getLongitude(Date time) {
        // Each getter runs the finder again, so the longitude and latitude are computed
        // separately. With a null time, each call may use a slightly different "now".
        return find(time).getLongitude(time);
    }

    @Override
    public Latitude getLatitude(Date time) {
        return find(time).getLatitude(time);
    }

    /**
     * The moon's distance from the earth's centre; the sun finder gives no distance, so for the
     * sun this is the default of a fixed position.
     */
    @Override
    public Distance getDistance(Date time) {
        return find(time).getDistance(time);
    }

    @Override
    public SolarSystemBodyPosition clonePosition() {
        return (SolarSystemBodyPosition) clone();
    }

    @Override
    public SolarSystemBodyPosition cloneSkyPosition() {
        return (SolarSystemBodyPosition) clone();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!super.equals(o)) {
            return false;
        }
        // The cast relies on super.equals returning false for objects of any other class.
        return ((SolarSystemBodyPosition) o).body.equals(body);
    }

    @Override
    public int hashCode() {
        // Enum hash codes are identity-based, so this value can differ between JVM runs and should
        // not be stored.
        return 37 * super.hashCode() + body.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder(getBodyName()).append(',');
        return appendTo(buff).toString();
    }
}
