package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Distance;
import edu.lorvero.sss.measure.DistanceUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.Longitude;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * <p>
 * EphemerisTableBuilder is a utility for creating EphemerisTable objects whose
 * entries span given ranges. For example, the builder does the following:
 * </p>
 * <ul>
 * <li>uses the first and last values of each range as the values of the first and last entries, and linearly increments the values between.
 * <li>sets the declinations, right ascensions, velocities and distances to increment linearly between their range ends.
 * <li>creates the times to span the first date as the first entry, and the last date as the last, while incrementing the dates between.
 * </ul>
 * <p>
 * Ranges that are not set are filled with pseudo-random values; an unset table size picks a random size between 10 and 19 entries.
 * </p>
 * <p>
 * <b>This class is not thread-safe</b>.
 * </p>
 * 
 * @see EphemerisTable
 */
public class EphemerisTableBuilder
{

    /**
     * <p>
     * The declination of the first entry.
     * </p>
     */
    private Latitude            decStart;

    /**
     * <p>
     * The declination of the last entry.
     * </p>
     */
    private Latitude            decEnd;

    /**
     * <p>
     * The RA of the first entry.
     * </p>
     */
    private Longitude           raStart;

    /**
     * <p>
     * The RA of the last entry.
     * </p>
     */
    private Longitude           raEnd;

    /**
     * <p>
     * The distance of the first entry.
     * </p>
     */
    private Distance            distStart;

    /**
     * <p>
     * The distance of the last entry.
     * </p>
     */
    private Distance            distEnd;

    /**
     * <p>
     * The velocity to make the first entry's velocity.
     * </p>
     */
    private LinearVelocity      velocityStart;

    /**
     * <p>
     * The velocity to make the last entry's velocity.
     * </p>
     */
    private LinearVelocity      velocityEnd;

    /**
     * <p>
     * The start of the time range over which the entries are made.
     * </p>
     */
    private Date                dateStart;

    /**
     * <p>
     * The end of the time range over which the entries are made.
     * </p>
     */
    private Date                dateEnd;

    /**
     * <p>
     * A number source to pseudo-randomly generate values for ranges that are not set.
     * </p>
     */
    private Random              random;

    /**
     * <p>
     * The number of entries, including the first and last, to place in the table.
     * </p>
     */
    private int                 tableSize;

    /**
     * <p>
     * Constructor which allows the user to provide the seed for randomly generating values.
     * </p>
     * 
     * @param randomSeed
     *            the seed for the random values used for ranges that are not set.
     */
    public EphemerisTableBuilder(long randomSeed)
    {
        // A fixed seed reproduces the same values for unset ranges and an unset size. Unset dates
        // still come from the current time.
        this.random = new Random(randomSeed);
    }

    /**
     * <p>
     * Default constructor which gets the pseudorandom-number-generator seed from System.currentTimeMillis()
     * </p>
     * 
     * @see EphemerisTableBuilder#EphemerisTableBuilder(long)
     */
    public EphemerisTableBuilder()
    {
        this(System.currentTimeMillis());
    }

    public void setDeclinationRange(Latitude first, Latitude last)
    {
        // Nothing is validated here. A null end is replaced by a random value only when makeTable
        // runs, and each end is drawn independently.
        this.decStart = first;
        this.decEnd = last;
    }

    public void setRightAscensionRange(Longitude first, Longitude last)
    {
        this.raStart = first;
        this.raEnd = last;
    }

    public void setDistanceRange(Distance first, Distance last)
    {
        this.distStart = first;
        this.distEnd = last;
    }

    public void setVelocityRange(LinearVelocity first, LinearVelocity last)
    {
        this.velocityStart = first;
        this.velocityEnd = last;
    }

    /**
     * <p>
     * Sets the dates that define the range over which the entries are to span. If only one of the dates is null, it is taken
     * as three months from the other one; if both are null, the range runs from now to three months later.
     * </p>
     * 
     * @param first
     *            null or the oldest date to place in the ephemeris table.
     * @param last
     *            null or the newest date to place in the ephemeris table.
     */
    public void setDateRange(Date first, Date last)
    {
        // The dates are not ordered or checked. A last date before the first gives a negative time
        // step.
        this.dateStart = first;
        this.dateEnd = last;
    }

