package edu.lorvero.sss.model.resource.evla;

import static org.junit.Assert.*;

import edu.lorvero.sss.astronomy.SimpleSkyPosition;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeOfDay;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.project.scan.AntennaWrap;
import edu.lorvero.sss.model.resource.AntennaShadow;
import edu.lorvero.sss.model.resource.TelescopeConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EvlaAntennaArrayTest
{
    private final EvlaAntennaArray array = new EvlaAntennaArray();

    /**
     * Keeps the order of getOccupiedPads, since the tests pick arms by position in the list.
     */
    private List<String> occupied(TelescopeConfiguration cfg) {
        List<String> names = new ArrayList<String>();
        for (EvlaAntennaPad pad : array.getOccupiedPads(cfg)) {
            names.add(pad.getName());
        }
        return names;
    }

    /**
     * Nine pad names, numbered by multiples of step and zero-padded to two digits: pads("N", 8)
     * gives N08, N16, ..., N72.
     */
    private static List<String> pads(String arm, int step) {
        List<String> names = new ArrayList<String>();
        for (int i = 1; i <= 9; i++) {
            names.add(String.format("%s%02d", arm, i * step));
        }
        return names;
    }

    /**
     * Only the declination varies between calls. Right ascension and sidereal time are both
     * 12:00:00, so the hour angle is zero.
     */
    private List<AntennaShadow> shadows(TelescopeConfiguration cfg, String dec) {
        SimpleSkyPosition source = new SimpleSkyPosition();
        source.setLongitude(Longitude.parse("12:00:00"));
        source.setLatitude(Latitude.parse(dec));
        // the source is on the meridian
        return array.getShadowedAntennas(cfg, source, new LocalSiderealTime(100, TimeOfDay.parse("12:00:00")));
    }

    private static double degrees(Angle a) {
        return a.toUnits(ArcUnits.DEGREE).doubleValue();
    }

    private static double seconds(TimeDuration t) {
        return t.toUnits(TimeUnits.SECOND).doubleValue();
    }

    /** The pads of the three arms, and the pads each configuration occupies. */
    @Test
    public void placesConfigurationsOnPads() {
        assertEquals(73, array.getPads().size());
        List<String> d = occupied(TelescopeConfiguration.VLA_D);
        // Entries 0 to 8 hold the north arm, 9 to 17 the east and 18 to 26 the west, nine pads
        // each.
        assertEquals(pads("N", 1), d.subList(0, 9));
        assertEquals(pads("W", 1), d.subList(18, 27));
        // BnA: the north arm as in A, the others as in B
        List<String> bna = occupied(TelescopeConfiguration.VLA_BnA);
        assertEquals(pads("N", 8), bna.subList(0, 9));
        assertEquals(pads("E", 4), bna.subList(9, 18));
    }

    /** At low elevation to the south the inner north pads of D shadow each other; a high source or A configuration has none. */
    @Test
    public void findsShadowedAntennas() {
        List<AntennaShadow> shadows = shadows(TelescopeConfiguration.VLA_D, "-35:00:00");
        assertEquals(4, shadows.size());
        AntennaShadow first = shadows.get(0);
        assertEquals("N02", first.getLookingAntenna());
        assertEquals("N01", first.getShadowingAntenna());
        assertTrue(shadows(TelescopeConfiguration.VLA_D, "34:00:00").isEmpty());
        assertTrue(shadows(TelescopeConfiguration.VLA_A, "-35:00:00").isEmpty());
    }

    /** Slew times from the default position (az 225, el 35): rate-limited moves plus settling. */
    @Test
    public void simulatesSlews() {
        EvlaTelescopeMotionSimulator sim = new EvlaTelescopeMotionSimulator();
        // 90 deg in azimuth: 2.222 s to reach full speed, 89.26 deg at 2/3 deg/s, 7 s settling
        TimeDuration t = sim.moveTo(new Longitude("135"), new Latitude("35"), new Longitude("136"), new Latitude("36"), null, false);
        // 90 - 89.26 = 0.74 deg is covered while reaching full speed. Then 89.26 / (2/3) = 133.89
        // s, and 2.222 + 133.89 + 7 = 143.11 s.
        assertEquals(143.111, seconds(t), 0.001);
        assertTrue(sim.getErrors().isEmpty());
        assertEquals(136.0, degrees(sim.getCurrentAntennaAzimuth()), 0.0);
        // Already at the target, so no move is made and no settling time is added.
        assertEquals(0.0, seconds(sim.moveTo(new Longitude("136"), new Latitude("36"), new Longitude("136"), new Latitude("36"), null, false)), 0.0);

        // too low: raised to the 8 deg limit, on the clockwise wrap
        sim.moveTo(new Longitude("20"), new Latitude("5"), new Longitude("30"), new Latitude("3"), AntennaWrap.CLOCKWISE, false);
        assertEquals(Arrays.asList(EvlaTelescopeMotionSimulator.Error.ELEVATION_OUT_OF_RANGE,
                                   EvlaTelescopeMotionSimulator.Error.SCAN_END_ELEVATION_OUT_OF_RANGE), sim.getErrors());
        // 30 + 360: the clockwise wrap leaves the azimuth past 360 instead of folding it back to
        // 30.
        assertEquals(390.0, degrees(sim.getCurrentAntennaAzimuth()), 0.0);

        // over the top, and a slew cut short by a maximum duration
        sim.moveTo(new Longitude("100"), new Latitude("60"), new Longitude("100"), new Latitude("60"), null, true);
        // Over the top, the elevation is 180 - 60 = 120 instead of 60.
        assertEquals(120.0, degrees(sim.getCurrentAntennaElevation()), 0.0);
        t = sim.moveTo(new Longitude("300"), new Latitude("60"), new Longitude("300"), new Latitude("60"), null, false,
                       new TimeDuration("10", TimeUnits.SECOND));
        // The slew stops at the 10 s limit, with the azimuth left partway to the target.
        assertEquals(10.0, seconds(t), 0.0);
        assertEquals(285.926, degrees(sim.getCurrentAntennaAzimuth()), 0.001);
    }
}
