/*
 * Tests that a time interval rejects an end before its start, and that a time-of-day interval may
 * wrap past midnight.
 */
package edu.lorvero.sss.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.lorvero.sss.math.RealInterval;

import java.util.Date;

import org.junit.Test;

public class TimeIntervalTest {

    @Test(expected = IllegalArgumentException.class)
    public void anIntervalMayNotEndBeforeItStarts() {
        new TimeInterval(new Date(2000L), new Date(1000L));
    }

    @Test
    public void timeOfDayIntervalRunsPastMidnight() {
        TimeOfDayInterval night = TimeOfDayInterval.parse("22:00:00-02:00:00", "-");
        // 23:00 falls inside 22:00-02:00 and 03:00 outside, so containment follows the wrap past
        // midnight.
        assertTrue(night.contains(TimeOfDay.parse("23:00")));
        assertFalse(night.contains(TimeOfDay.parse("03:00")));
        // The end is excluded by default, but asking for a closed interval includes it.
        assertFalse(night.contains(night.getEnd()));
        assertTrue(night.contains(night.getEnd(), RealInterval.IntervalType.CLOSED));
        // The middle of 22:00 to 02:00 across midnight is 00:00, the default time of day.
        assertEquals(new TimeOfDay(), night.getCenterTime());
    }
}