    public void setTableSize(int numberOfEntries)
    {
        // Zero or a negative count leaves the size to be drawn at random, from 10 to 19 entries.
        this.tableSize = numberOfEntries;
    }

    /**
     * <p>
     * Creates an EphemerisTable with the specified (or randomly generated if necessary) ranges and table size.
     * </p>
     * 
     * @return a non-null object containing the entries according to the ranges and table size
     */
    public EphemerisTable makeTable()
    {
        EphemerisTable table = new EphemerisTable();
        table.setOriginOfInformation(EphemerisTableBuilder.class.getSimpleName() + ".java");

        // Count is tablesize, unless tablesize is not set.
        int count = (tableSize > 0) ? tableSize
                        : 10 + random.nextInt(10);
                
        // A single entry table still needs a non-zero divisor.
        BigDecimal divisor = new BigDecimal(count - ((count > 1) ? 1 : 0));

        // Random draws happen in a fixed order: size, declinations, right ascensions, distances,
        // velocities. Reordering these calls changes the values a given seed produces.
        Calendar cal = Calendar.getInstance();
        
        // dates 0 and 1 => earliest and latest
        Date[] dates = getDates();
        long date = dates[0].getTime();
        // The span is split into count - 1 steps so the last entry lands at the end date. Integer
        // division truncates: a 1000 ms span over 4 entries gives a 333 ms step and a last entry
        // at 999 ms.
        long dateIncr = (dates[1].getTime() - date) / divisor.longValue();
        
        // decs 0 and 1 => first and last
        Latitude[] decs = getDeclinations();
        BigDecimal decDegrees = decs[0].toUnits(ArcUnits.DEGREE);
        // divide rounds the step to 34 significant digits, and the last entry takes the end values
        // exactly.
        BigDecimal decIncr = decs[1].toUnits(ArcUnits.DEGREE).subtract(decDegrees).divide(divisor, MathContext.DECIMAL128);
        
        // ras 0 and 1 => first and last
        Longitude[] ras = getRightAscensions();
        BigDecimal raDegrees = ras[0].toUnits(ArcUnits.DEGREE);
        // Right ascension is stepped linearly with no wrap. An end below the start makes the
        // values decrease.
        BigDecimal raIncr = ras[1].toUnits(ArcUnits.DEGREE).subtract(raDegrees).divide(divisor, MathContext.DECIMAL128);
        
        // 0th is the first entry's distance
        Distance[] dists = getDistances();
        BigDecimal au = dists[0].toUnits(DistanceUnits.ASTRONOMICAL_UNIT);
        BigDecimal auIncr = dists[1].toUnits(DistanceUnits.ASTRONOMICAL_UNIT).subtract(au).divide(divisor, MathContext.DECIMAL128);
        
        // 0th is the first entry's velocity
        LinearVelocity[] speeds = getVelocities();
        BigDecimal kms = speeds[0].toUnits(LinearVelocityUnits.KILOMETERS_PER_SECOND);
        BigDecimal kmsIncr = speeds[1].toUnits(LinearVelocityUnits.KILOMETERS_PER_SECOND).subtract(kms).divide(divisor, MathContext.DECIMAL128);
        
        // With count 1 the divisor is 1, so only the first values are used.
        for (int e = 0;e < count; e++)
        {
            if (count > 1 && e == count - 1)
            {
                decDegrees = decs[1].toUnits(ArcUnits.DEGREE);
                raDegrees = ras[1].toUnits(ArcUnits.DEGREE);
                au = dists[1].toUnits(DistanceUnits.ASTRONOMICAL_UNIT);
                kms = speeds[1].toUnits(LinearVelocityUnits.KILOMETERS_PER_SECOND);
            }
            cal.setTimeInMillis(date);
            EphemerisTableEntry entry = new EphemerisTableEntry(cal.getTime());
            entry.setLatitude(new Latitude(decDegrees));
            decDegrees = decDegrees.add(decIncr);
            
            entry.setLongitude(new Longitude(raDegrees));
            raDegrees = raDegrees.add(raIncr);
            
            entry.setDistance(new Distance(au, DistanceUnits.ASTRONOMICAL_UNIT));
            au = au.add(auIncr);
            
            
            entry.setVelocity(new LinearVelocity(kms));
            kms = kms.add(kmsIncr);
            // The table is keyed by time. A span shorter than count - 1 ms gives a zero step, and
            // each later entry then replaces the earlier one.
            table.add(entry);
            
            date += dateIncr;
        }

        return table;
    }

