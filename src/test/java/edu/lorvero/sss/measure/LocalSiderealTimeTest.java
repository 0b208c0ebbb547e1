/*
 * Tests sidereal time at the J2000 epoch: the Greenwich mean sidereal time there, an hour angle
 * derived from it, and the day number and clock one sidereal day later.
 */
package edu.lorvero.sss.measure;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class LocalSiderealTimeTest {

    private static final Date J2000 = new JulianDate("2451545.0").toDate();

    @Test
    public void greenwichSiderealTimeAtJ2000() {
        // A zero longitude in UTC makes the local sidereal time the Greenwich value.
        LocalSiderealTime gmst = new LocalSiderealTime(J2000, new Longitude(), TimeZone.getTimeZone("UTC"));
        assertEquals("18:41:50.548", gmst.toTimeOfDay().toString(0, 3));
    }

    @Test
    public void hourAngleIsSiderealTimeLessRightAscension() {
        LocalSiderealTime gmst = new LocalSiderealTime(J2000, new Longitude(), TimeZone.getTimeZone("UTC"));
        // 18:41:50.548 minus 20:00:00 is negative, so it wraps by 24 hours to 22:41:50.548.
        assertEquals("22:41:50.548", gmst.getHourAngle(Longitude.parse("20:00:00")).toString(":", 0, 3));
    }

    @Test
    public void aSiderealDayLaterTheClockShowsTheSameTimeOnTheNextDay() {
        LocalSiderealTime lst = new LocalSiderealTime(J2000);
        // Adding is done on a clone so the first time stays available for comparison.
        LocalSiderealTime later = lst.clone().addSidereal(new TimeDuration("24.0"));
        assertEquals(lst.getDayNumber() + 1, later.getDayNumber());
        assertEquals(lst.toTimeOfDay().toString(0, 3), later.toTimeOfDay().toString(0, 3));
        // One sidereal day is 86164091 ms of ordinary time, about 3 min 56 s shorter than 24
        // hours.
        assertEquals(86164091, later.toDate().getTime() - lst.toDate().getTime());
    }
}
