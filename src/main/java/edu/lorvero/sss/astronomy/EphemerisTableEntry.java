package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.measure.Distance;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.util.DateUtility;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * A single entry of an ephemeris table. Each entry has a timestamp, and fields
 * for longitude, latitude, distance and velocity.
 * </p>
 * <p>
 * The timestamp is set at construction, must not be null, and is not meant to
 * change. The other entry fields have reasonable defaults, but may be
 * modified.
 * </p>
 * <p>
 * This class is fully comparable based on it's settings. It is compared first
 * by time, and then by longitude, latitude, distance and velocity; the first
 * difference decides the result. It is equal to another object if <b>and only
 * if</b> all of it's fields have the same values, with times compared by
 * milliseconds.
 * </p>
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlType(propOrder
         = {"time", "longitude", "latitude", "distance", "velocity"})
public class EphemerisTableEntry implements Cloneable,
        Comparable<EphemerisTableEntry>
{

    // Default instances used until the fields are set
    private Date time = new Date();
    // These defaults let the JAXB no-argument constructor produce a complete entry before its
    // properties are set.
    private Longitude longitude = new Longitude();
    private Latitude latitude = new Latitude();
    private Distance distance = new Distance();
    private LinearVelocity velocity  = new LinearVelocity();

    /**
     * <p>
     * Do nothing default constructor. Default values are used for the entries.
     * This constructor is to support JAXB's re-instantiation of objects during
     * unmarshalling.
     * </p>
     */
    private EphemerisTableEntry()
    {
    }

    /**
     * <p>
     * Constructor for making an ephemeris table entry. The timeStamp must be
     * non-null, even if the longitude, latitude and other parameters are
     * defaulted initially.
     * </p>
     *
     * @param timeStamp
     *            the instant of time associated with this entry. This must be
     *            non-null.
     */
    public EphemerisTableEntry(Date timeStamp)
    {
        this();
        // setTime rejects null, so every entry built through this constructor has a time.
        setTime(timeStamp);
    }

    /**
     * @return the time
     */
    @XmlAttribute(name = "startTime", required = true)
    public Date getTime()
    {
        // A copy is returned because the time is the key of EphemerisTable's map. Changing it in
        // place would leave the entry under a stale key.
        return (Date) this.time.clone();
    }

    /**
     * @return the longitude
     */
    public Longitude getLongitude()
    {
        // Allow side effects.
        return this.longitude;
    }

    /**
     * @return the latitude
     */
    public Latitude getLatitude()
    {
        // Allow side effects.
        return this.latitude;
    }

    /**
     * @return the distance
     */
    public Distance getDistance()
    {
        // Allow side effects.
        return this.distance;
    }

    /**
     * @return the velocity
     */
    public LinearVelocity getVelocity()
    {
        // Allow side effects.
        return this.velocity;
    }

    /**
     * <p>
     * Sets the timeStamp associated with this entry.
     * </p>
     *
     * @param newTimeStamp
     *            must be non-null.
     */
    private void setTime(Date newTimeStamp)
    {
        // The given Date is stored as is, not copied, so the caller still holds a reference to the
        // entry's time.
        if (newTimeStamp == null)
            throw new IllegalArgumentException("May not use a NULL timestamp " +
                    "for new " + EphemerisTableEntry.class.getSimpleName() + ".");

        // No other validation required.
        this.time = newTimeStamp;
    }

    /**
     * @param newLongitude
     *            the new longitude, which must be non-null.
     */
    public void setLongitude(Longitude newLongitude)
    {
        if (newLongitude == null)
            throw new IllegalArgumentException(
                    "newLongitude must be non-null.");
        this.longitude = newLongitude;
    }

    /**
     * @param newLatitude
     *            the new latitude, which must be non-null.
     */
    public void setLatitude(Latitude newLatitude)
    {
        if (newLatitude == null)
            throw new IllegalArgumentException(
                    "newLatitude must be non-null.");
        this.latitude = newLatitude;
    }

    /**
     * @param newDistance
     *            the new distance, which must be non-null.
     */
    public void setDistance(Distance newDistance)
    {
        if (newDistance == null)
            throw new IllegalArgumentException(
                    "newDistance must be non-null.");
        this.distance = newDistance;

    }

    /**
     * @param newVelocity
     *            the new velocity, which must be non-null.
     */
    public void setVelocity(LinearVelocity newVelocity)
    {
        if (newVelocity == null)
            throw new IllegalArgumentException(
                    "newVelocity must be non-null.");
        this.velocity = newVelocity;
    }

    @Override
    public String toString()
    {
        return appendTo(null, new SimpleDateFormat()).toString();
    }

    StringBuilder appendTo(StringBuilder buff, SimpleDateFormat df)
    {
        if (buff == null)
            buff = new StringBuilder();

        // Each of the five fields, the last one included, is followed by this delimiter.
        final char DELIM = ';';

        // This changes the caller's formatter, which EphemerisTable.toString shares across all
        // entries.
        df.applyPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        buff.append(df.format(this.time)).append(DELIM);
        buff.append(getLongitude().toStringHms()).append(DELIM);
        buff.append(getLatitude().toStringDms()).append(DELIM);
        buff.append(getDistance().toString()).append(DELIM);
        buff.append(getVelocity().toString()).append(DELIM);
        return buff;
    }

    // ========================================================================
    // Cloneable
    // ========================================================================

    @Override
    public EphemerisTableEntry clone()
    {
        EphemerisTableEntry clone = null;

        try
        {
            // super.clone shares every field. Each field is then replaced with its own copy so the
            // clone can be changed independently.
            clone = (EphemerisTableEntry) super.clone();
            clone.setTime((Date) getTime().clone());
            clone.setLatitude(getLatitude().clone());
            clone.setLongitude(getLongitude().clone());
            clone.setDistance(getDistance().clone());
            clone.setVelocity(getVelocity().clone());
            return clone;
        } 
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        // compare by the same fields as compareTo
        if (o == this)
            return true;

        if (o == null)
            return false;

        // The class must match exactly, so an instance of a subclass never equals an
        // EphemerisTableEntry.
        if (!o.getClass().equals(this.getClass()))
        {
            System.out.println("Classes not same " + this.getClass() +
                            " other=" + o.getClass());
            return false;
        }
        EphemerisTableEntry other = (EphemerisTableEntry) o;

        /*
         * The time is compared last, and by millis, so that entries whose
         * instants differ only below the millisecond are equal.
         */
        boolean ephEqual = other.longitude.equals(this.longitude) &&
                        other.latitude.equals(this.latitude) &&
                        other.distance.equals(this.distance) &&
                        other.velocity.equals(this.velocity);

        if (ephEqual)
            ephEqual = DateUtility.equalMillis(other.time, this.time);

        return ephEqual;
    }

    @Override
    public int hashCode()
    {
        int result = 17;

        // Date.hashCode depends only on the milliseconds, which keeps hashing consistent with the
        // millisecond time comparison in equals.
        result = 37 * result + this.time.hashCode();
        result = 37 * result + this.longitude.hashCode();
        result = 37 * result + this.latitude.hashCode();
        result = 37 * result + this.distance.hashCode();
        result = 37 * result + this.velocity.hashCode();
        return result;
    }

    // ========================================================================
    // Compare to
    // ========================================================================
    @Override
    public int compareTo(EphemerisTableEntry other)
    {
        // Time decides first, so sorting entries orders them by time, as the table's map does. A
        // null argument throws NullPointerException at the first comparison.
        int answer = 0;

        // returning on the first non-zero insures symmetric operation.
        answer = this.time.compareTo(other.time);

        if (answer != 0)
            return answer;

        answer = this.longitude.compareTo(other.longitude);

        if (answer != 0)
            return answer;

        answer = this.latitude.compareTo(other.latitude);

        if (answer != 0)
            return answer;

        answer = this.distance.compareTo(other.distance);

        if (answer != 0)
            return answer;

        answer = this.velocity.compareTo(other.velocity);

        if (answer != 0)
            return answer;

        return answer;
    }

}