    /**
     * <p>
     * Returns the given or randomly chosen declinations of the first and last entries.
     * </p>
     * 
     * @return a two-element array: [0] first, [1] last.
     */
    private Latitude[] getDeclinations()
    {
        Latitude[] decs = new Latitude[2];
        // nextFloat returns a value in [0, 1), so a drawn declination lies in [-90, 90).
        decs[0] = (decStart == null) ? new Latitude(Double.toString(-90.0 + 180.0 * random.nextFloat()))
                        : decStart;
        decs[1] = (decEnd == null) ? new Latitude(Double.toString(-90.0 + 180.0 * random.nextFloat()))
                        : decEnd;
        return decs;
    }

    /**
     * <p>
     * Returns the given or randomly chosen right ascensions of the first and last entries.
     * </p>
     * 
     * @return a two-element array: [0] first, [1] last.
     */
    private Longitude[] getRightAscensions()
    {
        Longitude[] ras = new Longitude[2];
        // A drawn right ascension lies in [0, 360).
        ras[0] = (raStart == null) ? new Longitude(Double.toString(360.0 * random.nextFloat()))
                        : raStart;
        ras[1] = (raEnd == null) ? new Longitude(Double.toString(360.0 * random.nextFloat()))
                        : raEnd;
        return ras;
    }

    /**
     * <p>
     * Returns an array with two elements: element 0 is the earliest date to use for entries, and element 1 the latest.
     * </p>
     * 
     * @return a two-element Date array.
     */
    private Date[] getDates()
    {
        Date[] dates = new Date[2];
        
        Calendar cal = Calendar.getInstance();
        
        if (dateStart != null && dateEnd != null)
        {
            dates[0] = dateStart;
            dates[1] = dateEnd;
        }
        else if (dateStart != null && dateEnd == null)
        {
            cal.setTime(dateStart);
            // Calendar month arithmetic clamps the day of the month to the length of the target
            // month.
            cal.add(Calendar.MONTH, 3);

            dates[0] = dateStart;
            dates[1] = cal.getTime();
        }
        else if (dateStart == null && dateEnd != null)
        {
            cal.setTime(dateEnd);
            cal.add(Calendar.MONTH, -3);

            dates[0] = cal.getTime();
            dates[1] = dateEnd;
        }
        else
        {
            // With both ends unset, the range starts when makeTable runs, so the dates differ
            // between runs even with a fixed seed.
            dates[0] = cal.getTime();
            cal.add(Calendar.MONTH, 3);
            dates[1] = cal.getTime();
        }
        return dates;
    }

    /**
     * <p>
     * Returns the given or randomly chosen velocities of the first and last entries.
     * </p>
     * 
     * @return a two-element array: [0] first, [1] last.
     */
    private LinearVelocity[] getVelocities()
    {
        LinearVelocity[] speeds = new LinearVelocity[2];
        // A drawn velocity lies in [-100, 100).
        speeds[0] = (velocityStart == null) ? new LinearVelocity(Double.toString(-100.0 + 200.0 * random.nextFloat()))
                        : velocityStart;
        speeds[1] = (velocityEnd == null) ? new LinearVelocity(Double.toString(-100.0 + 200.0 * random.nextFloat()))
                        : velocityEnd;
        return speeds;
    }

    /**
     * <p>
     * Returns the given or randomly chosen distances of the first and last entries.
     * </p>
     * 
     * @return a two-element array: [0] first, [1] last.
     */
    private Distance[] getDistances()
    {
        Distance[] dists = new Distance[2];
        // A drawn distance lies in [3, 50) astronomical units.
        dists[0] = (distStart == null) ? new Distance(Double.toString(3.0 + 47.0 * random.nextFloat()), DistanceUnits.ASTRONOMICAL_UNIT)
                        : distStart;
        dists[1] = (distEnd == null) ? new Distance(Double.toString(3.0 + 47.0 * random.nextFloat()), DistanceUnits.ASTRONOMICAL_UNIT)
                        : distEnd;
        return dists;
                        
    }
}
