/*
 * Pairs one tipping elevation with its dwell time and makes positions sortable, cloneable and
 * comparable by value. Setters and the constructor never store null, and clone gives the copy its
 * own copies of both fields.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.TimeDuration;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One elevation of a tipping scan and the time spent at it. Neither field is ever null. The
 * natural order is by elevation, lowest first.
 */
@XmlType(propOrder = { "elevation", "timeAtPosition" })
public class TippingPosition implements Cloneable, Comparable<TippingPosition> {

    @XmlElement(required = true)
    private Angle elevation;

    @XmlElement(required = true)
    private TimeDuration timeAtPosition;

    public TippingPosition() {
        elevation = new Angle();
        timeAtPosition = new TimeDuration();
    }

    // A null elevation is replaced by a new Angle rather than stored, so compareTo, equals and
    // hashCode can use the field without null checks.
    public void setElevation(Angle newElevation) {
        elevation = (newElevation == null) ? new Angle() : newElevation;
    }

    /**
     * The live duration, so callers may set it in place.
     */
    public TimeDuration getTimeAtPosition() {
        return timeAtPosition;
    }

    @Override
    public int compareTo(TippingPosition other) {
        // Only the elevation is compared. Two positions at the same elevation but with different
        // times compare as 0 yet are not equal, so a sorted set would keep only one of them.
        return elevation.compareTo(other.elevation);
    }

    @Override
    public TippingPosition clone() {
        try {
            // super.clone copies only the references, so both fields are cloned. Otherwise a
            // change made in place through getTimeAtPosition would show in both objects.
            TippingPosition clone = (TippingPosition) super.clone();
            clone.elevation = elevation.clone();
            clone.timeAtPosition = timeAtPosition.clone();
            return clone;
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // An exact class match is required, so an instance of a subclass is never equal to a
        // TippingPosition.
        if (o == null || !o.getClass().equals(getClass())) {
            return false;
        }
        TippingPosition other = (TippingPosition) o;
        return other.elevation.equals(elevation) && other.timeAtPosition.equals(timeAtPosition);
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + elevation.hashCode();
        result = 37 * result + timeAtPosition.hashCode();
        return result;
    }
}
