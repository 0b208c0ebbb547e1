/*
 * Exercises ephemeris tables read from the JPL and ASE sample texts in the test resources. It
 * checks the first Mars row's time, longitude, distance and velocity, that the ASE reader yields a
 * solar pointing table, and that an XML round trip compares equal and interpolates the same. It
 * also checks spline values between hourly rows, and a longitude path wrapping through 0 degrees
 * that stays continuous after cloning and after switching to linear interpolation. The last two
 * tests expect errors for a time before the table and for text with no rows.
 */
package edu.lorvero.sss.astronomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.lorvero.sss.math.LinearInterpolator;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.DistanceUnits;
import edu.lorvero.sss.measure.Longitude;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Date;

import org.junit.Test;

/**
 * JPL and ASE tables read, interpolated and written as XML and back; and the rules of
 * interpolation and of what a JPL table must hold.
 */
public class EphemerisTableTest {

    /**
     * One hour in milliseconds, the spacing the row times below are built with.
     */
    private static final long HOUR = 3600000L;
    private static final Date MARS_START = new Date(1262304000000L); // 2010-01-01T00:00Z

    /**
     * Loads a sample text from the resources beside this class; an unknown name gives a null
     * stream.
     */
    private static InputStream sample(String name) {
        return EphemerisTableTest.class.getResourceAsStream(name);
    }

    @Test
    public void readsInterpolatesAndRoundTripsTables() throws Exception {
        EphemerisTable mars = EphemerisTable.createFrom(sample("mars-horizons.txt"), "JPL");
        assertEquals(5, mars.size());
        EphemerisTableEntry first = mars.getEntries().get(0);
        assertEquals(MARS_START, first.getTime());
        // The longitude is given in hours, minutes and seconds, so it is scaled by 15 degrees per
        // hour: 15 * (9 + 26/60 + 16.95/3600) = 141.570625 degrees.
        assertEquals(15 * (9 + 26 / 60.0 + 16.95 / 3600),
                first.getLongitude().toUnits(ArcUnits.DEGREE).doubleValue(), 1e-9);
        assertEquals(0.764975130,
                first.getDistance().toUnits(DistanceUnits.ASTRONOMICAL_UNIT).doubleValue(), 1e-12);
        assertEquals(-14.4529337, first.getVelocity().getValue().doubleValue(), 1e-9);

        EphemerisTable sun = EphemerisTableReaderFactory.getSharedInstance()
                .getNewReader("ase").read(sample("sun-horizons.txt"));
        // The ASE reader returns a table that is also a solar pointing position and reports that
        // type.
        assertTrue(sun instanceof SolarPointingPosition);
        assertEquals(SkyPositionType.SOLAR_POINTING, sun.getType());
        assertEquals(4, sun.size());

        EphemerisTable back = EphemerisTable.fromXml(new StringReader(mars.toXml()));
        // The table rebuilt from its own XML must equal the original and give the same latitude
        // between rows.
        assertEquals(mars, back);
        // Start plus 90 minutes (5,400,000 ms), a time between rows, so the comparison checks
        // interpolation and not just stored rows.
        Date halfPastOne = new Date(MARS_START.getTime() + 3 * HOUR / 2);
        assertEquals(mars.getLatitude(halfPastOne), back.getLatitude(halfPastOne));
    }

    @Test
    public void interpolatesBetweenRows() throws Exception {
        EphemerisTable mars = EphemerisTable.createFrom(sample("mars-horizons.txt"), "JPL");
        // The rows change linearly, so the spline gives the midpoint of 01:00 and 02:00.
        Date halfPastOne = new Date(MARS_START.getTime() + 3 * HOUR / 2);
        assertEquals((9 + 26 / 60.0 + 15.15 / 3600) * 15,
                mars.getLongitude(halfPastOne).toUnits(ArcUnits.DEGREE).doubleValue(), 1e-6);
        assertEquals(19 + 9 / 60.0 + 5.4 / 3600,
                mars.getLatitude(halfPastOne).toUnits(ArcUnits.DEGREE).doubleValue(), 1e-6);
        assertEquals(0.764453535,
                mars.getDistance(halfPastOne).toUnits(DistanceUnits.ASTRONOMICAL_UNIT)
                        .doubleValue(), 1e-8);
        // Start plus four hours is the time of the last of five hourly rows, so a table counts as
        // valid up to and including its final row.
        assertTrue(mars.isValidFor(new Date(MARS_START.getTime() + 4 * HOUR)));
    }

    @Test
    public void keepsAPathAcrossZeroContinuousAfterCloneAndInterpolatorChange() throws Exception {
        EphemerisTable table = new EphemerisTable();
        // Longitudes rise 0.5 degrees per hour but wrap from 359.5 to 0.0; read naively that step
        // would be a jump of -359.5.
        double[] lons = { 359.0, 359.5, 0.0, 0.5, 1.0 };
        for (int i = 0; i < lons.length; i++) {
            EphemerisTableEntry entry =
                    new EphemerisTableEntry(new Date(MARS_START.getTime() + i * HOUR));
            entry.setLongitude(new Longitude(String.valueOf(lons[i])));
            table.add(entry);
        }
        Date between = new Date(MARS_START.getTime() + 3 * HOUR / 2);
        // At start plus 1.5 hours, between 359.5 and 0.0, 359.75 is the midpoint only if 0.0 is
        // treated as 360; averaging the raw values would give 179.75.
        assertEquals(359.75, degrees(table.getLongitude(between)), 1e-6);
        // Cloning must leave the original's result unchanged and give the copy the same unwrapped
        // value.
        EphemerisTable copy = table.cloneSkyPosition();
        assertEquals(359.75, degrees(table.getLongitude(between)), 1e-6);
        assertEquals(359.75, degrees(copy.getLongitude(between)), 1e-6);
        // Swapping in a linear interpolator must keep the unwrapping, so the result stays 359.75
        // rather than 179.75.
        table.setInterpolatorClass(LinearInterpolator.class);
        assertEquals(359.75, degrees(table.getLongitude(between)), 1e-6);
    }

    private static double degrees(Longitude lon) {
        return lon.toUnits(ArcUnits.DEGREE).doubleValue();
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesATimeOutsideTheTable() throws Exception {
        EphemerisTable mars = EphemerisTable.createFrom(sample("mars-horizons.txt"), "JPL");
        // One hour before the first row lies outside the table, which must throw instead of
        // extrapolating.
        mars.getLongitude(new Date(MARS_START.getTime() - HOUR));
    }

    @Test(expected = IOException.class)
    public void refusesTextWithoutEphemerisRows() throws Exception {
        // Text with no ephemeris rows must fail with an IOException rather than produce an empty
        // table.
        EphemerisTable.createFrom(new ByteArrayInputStream("No ephemeris.\n".getBytes()), "JPL");
    }
}
