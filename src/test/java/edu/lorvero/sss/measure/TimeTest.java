/*
 * Tests conversions between Julian dates, dates and sidereal time, wrap-around when adding to a
 * time of day, and a one-day time interval.
 */
package edu.lorvero.sss.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

public class TimeTest {

    @Test
    public void julianDatesSiderealDaysTimesOfDayAndIntervals() {
        JulianDate jd = new JulianDate(new BigDecimal("2451545.0"));
        Date noon = jd.toDate();
        // Modified Julian day is JD - 2400000.5: 2451545.0 - 2400000.5 = 51544.5, whose whole day
        // is 51544.
        assertEquals(51544, new JulianDate(noon).modifiedDayNumber());

        LocalSiderealTime lst = new LocalSiderealTime(noon);
        LocalSiderealTime same = new LocalSiderealTime(lst.getDayNumber(), lst.toTimeOfDay());
        // Rebuilding a sidereal time from its day number and time of day must give back the same
        // instant.
        assertEquals(noon, same.toDate());

        // 23:30 plus one hour wraps past midnight to 00:30.
        TimeOfDay tod = TimeOfDay.parse("23:30:00").add(BigDecimal.ONE, TimeUnits.HOUR);
        assertEquals("00:30:00", tod.toString(0, 0));

        TimeInterval day = new TimeInterval(noon, jd.add(BigDecimal.ONE).toDate());
        assertTrue(day.contains(noon));
        // The interval is half-open: it holds its start but not its end.
        assertFalse(day.contains(day.getEnd()));
        // A Julian date plus one day ends exactly 24 hours after it starts.
        assertEquals(0, day.getDuration().compareTo(new TimeDuration("24.0")));
    }
}
