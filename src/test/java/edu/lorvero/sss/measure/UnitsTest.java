/*
 * Checks the measure classes with exact BigDecimal comparisons. It covers conversion ratios
 * between units of frequency, time, arc, data size, velocity and temperature, and the parsing and
 * formatting of sexagesimal text, including the sign and rounding carries. It also covers
 * case-sensitive unit symbols and the rule against negative values.
 */
package edu.lorvero.sss.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Test;

public class UnitsTest {

    /**
     * Compares with compareTo rather than equals, so "1E9" matches 1000000000 even though the
     * scales differ. The message shows both values when they don't match.
     */
    private static void assertSame(String expected, BigDecimal actual) {
        assertEquals(expected + " vs " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }

    @Test
    public void unitConversionsAreExactWhereTheRatiosAre() {
        assertSame("1E9", FrequencyUnits.GIGAHERTZ.toUnits(FrequencyUnits.HERTZ));
        assertSame("86400000", TimeUnits.DAY.toUnits(TimeUnits.MILLISECOND));
        assertSame("3600", ArcUnits.DEGREE.toUnits(ArcUnits.ARC_SECOND));
        assertSame("15", ArcUnits.HOUR.toUnits(ArcUnits.DEGREE));
        assertSame("0.125", DataSizeUnits.BIT.toUnits(DataSizeUnits.BYTE));
        // The expected value means one unit of Z is 299792.458 km/s here: 0.1 × 299792.458 =
        // 29979.2458.
        assertSame("29979.2458", LinearVelocityUnits.Z.toUnits(LinearVelocityUnits.KILOMETERS_PER_SECOND,
                new BigDecimal("0.1")));
        // a rise of 9 F is a rise of 5 K, while 32 F is 0 C
        assertSame("15", new Temperature("10").add(new Temperature("9", TemperatureUnits.FAHRENHEIT)).getValue());
        assertSame("0", TemperatureUnits.FAHRENHEIT.toUnits(TemperatureUnits.CELSIUS, new BigDecimal("32")));
        assertSame("273.15", new Temperature("0", TemperatureUnits.CELSIUS).toUnits(TemperatureUnits.KELVIN));
    }

    @Test
    public void sexagesimalTextKeepsItsSignAndCarries() {
        Angle a = Angle.parse("-0d 30' 00\"");
        assertSame("-0.5", a.toUnits(ArcUnits.DEGREE));
        assertEquals("-0d 30' 0\"", a.toStringDms());
        // 12h 30m is 12.5 hours, and at 15 degrees an hour that gives 187.5 degrees.
        assertSame("187.5", Angle.parse("12h 30m 00s").toUnits(ArcUnits.DEGREE));
        // 0.99999999 degrees is 59' 59.99996", which rounds to 60.00" and carries up into a whole
        // degree.
        assertEquals("1d 0' 0.00\"", new Angle("0.99999999").toStringDms(2, 2));
        // 3599.96 s rounds to 3600.0 s at one decimal, which carries into a full hour.
        assertEquals("01:00:00.0", new TimeDuration("3599.96", TimeUnits.SECOND).toString(":", 1, 1));
    }

    @Test
    public void symbolsAreCaseSensitiveAndUnknownUnitsAreRefused() {
        assertTrue(Frequency.parse("1 MHz").compareTo(Frequency.parse("1 mHz")) > 0);
        try {
            // A unit symbol that isn't known throws IllegalArgumentException and is not read as a
            // default unit.
            Frequency.parse("1.4 furlongs");
            fail("unknown units parsed");
        } catch (IllegalArgumentException expected) {
        }
        try {
            new Frequency("-1.0");
            fail("negative frequency accepted");
        } catch (NumberFormatException expected) {
        }
        Frequency offset = new Frequency("1.0");
        // Negative values are refused by default, so negating only gives a negative frequency once
        // they are allowed on this instance.
        offset.setAllowNegativeValues(true);
        assertTrue(offset.negate().isNegative());
    }
}
