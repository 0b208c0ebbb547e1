package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.math.CubicSpline;
import edu.lorvero.sss.math.Interpolator;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Distance;
import edu.lorvero.sss.measure.DistanceUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.util.DateUtility;
import edu.lorvero.sss.util.JaxbUtility;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.util.StringUtil;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.awt.geom.Point2D;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

/**
 * <p>
 * EphemerisTable is a concrete type of SkyPosition that represents a table of
 * positions associated with date and time. A table entry is represented by the
 * EphemerisTableEntry class, while the EphemerisTable itself act as a container
 * for these entries.
 * </p>
 *
 * <p>
 * The EphemerisTable also provides a simple mechanism for interpolating values
 * between entries.
 * </p>
 *
 * <p>
 * An "empty" table may be constructed using the default constructor, and then
 * filled from input files with the addFrom methods. Additionally, the static
 * EphemerisTable.createFrom methods may be used as a convenience to combine
 * object creation and population from an input file into a single method call.
 * </p>
 *
 * <p>
 * In turn, the EphemerisTable is capable of serializing it's contents as an XML
 * document. The class is also capable of de-serializing itself from an XMl
 * input file.
 * </p>
 *
 * <p>
 * For a list of readers that EphemerisTable can use in its creation, See the
 * EphemerisTableReaderFactory class.
 * </p>
 *
 * @see EphemerisTableEntry
 * @see EphemerisTableReaderFactory
 */
@XmlRootElement
public class EphemerisTable extends AbsSkyPos implements XmlSerializable
{

    /*
     * These are the units in which all entries are stored in the
     * interpolators, so values need not be re-interpreted as arbitrary units
     * each time they are used.
     */
    protected static final ArcUnits          INTERP_ARC_UNITS   = ArcUnits.ARC_SECOND;
    /**
     * A full circle in these units is 1,296,000 arc seconds, the amount by which
     * rationalizeLongitudeInterpolator shifts longitudes.
     */
    protected static final DistanceUnits     INTERP_DIST_UNITS  = DistanceUnits.KILOMETER;
    protected static final LinearVelocityUnits INTERP_VELOC_UNITS = LinearVelocityUnits.KILOMETERS_PER_SECOND;

    // The actual entry data is stored in the following Map.
    SortedMap<Date, EphemerisTableEntry> entries = new TreeMap<Date, EphemerisTableEntry>();

    /*
     * The interpolators are stored internally, and updated whenever an entry is
     * added. This done to insure all interpolators have the same data, and to
     * avoid having to send in an array of entries to an interpolate method.
     */
    protected Interpolator   interpLat;
    protected Interpolator   interpLon;
    protected Interpolator   interpDist;
    protected Interpolator   interpVel;

    // Set when the longitude interpolator still has to be adjusted for
    // full-circle crossings.
    protected boolean        needToAdjustLongitudeInterpolator;

    // public constructors
    public EphemerisTable()
    {
        super();
        // The interpolators must exist before any entry is added, because add() feeds every entry
        // straight into them.
        createInterpolators();
        // Also set whenever a point is added to the interpolators. rationalizeLongitudeInterpolator
        // clears it, so the longitude shift runs again only after new points arrive.
        needToAdjustLongitudeInterpolator = true;
    }

    // ==========================================================================
    // Internal methods used by constructors, reset, etc.
    // ========================================================================

    /**
     * <p>
     * Allocates new Interpolator objects for each interpolated parameter, i.e.
     * latitude, longitude etc.
     * </p>
     * <p>
     * Does not clear out the internal entries map, nor does it repopulate the
     * interpolators.
     * </p>
     */
    protected void createInterpolators()
    {
        // CubicSpline is the default. setInterpolatorClass can replace all four with another
        // Interpolator type.
        interpLat = new CubicSpline();
        interpLon = new CubicSpline();
        interpDist = new CubicSpline();
        interpVel = new CubicSpline();
    }

    @Override
    public void reset()
    {
        super.reset();
        // The superclass state is reset first. The interpolators are then replaced with new
        // instances rather than cleared.
        resetEntries();
    }

