/*
 * Holds one step of a focus scan, a subreflector offset distance and the dwell time there, both
 * bound as required XML elements in the order set by propOrder. The constructor and both setters
 * store a new default object in place of null, so clone, equals and hashCode dereference the
 * fields without checks. clone copies each field separately, giving an independent value.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.measure.Distance;
import edu.lorvero.sss.measure.TimeDuration;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One subreflector offset of a focus scan and the time spent at it. Neither field is ever null.
 */
@XmlType(propOrder = { "offsetLength", "timeAtOffset" })
public class FocusOffset implements Cloneable {

    @XmlElement(required = true)
    private Distance offsetLength;

    @XmlElement(required = true)
    private TimeDuration timeAtOffset;

    public FocusOffset() {
        offsetLength = new Distance();
        timeAtOffset = new TimeDuration();
    }

    public void setOffsetLength(Distance newLength) {
        offsetLength = (newLength == null) ? new Distance() : newLength;
    }

    public void setTimeAtOffset(TimeDuration newTime) {
        timeAtOffset = (newTime == null) ? new TimeDuration() : newTime;
    }

    @Override
    public FocusOffset clone() {
        try {
            FocusOffset clone = (FocusOffset) super.clone();
            // Each measure is cloned so that edits to the copy's distance or time leave the
            // original untouched.
            clone.offsetLength = offsetLength.clone();
            clone.timeAtOffset = timeAtOffset.clone();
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
        if (o == null || !o.getClass().equals(getClass())) {
            return false;
        }
        FocusOffset other = (FocusOffset) o;
        return other.offsetLength.equals(offsetLength) && other.timeAtOffset.equals(timeAtOffset);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal offsets hash alike.
        int result = 17;
        result = 37 * result + offsetLength.hashCode();
        result = 37 * result + timeAtOffset.hashCode();
        return result;
    }
}
