package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeOfDay;
import edu.lorvero.sss.util.ObjectUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * How long a scan lasts or when it stops: a ScanTimeType together with its one value, a duration
 * for the duration types, a UT date for the UT points in time and an LST time of day for the LST
 * points in time. The value fields that do not belong to the current type are null.
 */
@XmlType(propOrder = { "storedDuration", "storedTime", "storedLst" })
public class ScanTimeSpecification implements Cloneable {

    /** Form of the UT points in time, read and written in UTC. */
    private static final String UT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    // Only the value field that matches this type is non-null. Each set method assigns its own
    // field and nulls the other two.
    @XmlAttribute(required = true)
    private ScanTimeType timeType;

    private TimeDuration duration;
    private Date time;
    private TimeOfDay lst;

    /**
     * The default type, ON_SOURCE_SIDEREAL, with a zero duration.
     */
    public ScanTimeSpecification() {
        reset();
    }

    public final void reset() {
        timeType = ScanTimeType.getDefault();
        // The default type is a duration, so a zero duration keeps that rule from the start.
        duration = new TimeDuration();
        time = null;
        lst = null;
    }

    public ScanTimeType getTimeType() {
        return timeType;
    }

    /**
     * @throws IllegalArgumentException if the type is not a duration; a null duration becomes zero.
     */
    public void set(ScanTimeType type, TimeDuration newDuration) {
        // A null type is rejected here, before any of its methods is called.
        if (type == null || !type.isDuration()) {
            throw new IllegalArgumentException("Time type '" + type + "' is not a duration.");
        }
        timeType = type;
        // A null duration becomes zero, so a duration type never has a null duration.
        duration = (newDuration == null) ? new TimeDuration() : newDuration;
        time = null;
        lst = null;
    }

    /**
     * @throws IllegalArgumentException if the type is not an LST point in time.
     */
    public void set(ScanTimeType type, TimeOfDay newLst) {
        if (type == null || !type.isPointInTime() || !type.isSiderealTime()) {
            throw new IllegalArgumentException("Time type '" + type + "' is not an LST time.");
        }
        if (newLst == null) {
            throw new IllegalArgumentException("An LST time may not be null.");
        }
        timeType = type;
        lst = newLst;
        duration = null;
        time = null;
    }

    /**
     * @throws IllegalArgumentException if the type is not a UT point in time.
     */
    public void set(ScanTimeType type, Date newTime) {
        if (type == null || !type.isPointInTime() || !type.isUniversalTime()) {
            throw new IllegalArgumentException("Time type '" + type + "' is not a UT time.");
        }
        if (newTime == null) {
            throw new IllegalArgumentException("A UT time may not be null.");
        }
        timeType = type;
        time = newTime;
        duration = null;
        lst = null;
    }

    /**
     * Reads the text the way getTimeText writes it for the type: a duration such as "00:05:00" or
     * "5m", a time of day such as "13:05:30" or a UTC date and time such as "2024-06-01 13:05:30".
     *
     * @throws IllegalArgumentException if the text cannot be read for the type.
     */
    public void set(ScanTimeType type, String text) {
        // Null is rejected up front, so the parse calls below never see a null argument.
        if (type == null || text == null) {
            throw new IllegalArgumentException("Cannot set time type '" + type + "' from text '" + text + "'.");
        }
        if (type.isDuration()) {
            TimeDuration d;
            try {
                // Any runtime failure from the parse is rethrown as IllegalArgumentException, with
                // the original as its cause.
                d = TimeDuration.parse(text);
            } catch (RuntimeException ex) {
                throw new IllegalArgumentException("Could not read '" + text + "' as a duration.", ex);
            }
            set(type, d);
        } else if (type.isSiderealTime()) {
            set(type, TimeOfDay.parse(text));
        } else {
            // A type that is neither a duration nor sidereal is read as UT. The Date overload
            // still rejects a type that is not a UT point in time.
            try {
                set(type, makeUtFormat().parse(text.trim()));
            } catch (ParseException ex) {
                throw new IllegalArgumentException("Could not read '" + text + "' as a UT date and time of form " +
                                                   UT_FORMAT + ".", ex);
            }
        }
    }

    /**
     * The value as text for the current type, in the form set(ScanTimeType, String) reads.
     */
    public String getTimeText() {
        String text;
        if (timeType.isDuration()) {
            text = duration.toString(":", 0, 3);
        } else if (timeType.isSiderealTime()) {
            text = lst.toString();
        } else {
            // Relies on time being set whenever the type is a UT point in time.
            text = makeUtFormat().format(time);
        }
        return text;
    }

    private static SimpleDateFormat makeUtFormat() {
        // A new format is made on each call, because SimpleDateFormat is not safe to share between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat(UT_FORMAT);
        // UTC makes the text the same whatever the host's time zone is.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
        // the next year.
        format.setLenient(false);
        return format;
    }

    /**
     * @return the duration, or null if the type is a point in time
     */
    public TimeDuration getDuration() {
        return duration;
    }

    /**
     * @return the UT time, or null if the type is not a UT point in time
     */
    public Date getTime() {
        return time;
    }

    /**
     * @return the LST time of day, or null if the type is not an LST point in time
     */
    public TimeOfDay getLst() {
        return lst;
    }

    public boolean isLengthOfTime() {
        return timeType.isDuration();
    }

    public boolean isTotalDuration() {
        return timeType.isTotalDuration();
    }

    public boolean isStopTime() {
        return timeType.isStopTime();
    }

    public boolean isSiderealTime() {
        return timeType.isSiderealTime();
    }

    public boolean isUniversalTime() {
        return timeType.isUniversalTime();
    }

    @Override
    public ScanTimeSpecification clone() {
        try {
            ScanTimeSpecification clone = (ScanTimeSpecification) super.clone();
            // Copies each value, so changing the clone's duration, date or LST leaves this object
            // unchanged.
            clone.duration = (duration == null) ? null : duration.clone();
            clone.time = (time == null) ? null : (Date) time.clone();
            clone.lst = (lst == null) ? null : lst.clone();
            return clone;
        } catch (CloneNotSupportedException ex) {
            // Cannot happen, because this class implements Cloneable.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The classes must match exactly, so a subclass instance never equals a plain
        // ScanTimeSpecification.
        if (o == null || !o.getClass().equals(getClass())) {
            return false;
        }
        ScanTimeSpecification other = (ScanTimeSpecification) o;
        return other.timeType.equals(timeType) &&
               ObjectUtility.objectsAreEqual(other.duration, duration) &&
               ObjectUtility.objectsAreEqual(other.time, time) &&
               ObjectUtility.objectsAreEqual(other.lst, lst);
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + timeType.hashCode();
        result = 37 * result + ObjectUtility.hashCode(duration);
        result = 37 * result + ObjectUtility.hashCode(time);
        result = 37 * result + ObjectUtility.hashCode(lst);
        return result;
    }

    /**
     * JAXB writes whichever value the type has through these private pairs. Reading a point in
     * time drops the zero duration the constructor set.
     */
    @XmlElement(name = "duration")
    private TimeDuration getStoredDuration() {
        return duration;
    }

    private void setStoredDuration(TimeDuration newDuration) {
        duration = newDuration;
    }

    @XmlElement(name = "time")
    private Date getStoredTime() {
        return time;
    }

    private void setStoredTime(Date newTime) {
        time = newTime;
        duration = null;
    }

    @XmlElement(name = "lst")
    private TimeOfDay getStoredLst() {
        return lst;
    }

    private void setStoredLst(TimeOfDay newLst) {
        lst = newLst;
        duration = null;
    }
}