    /**
     * <p>
     * Clears out all entries and re-instantiates the interpolators.
     * </p>
     */
    protected void resetEntries()
    {
        entries.clear();
        createInterpolators();
        // New interpolators hold no shifted longitudes, so the full-circle adjustment has to run
        // again.
        needToAdjustLongitudeInterpolator = true;
    }

    @Override
    public TimeInterval getValidTime()
    {
        TimeInterval result = new TimeInterval();

        if (entries.size() > 0)
        {
            // Need to account for the end of the TimeInterval being
            // exclusive versus inclusive.
            result.set(entries.firstKey(), new Date(
                    1 + entries.lastKey().getTime()));
        }
        else
        {
            // With no entries the interval has zero length, with its end equal to its start.
            result.set(result.getStart(), result.getStart());
        }
        return result;
    }

    protected void assertValidTime(Date time)
    {
        // Every interpolated getter calls this first, so a time outside the table throws
        // IllegalArgumentException instead of extrapolating.
        if (!isValidFor(time))
            throw new IllegalArgumentException("The requested time of " + time +
                            " is not in the valid range, " +
                            getValidTime() + ", for this table.");
    }

    /**
     * <p>
     * Ephemeris tables inherently are about a source that changes position.
     * Ephemeris tables with a single entry are a degenerate case and are
     * reported as being static or not moving.
     * <p>
     *
     * @return true when the ephemeris table has more than one entry.
     */
    @Override
    public boolean isMoving()
    {
        // A single-entry table counts as static, which also keeps isValidFor from widening
        // validity to that one instant.
        return this.entries.size() > 1;
    }

    @Override
    public SkyPositionType getType()
    {
        return SkyPositionType.EPHEMERIS_TABLE;
    }

    // --------------------------------------------------------------------------
    // Implementation of the interpolated abstract AbsSkyPos methods.
    // --------------------------------------------------------------------------

    @Override
    public Longitude getLongitude(Date time)
    {
        assertValidTime(time);

        /*
         * The interpolators are populated when entries are added. If they do
         * not match, then something changed them outside of add(), so this
         * insures the interpolators match.
         */
        if (this.size() != interpLon.size())
            repopulateInterpolators();

        // This runs after any repopulation above, so the shift is applied to the current points.
        // rationalizeLongitudeInterpolator reads points.get(0), so the interpolator must hold at
        // least one point.
        if (needToAdjustLongitudeInterpolator)
            rationalizeLongitudeInterpolator();

        // X is the time in epoch milliseconds as a double, matching the X stored by
        // addToInterpolators.
        double value = interpLon.getValueFor(time.getTime());

        /*
         * Note for arc units, there is a constructor taking value and units for
         * storage; no need to actually convert to get Longitude properly
         * calculated.
         */
        return new Longitude(Double.toString(value), INTERP_ARC_UNITS);
    }

    /**
     * <p>
     * Note there is no rationalizing interpolator for this, as Latitudes go
     * from -90 to 90 pole to pole, but do not wrap like longitude does
     * </p>
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public Latitude getLatitude(Date time)
    {
        // Latitude is read straight from the interpolator, with no full-circle handling.
        assertValidTime(time);

        if (this.size() != interpLat.size())
            repopulateInterpolators();

        double value = interpLat.getValueFor(time.getTime());
        return new Latitude(Double.toString(value), INTERP_ARC_UNITS);
    }

    @Override
    public Distance getDistance(Date time)
    {
        assertValidTime(time);

        if (this.size() != interpDist.size())
            repopulateInterpolators();

        // The interpolated value is in kilometers, the unit every distance was converted to when
        // it was added.
        BigDecimal value = BigDecimal.valueOf(interpDist.getValueFor(time.getTime()));
        return new Distance(value, INTERP_DIST_UNITS);
    }

    public LinearVelocity getVelocity(Date time)
    {
    
        assertValidTime(time);

        if (this.size() != interpVel.size())
            repopulateInterpolators();

        // The value is in kilometers per second, as stored by addToInterpolators.
        BigDecimal value = BigDecimal.valueOf(interpVel.getValueFor(time.getTime()));
        return new LinearVelocity(value, INTERP_VELOC_UNITS);
    }
    
    /**
     * <p>
     * When the superclass does not consider the time valid and the table holds
     * more than one entry, the time is valid if it lies within the table's
     * time span.
     * </p>
     *
     * @see edu.lorvero.sss.astronomy.AbsSkyPos#isValidFor(java.util.Date)
     */
    @Override
    public boolean isValidFor(Date time)
    {
        // The superclass decides first. The table's span can only widen the answer, never narrow
        // it.
        boolean valid = super.isValidFor(time);
        
        // The exception is only when the table is really moving, i.e.
        // has more than one entry.
        if (!valid && isMoving())
        {
            TimeInterval validTime = getValidTime();
            // This uses the span from getValidTime, so the last entry's exact time is included.
            valid = validTime.contains(time);
        }
        return valid;
    }

