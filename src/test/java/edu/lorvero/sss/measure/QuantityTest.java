/*
 * Tests parsing, unit conversion, comparison, hashing and formatting of measured quantities:
 * frequency, duration, angle, distance, flux density, data rate, angular and linear velocity and
 * temperature.
 */
package edu.lorvero.sss.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuantityTest {

    @Test
    public void quantitiesParseConvertCompareAndFormat() {
        Frequency f = Frequency.parse("1.4 GHz");
        assertEquals(0, f.compareTo(new Frequency("1400", FrequencyUnits.MEGAHERTZ)));
        // Equal values in different units compare and hash alike, and a value's printed form
        // parses back to an equal value.
        assertEquals(f.hashCode(), new Frequency("1400", FrequencyUnits.MEGAHERTZ).hashCode());
        assertEquals(f, Frequency.parse(f.toString()));
        // A bare number is GHz, and normalizing 0.128 GHz picks MHz for display.
        assertEquals("128.0MHz", new Frequency("0.128").normalize().toString());

        assertEquals(600, TimeDuration.parse("10m").toWholeUnits(TimeUnits.SECOND));
        assertTrue(TimeDuration.parse("99h").compareTo(new TimeDuration("24.0")) > 0);
        // A two-part value reads as minutes and seconds, printed with an hours field added.
        assertEquals("00:45:30.0", TimeDuration.parse("45:30").toString(":", 1, 1));

        Angle vla = Angle.parse("-107d 37' 03.819\"");
        // -(107 + 37/60 + 3.819/3600) = -107.6177275; the sign applies to the whole angle, not
        // just the degrees.
        assertEquals(-107.6177275, vla.toUnits(ArcUnits.DEGREE).doubleValue(), 1e-12);
        assertEquals("-107d 37' 3.819\"", vla.toStringDms(3, 3));

        assertEquals(149597870.7, Distance.parse("1AU").toUnits(DistanceUnits.KILOMETER).doubleValue(), 1e-6);
        assertEquals("5.0mJy", new FluxDensity("0.005").normalize().toString());

        DataRate rate = new DataRate("8", DataRateUnits.GIGABITS_PER_SECOND);
        assertTrue(rate.compareTo(new DataRate("60.0")) > 0);
        assertEquals("3.6GB/h", new DataRate("1.0").convertTo(DataRateUnits.GIGABYTES_PER_HOUR).toString(1, 1));

        // 12 mas/yr is 0.012 arcseconds per year, spread over 365.25 days.
        assertEquals(0.012 / 365.25, AngularVelocity.parse("12mas/yr")
                .toUnits(AngularVelocityUnits.ARC_SECONDS_PER_DAY).doubleValue(), 1e-18);
        assertEquals(0.017, LinearVelocity.parse("17m/s")
                .toUnits(LinearVelocityUnits.KILOMETERS_PER_SECOND).doubleValue(), 0);
        // 10 + 273.15 = 283.15 K, compared exactly.
        assertEquals(283.15, Temperature.parse("10C").toUnits(TemperatureUnits.KELVIN).doubleValue(), 0);
    }
}
