/*
 * Checks the observed frequency of the 1420.405751 MHz line from a fixed source, seen from the VLA
 * at +100 km/s at a fixed instant. It compares against the radio formula f(1 - v/c) and the
 * optical f/(1 + v/c) in the topocentric frame. It then checks that switching to the geocentric
 * frame moves the relative velocity by no more than 0.47 km/s. A tracker built without a velocity
 * or convention must report the radio convention.
 */
package edu.lorvero.sss.astronomy;

import static org.junit.Assert.assertEquals;

import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.Longitude;

import java.util.Date;

import org.junit.Test;

/**
 * The observed frequency of a line for a velocity, frame and convention.
 */
public class DopplerTrackerTest {

    /**
     * Speed of light in km/s, so 100 / C_KM_S is the dimensionless v/c for the 100 km/s velocity.
     */
    private static final double C_KM_S = 299792.458;

    @Test
    public void shiftsALineForVelocityFrameAndConvention() throws Exception {
        SimpleSkyPosition c286 = new SimpleSkyPosition();
        c286.setLongitude(Longitude.parse("13:31:08.2881"));
        c286.setLatitude(Latitude.parse("30:30:32.959"));
        Frequency hi = new Frequency("1420.405751", FrequencyUnits.MEGAHERTZ);
        // A fixed instant in milliseconds since the epoch keeps the geocentric correction
        // reproducible.
        Date when = new Date(1262304000000L);

        // Topocentric: the observer's own motion is not added.
        DopplerTracker tracker = new DopplerTracker(EarthPosition.VLA(), c286,
                new LinearVelocity("100.0"), VelocityFrame.TOPOCENTRIC, VelocityConvention.RADIO);
        // Radio convention: 1420.405751 * (1 - 100/299792.458) is about 1419.93195 MHz, checked to
        // 1e-9 MHz.
        assertEquals(1420.405751 * (1 - 100 / C_KM_S), megahertz(tracker
                .calculateShiftedFrequency(hi, when)), 1e-9);

        tracker.setVelocityConvention(VelocityConvention.OPTICAL);
        // Optical convention: 1420.405751 / (1 + 100/299792.458) is about 1419.93211 MHz, about
        // 0.00016 MHz above the radio value and so clearly told apart at this tolerance.
        assertEquals(1420.405751 / (1 + 100 / C_KM_S), megahertz(tracker
                .calculateShiftedFrequency(hi, when)), 1e-9);

        // Geocentric adds the earth's rotation, at most 0.47 km/s.
        tracker.setVelocityFrame(VelocityFrame.GEOCENTRIC);
        double v = tracker.calculateRelativeVelocity(when).getValue().doubleValue();
        assertEquals(100.0, v, 0.47);

        // With no convention given, the specification takes the radio default.
        DopplerSpecification specs = new DopplerTracker(EarthPosition.VLA(), c286).toDopplerSpecs();
        assertEquals(VelocityConvention.RADIO, specs.getVelocityConvention());
    }

    private static double megahertz(Frequency f) {
        return f.toUnits(FrequencyUnits.MEGAHERTZ).doubleValue();
    }
}