    // ------------------------------------------------------------------------
    // EphemerisTable specific public methods
    // ------------------------------------------------------------------------
    /**
     * <p>
     * Returns a new list holding the entries contained in this object.
     * </p>
     *
     * @return a possibly empty List containing the table's entries, ordered by
     *         time.
     */
    public List<EphemerisTableEntry> getEntries()
    {
        // The list is new, but its elements are the table's own entry objects. Changing an entry
        // through them does not update the interpolators.
        return new ArrayList<EphemerisTableEntry>(entries.values());
    }

    /**
     * <p>
     * Adds the non-null entry to the table, keyed by its time, and adds its
     * values to the interpolators. Does nothing if the input is null.
     * </p>
     *
     * @param entry
     *            the element to add to this table. May be null, in which
     *            case it is ignored.
     */
    void add(EphemerisTableEntry entry)
    {
        if (entry != null)
        {
            // Keys are the entries' times, so an entry with the same time as an existing key
            // replaces it in the map. If the interpolators then hold a different number of points
            // than size(), the getters repopulate them before use.
            entries.put(entry.getTime(), entry);
            addToInterpolators(entry);
        }
    }

    /**
     * <p>
     * Adds the entries contained within the given file into this table. If the
     * file does not exist an IOException is thrown.
     * </p>
     *
     * @param fileName
     *            the name of a file containing ephemeris table.
     * @throws IOException
     *             if the fileName matches a directory, or cannot be opened or
     *             read from.
     * @throws FileNotFoundException
     */
    public void addFrom(String fileName, String tableType)
            throws FileNotFoundException, IOException
    {
        // The stream is opened here. FileNotFoundException is thrown when the file cannot be
        // opened.
        addFrom(new FileInputStream(fileName), tableType);
    }

    /**
     * <p>
     * Adds the entries contained from the input stream to this table, using a
     * reader for the given table type.
     * </p>
     *
     * @param in
     *            the stream containing an ephemeris table.
     * @throws IOException
     * @throws IllegalArgumentException
     *             if the tableType's value is unrecognized.
     */
    public void addFrom(InputStream in, String tableType) throws IOException,
            IllegalArgumentException
    {
        // A new reader is obtained for each call. An unrecognized tableType throws
        // IllegalArgumentException.
        EphemerisTableReader reader = EphemerisTableReaderFactory
                .getSharedInstance().getNewReader(tableType);

        // Nothing is cleared first, so the stream's entries are added to those already in the
        // table.
        reader.read(in, this);
    }

    /**
     * <p>
     * Creates a new EphemerisTable object and populates with the entries within
     * the given file.
     * </p>
     *
     * @param fileName
     *            the name of the file contain ephemeris table entries.
     * @throws IOException
     *             if the fileName matches a directory, or cannot be opened or
     *             read from.
     * @throws FileNotFoundException
     *
     * @return a new EphemerisTable created from the given file.
     */
    public static EphemerisTable createFrom(String fileName, String tableType)
            throws FileNotFoundException, IOException
    {
        EphemerisTable newTable = new EphemerisTable();

        newTable.addFrom(fileName, tableType);
        return newTable;
    }

    /**
     * <p>
     * Creates a new EphemerisTable object and populates with the entries read
     * from the given stream.
     * </p>
     *
     * @param in
     *            an InputStream to read from.
     * @throws IOException
     *             if reading the InputStream fails.
     *
     * @return a new EphemerisTable created from the given stream.
     */
    public static EphemerisTable createFrom(InputStream in, String tableType)
            throws IOException
    {
        EphemerisTable newTable = new EphemerisTable();

        newTable.addFrom(in, tableType);
        return newTable;
    }

    /**
     * <p>
     * Returns the current number of entries in this table.
     * </p>
     *
     * @return the current number of entries, which is equal to the size of list
     *         returned by getEntries().
     */
    public int size()
    {
        return entries.size();
    }

    /**
     * <p>
     * Returns true when this ephemeris table does not contain any entries.
     * </p>
     *
     * @return true when this table does not contain any entries.
     */
    public boolean isEmpty()
    {
        return entries.isEmpty();
    }
    
    /**
     * <p>
     * Sets the Interpolator subclass to use for all of the interpolated methods.
     * Note this will cause all interpolator objects to be discarded and
     * replaced by new objects of the desired type. Then the new interpolators
     * will be loaded with all the entries within this table.
     * </p>
     *
     * @param interpClass must be a non-null subclass of Interpolator.
     *
     * @throws IllegalAccessException when instantiation is not permitted by the Java Run-time,
     * @throws InstantiationException when instantiation fails for some reason.
     */
    public void setInterpolatorClass(Class<? extends Interpolator> interpClass)
        throws IllegalAccessException, InstantiationException
    {
        // newInstance needs an accessible no-argument constructor. If a later call throws, the
        // fields already assigned keep their new, empty instances. A getter's size check will
        // refill them when the table is not empty.
        interpLat = interpClass.newInstance();
        interpLon = interpClass.newInstance();
        interpDist = interpClass.newInstance();
        interpVel = interpClass.newInstance();
        // All four are refilled from the entries, so switching the type loses no data.
        repopulateInterpolators();
    }
    
    /**
     * <p>
     * Clears the existing values in the interpolators, and then fills them all
     * with new values from the current set of entries.
     * </p>
     */
    protected void repopulateInterpolators()
    {
        // Clearing first keeps each entry from being added twice.
        interpLat.clear();
        interpLon.clear();
        interpDist.clear();
        interpVel.clear();

        // The map iterates in ascending time, so points are added in time order.
        for (EphemerisTableEntry entry : entries.values())
            addToInterpolators(entry);
    }

    protected void addToInterpolators(EphemerisTableEntry entry)
    {
        Point2D xy = new Point2D.Double();

        // X is the entry time in epoch milliseconds. Y is converted to the fixed interpolation
        // units; for example, a latitude of 45 degrees is stored as 162000 arc seconds.
        double x = entry.getTime().getTime();
        double y = entry.getLatitude().toUnits(INTERP_ARC_UNITS).doubleValue();
        xy.setLocation(x, (y));
        interpLat.addPoint(xy);

        y = entry.getLongitude().toUnits(INTERP_ARC_UNITS).doubleValue();
        xy.setLocation(x, y);
        interpLon.addPoint(xy);
        needToAdjustLongitudeInterpolator = true;

        // Distance is stored in kilometers and velocity in kilometers per second, the units the
        // getters use to rebuild the values.
        y = entry.getDistance().toUnits(INTERP_DIST_UNITS).doubleValue();
        xy.setLocation(x, y);
        interpDist.addPoint(xy);

        y = entry.getVelocity().toUnits(INTERP_VELOC_UNITS).doubleValue();
        xy.setLocation(x, y);
        interpVel.addPoint(xy);
    }

    /**
     * <p>
     * Adjusts the points of the longitude interpolator for full circle
     * crossings, so that the interpolated values are as continuous as
     * possible.
     * </p>
     * <p>
     * A crossing is detected when two consecutive longitudes differ by more
     * than 80 percent of a full circle. Every following point is then shifted
     * by a full circle per net crossing, upward when the longitude dropped and
     * downward when it rose.
     * </p>
     */
    protected void rationalizeLongitudeInterpolator()
    {
        // Crossings are counted across the whole table. Each point after a crossing carries the
        // net shift of all crossings before it.
        int positiveCrossings = 0;
        int negativeCrossings = 0;

        // In arc seconds a full circle is 1,296,000, so BIG_JUMP is 1,036,800 arc seconds, or 288
        // degrees.
        double FULL_CIRCLE = INTERP_ARC_UNITS.toFullCircle().doubleValue();

        double BIG_JUMP = 0.80 * FULL_CIRCLE;
        double adjustment = 0;

        List<Point2D> points = interpLon.getPoints();
        // Starting from the first point means that point is compared with itself and can never
        // count as a crossing. An empty point list throws IndexOutOfBoundsException here.
        double previousLongitude = points.get(0).getY();

        for (Point2D point : points)
        {
            double longitude = point.getY();

            // For example, 359 degrees followed by 1 degree is a drop of 358 degrees, more than
            // 288. It counts as a positive crossing, and the 1 degree point becomes 361 degrees.
            // The reverse step, 1 then 359, is a negative crossing, and 359 becomes -1.
            if (Math.abs(longitude - previousLongitude) > BIG_JUMP)
            {
                if (previousLongitude > longitude)
                    positiveCrossings++;
                else
                    negativeCrossings++;

                adjustment = FULL_CIRCLE * (positiveCrossings - negativeCrossings);
            }

            // Points before the first crossing, and points after crossings that cancel each other
            // out, keep their values.
            if (adjustment != 0)
            {
                point.setLocation(point.getX(), longitude + adjustment);
                interpLon.addPoint(point);
            }

            // The raw, unshifted value is kept, so each step is judged on the stored longitudes
            // rather than on already shifted ones.
            previousLongitude = longitude;
        }
        needToAdjustLongitudeInterpolator = false;
    }

    @Override
    public String toString()
    {
        StringBuilder buff = new StringBuilder();
        // One formatter is shared by all entries. appendTo sets its pattern on every call.
        SimpleDateFormat dateFormatter = new SimpleDateFormat();

        for (EphemerisTableEntry entry : entries.values())
            buff = entry.appendTo(buff, dateFormatter).append(StringUtil.EOL);

        return buff.toString();
    }

    // ========================================================================
    // XmlSerializable's
    // ========================================================================

    @Override
    public String toXml() throws XmlSerializationException
    {
        try
        {
            return JaxbUtility.getSharedInstance().objectToXmlString(this);
        }
        catch (JAXBException ex)
        {
            // JAXB failures are rethrown as the XmlSerializationException that toXml declares.
            throw new XmlSerializationException(ex);
        }
    }

    /**
     * <p>
     * Converts this object into a XML document, and then writes that document
     * to the given writer.
     * </p>
     *
     * @param writer a non-null Writer to which this object is serialized as an XML document.
     * @throws JAXBException 
     */
    public void writeAsXmlTo(Writer writer) throws JAXBException
    {
        JaxbUtility.getSharedInstance().writeObjectAsXmlTo(writer, this, null);
    }

    /**
     * <p>
     * Creates an EphemerisTable from the given XML document.
     * </p>
     *
     * @param xmlFile
     *            a non-null String with either a filename that references an
     *            XML document, or an XML document.
     * @return an EpeherisTable created from the given xmlFile.
     * @throws JAXBException
     * @throws XMLStreamException
     * @throws FileNotFoundException
     *             if the xmlFile is assumed to be the name of a file to load,
     *             and it fails to do so for some reason.
     */
    public static EphemerisTable fromXml(String xmlFile) throws JAXBException,
            XMLStreamException, FileNotFoundException
    {
        return JaxbUtility.getSharedInstance().xmlFileToObject(xmlFile,
                EphemerisTable.class);
    }

    /**
     * <p>
     * Creates an EphemerisTable from the given Reader.
     * </p>
     *
     * @param reader a non-null Reader from which to read an XML document.
     * @throws JAXBException
     * @throws XMLStreamException
     *
     * @return an EphemerisTable created from the contents of the given xml document.
     */
    public static EphemerisTable fromXml(Reader reader) throws JAXBException,
        XMLStreamException
    {
        return JaxbUtility.getSharedInstance().readObjectAsXmlFrom(reader, EphemerisTable.class, null);
    }

    // ==========================================================================
    // JAXB XML Serialization support
    // ==========================================================================

    /**
     * <p>
     * Returns an array containing the entries which describe this
     * EphemerisTable. The array's size is equivalent to {@link #size()}, and its
     * contents ordered from earliest to latest in time.
     * </p>
     * <p>
     * This method is for internal use only. It exists to avoid having to deal
     * with adapters, when each entry itself it already containable in an XML
     * document.
     * </p>
     *
     * @return the entries, as an array, which describe this EphemerisTable.
     */
    @XmlElement(name = "entry")
    protected EphemerisTableEntry[] getEntriesArray()
    {
        // The array length equals size(), and the array is filled in ascending time order from the
        // sorted keys.
        EphemerisTableEntry[] result = new EphemerisTableEntry[size()];
        int e = 0;

        for (Date key : entries.keySet())
            result[e++] = entries.get(key);

        return result;
    }

    /**
     * <p>
     * Called by the XML unmarshaller to set all the entries at once.
     * </p>
     * <p>
     * This method resets existing state before adding the new entries.
     * </p>
     *
     * @param replacements
     *            a non-null array containing entries set on this object.
     *            Upon returning, the interpolators have values whose X values
     *            are the time converted to milliseconds, and Y with respect to
     *            the entry's latitude, longitude, distance and velocity.
     */
    protected void setEntriesArray(EphemerisTableEntry[] replacements)
    {
        // Unmarshalling replaces any existing entries rather than appending to them. Null elements
        // are skipped by add, but a null array throws NullPointerException in the loop.
        resetEntries();

        for (EphemerisTableEntry e : replacements)
            add(e);
    }

    // ========================================================================
    // Clone-ability
    // ========================================================================

    /***
     * {@inheritDoc}
     */
    @Override
    public EphemerisTable clonePosition()
    {
        return (EphemerisTable) this.clone();
    }

    @Override
    public EphemerisTable cloneSkyPosition()
    {
        return (EphemerisTable) this.clone();
    }

    /**
     * <p>
     * Up-casts the result of {@code super.clone()} and then reconstructs the
     * table entries.
     * </p>
     *
     * @return a clone of this ephemeris table, but with cloned entries.
     */
    @Override
    public Object clone()
    {
        EphemerisTable clone = null;

        try
        {
            // super.clone copies field references, so until they are replaced below, the clone
            // shares this table's entries map and interpolators.
            clone = (EphemerisTable) super.clone();
            // A new map, so entries added to the clone go into its own map.
            clone.entries = new TreeMap<Date, EphemerisTableEntry>();

            // This gives the clone its own interpolators, of the same class as interpLon, before
            // the cloned entries are added to them.
            clone.setInterpolatorClass(this.interpLon.getClass());

            for (Date key : entries.keySet())
                clone.add(entries.get(key).clone());
            return clone;
        } 
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    // ========================================================================
    // Equality and hashing
    // ========================================================================

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
            return true;

        // Tests for equality on the super classes
        if (!super.equals(o))
            return false;

        EphemerisTable other = (EphemerisTable) o;

        // Equal sizes, plus a match for every key of this table, mean the two key sets correspond
        // one to one.
        if (other.entries.size() != entries.size())
            return false;

        /*
         * Keys are matched by their milliseconds, as the entries themselves
         * compare times by milliseconds.
         */
        boolean foundKey = false;
        boolean equalEntries = true;
        EphemerisTableEntry thisEntry;
        EphemerisTableEntry otherEntry;

        for (Date key : entries.keySet())
        {
            foundKey = false;

            for (Date otherKey : other.entries.keySet())
            {
                // Each key of this table is searched for among all keys of the other, so this
                // comparison takes time proportional to the square of the size.
                if (DateUtility.equalMillis(key, otherKey))
                {
                    foundKey = true;
                    thisEntry = entries.get(key);
                    otherEntry = other.entries.get(otherKey);

                    equalEntries = ObjectUtility.objectsAreEqual(thisEntry,
                            otherEntry);

                    if (!equalEntries)
                        break;
                }
            }

            // A key with no millisecond match in the other table makes the tables unequal.
            if (!foundKey)
                equalEntries = false;

            if (!equalEntries)
                break;
        }
        return equalEntries;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();

        // Map.hashCode sums the hashes of its key and entry pairs, so this depends only on the
        // superclass state and the entries.
        result = 37 * result + entries.hashCode();

        // The interpolators do not need to be tested for hashing purposes
        return result;
    }

}
