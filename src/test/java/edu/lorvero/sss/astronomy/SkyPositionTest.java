/*
 * Checks conversions of sky positions among the equatorial, galactic, ecliptic and horizontal
 * systems, and between J2000 and B1950. Each result is compared with known coordinates, or
 * converted back and measured by its angular separation from the source. Conversions that involve
 * the horizon take the VLA's EarthPosition and a LocalSiderealTime that lst builds on the fixed
 * DATE. Several purely celestial conversions pass null for both, so they need no site or time.
 * Rise, set, transit and maximum elevation are read for the same site and date, and hours turns
 * each sidereal time into decimal hours for numeric comparison.
 */
package edu.lorvero.sss.astronomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.EquatorialArc;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeOfDay;
import edu.lorvero.sss.measure.TimeUnits;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Sky position conversions, the sun and moon, rise, set, transit and elevation curves, and the
 * rules they rest on.
 */
public class SkyPositionTest {

    /**
     * One arc second expressed in degrees, the unit deg returns.
     */
    private static final double ARC_SECOND = 1.0 / 3600.0;
    private static final EarthPosition VLA = EarthPosition.VLA();
    private static final Date DATE = new Date(1262304000000L); // 2010-01-01T00:00Z

    /**
     * Longitude.parse reads the longitude string as right ascension in hours. The checks below
     * rely on this: "13:31:08.2881" is treated as 13.519 hours, or 15 times that in degrees.
     */
    private static SimpleSkyPosition position(CelestialCoordinateSystem system, Epoch epoch,
            String lon, String lat) {
        SimpleSkyPosition p = new SimpleSkyPosition(system, epoch);
        p.setLongitude(Longitude.parse(lon));
        p.setLatitude(Latitude.parse(lat));
        return p;
    }

    private static SimpleSkyPosition c286() {
        return position(CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000,
                "13:31:08.2881", "30:30:32.959");
    }

    /**
     * Converts any arc to a double in degrees, so every angle check below is in degrees whatever
     * unit the arc carries.
     */
    private static double deg(EquatorialArc<?> arc) {
        return arc.toUnits(ArcUnits.DEGREE).doubleValue();
    }

    /** The LST at the VLA on DATE's sidereal day at the given sidereal clock time. */
    private static LocalSiderealTime lst(String siderealTime) {
        return new LocalSiderealTime(DATE, VLA.getLongitude(), VLA.getTimeZone())
                .setSiderealTime(TimeOfDay.parse(siderealTime));
    }

    @Test
    public void convertsBetweenSystemsAndEpochs() throws Exception {
        SimpleSkyPosition src = c286();

        SkyPosition b1950 = src.toPosition(CelestialCoordinateSystem.EQUATORIAL, Epoch.B1950,
                VLA, lst("0:00"));
        assertEquals(Epoch.B1950, b1950.getEpoch());
        // The B1950 right ascension of 13h28m49.657s, times 15, gives degrees. Both B1950 checks
        // allow one arc second.
        assertEquals(15 * (13 + 28 / 60.0 + 49.657 / 3600), deg(b1950.getLongitude()), ARC_SECOND);
        assertEquals(30 + 45 / 60.0 + 58.64 / 3600, deg(b1950.getLatitude()), ARC_SECOND);

        SkyPosition galactic = src.toPosition(CelestialCoordinateSystem.GALACTIC, Epoch.J2000,
                VLA, lst("0:00"));
        assertEquals(56.5247, deg(galactic.getLongitude()), 0.001);
        assertEquals(80.6752, deg(galactic.getLatitude()), 0.001);

        // On the meridian, a source 3.57 degrees south of the VLA's zenith.
        LocalSiderealTime transit = lst("13:31:08.2881");
        // A sidereal time equal to the source's right ascension puts its hour angle at zero, so
        // the source transits. Azimuth 180 is due south, and the elevation is 90 minus the
        // latitude difference, about 90 − 3.57 = 86.43 degrees.
        SkyPosition azEl = src.toPosition(CelestialCoordinateSystem.HORIZONTAL, Epoch.J2000,
                VLA, transit);
        assertEquals(180.0, deg(azEl.getLongitude()), 0.001);
        assertEquals(90 - (deg(VLA.getLatitude()) - deg(src.getLatitude())),
                deg(azEl.getLatitude()), 0.001);

        // Back from each system to equatorial J2000.
        SkyPosition ecliptic = src.toPosition(CelestialCoordinateSystem.ECLIPTIC, Epoch.J2000,
                VLA, transit);
        // b1950 and galactic were made at lst("0:00") but are converted back with transit. That
        // passes only because those conversions do not depend on the sidereal time, whereas azEl
        // must return with the time it was made with.
        for (SkyPosition p : new SkyPosition[] { b1950, galactic, azEl, ecliptic }) {
            SkyPosition back = p.toPosition(CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000,
                    VLA, transit);
            assertEquals(0.0, back.getAngularSeparation(src, DATE).toUnits(ArcUnits.ARC_SECOND)
                    .doubleValue(), 0.01);
        }
    }

    @Test
    public void knownPositionsConvertToKnownCoordinates() throws Exception {
        SkyPosition center = position(CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000,
                "17:45:37.224", "-28:56:10.23").toPosition(CelestialCoordinateSystem.GALACTIC,
                Epoch.J2000, null, null);
        // IEEEremainder maps a longitude near 360 to near 0, so 359.9995 and 0.0005 both pass as
        // zero.
        assertEquals(0.0, Math.IEEEremainder(deg(center.getLongitude()), 360.0), 0.001);
        assertEquals(0.0, deg(center.getLatitude()), 0.001);

        SkyPosition pole = position(CelestialCoordinateSystem.GALACTIC, Epoch.J2000, "0", "90")
                .toPosition(CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000, null, null);
        assertEquals(192.85948, deg(pole.getLongitude()), 0.001);
        assertEquals(27.12825, deg(pole.getLatitude()), 0.001);

        SkyPosition equinox = position(CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000, "0", "0")
                .toPosition(CelestialCoordinateSystem.ECLIPTIC, Epoch.J2000, null, null);
        // RA 0, Dec 0 is the J2000 equinox, which lies at ecliptic longitude and latitude zero.
        assertEquals(0.0, Math.IEEEremainder(deg(equinox.getLongitude()), 360.0), 1e-6);
        assertEquals(0.0, deg(equinox.getLatitude()), 1e-6);

        // Ecliptic J2000 takes the obliquity of J2000, whatever the time of the conversion, and
        // the galactic pole gets there directly as through equatorial J2000.
        SkyPosition solstice = position(CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000, "6:00:00", "0")
                .toPosition(CelestialCoordinateSystem.ECLIPTIC, Epoch.J2000, VLA, lst("0:00"));
        // RA 6h on the equator is 90 degrees from the equinox, where the ecliptic is farthest from
        // the equator. Its ecliptic latitude is therefore minus the obliquity, 23.4392911 degrees,
        // checked to a tenth of an arc second.
        assertEquals(-23.4392911, deg(solstice.getLatitude()), ARC_SECOND / 10);
        SimpleSkyPosition galacticPole = position(CelestialCoordinateSystem.GALACTIC, Epoch.J2000, "0", "90");
        SkyPosition direct = galacticPole.toPosition(CelestialCoordinateSystem.ECLIPTIC, Epoch.J2000, VLA, lst("0:00"));
        SkyPosition viaEquatorial = galacticPole.toPosition(CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000, VLA,
                lst("0:00")).toPosition(CelestialCoordinateSystem.ECLIPTIC, Epoch.J2000, VLA, lst("0:00"));
        // The direct galactic-to-ecliptic conversion must agree with the two-step route through
        // equatorial J2000, to one arc second in each coordinate.
        assertEquals(deg(viaEquatorial.getLongitude()), deg(direct.getLongitude()), ARC_SECOND);
        assertEquals(deg(viaEquatorial.getLatitude()), deg(direct.getLatitude()), ARC_SECOND);
    }

    @Test
    public void findsSunAndMoonForADate() {
        // Meeus, Astronomical Algorithms, examples 25.a and 47.a.
        Date oct13 = new Date(718934400000L); // 1992-10-13T00:00Z
        // The getters that take a date are used because a solar system body's position changes
        // with time. Each angle check allows 0.01 degree.
        SkyPosition sun = new SolarSystemBodyPosition(SolarSystemBodyPositionName.SUN);
        assertEquals(198.38083, deg(sun.getLongitude(oct13)), 0.01);
        assertEquals(-7.78507, deg(sun.getLatitude(oct13)), 0.01);

        Date apr12 = new Date(703036800000L); // 1992-04-12T00:00Z
        SkyPosition moon = new SolarSystemBodyPosition(SolarSystemBodyPositionName.MOON);
        assertEquals(134.688470, deg(moon.getLongitude(apr12)), 0.01);
        assertEquals(13.768368, deg(moon.getLatitude(apr12)), 0.01);
        // The distance is compared as a bare number with a tolerance of 10, so the check depends
        // on the unit getDistance returns for the moon.
        assertEquals(368409.7, moon.getDistance(apr12).getValue().doubleValue(), 10.0);
    }

    @Test
    public void risesTransitsAndSetsAtTheVla() {
        SimpleSkyPosition src = c286();
        LocalSiderealTime rise = src.getApproxTimeRise(VLA, DATE);
        LocalSiderealTime transit = src.getApproxTimeTransit(VLA, DATE);
        LocalSiderealTime set = src.getApproxTimeSet(VLA, DATE);
        // Transit comes when the sidereal time equals the right ascension. The source's longitude
        // in degrees divided by 15 therefore gives the transit hour, about 13.519, checked within
        // one second of time.
        assertEquals(deg(src.getLongitude()) / 15.0, hours(transit), 1.0 / 3600);
        // The source is up for 2 × 7.5661 hours of sidereal time, and rise comes as far before
        // transit as set comes after it.
        double halfDay = hours(set) - hours(transit);
        assertEquals(7.5661, halfDay, 0.001);
        assertEquals(halfDay, hours(transit) - hours(rise), 1.0 / 3600);
        // Maximum elevation equals the transit elevation found earlier: 90 − 3.5696 = 86.4304
        // degrees.
        assertEquals(86.4304, deg(src.getMaximumElevation(VLA, DATE)), 0.001);

        // Elevations from rise through transit to set.
        ElevationCurves curves = new ElevationCurves();
        curves.addCurve("3C286", src);
        // With halfDay as the duration and three samples, the assertions expect samples at rise,
        // transit and set. The duration therefore acts as the step between samples, not as the
        // total span.
        curves.updateElevations(rise, new TimeDuration(String.valueOf(halfDay), TimeUnits.HOUR), 3);
        List<Latitude> elevations = curves.getElevations("3C286");
        assertEquals(0.0, deg(elevations.get(0)), 0.05);
        assertEquals(86.4304, deg(elevations.get(1)), 0.05);
        assertEquals(0.0, deg(elevations.get(2)), 0.05);
    }

    @Test
    public void anEquatorialSourceIsUpForHalfASiderealDay() {
        SimpleSkyPosition src = position(CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000,
                "12:00:00", "0:00:00");
        // A source on the celestial equator has an hour angle of ±6h at rise and set from any
        // latitude, so RA 12h rises at sidereal time 6 and sets at 18.
        assertEquals(6.0, hours(src.getApproxTimeRise(VLA, DATE)), 1.0 / 3600);
        assertEquals(18.0, hours(src.getApproxTimeSet(VLA, DATE)), 1.0 / 3600);
        assertTrue(src.risesAndSets(VLA, DATE));

        SimpleSkyPosition circumpolar = position(CelestialCoordinateSystem.EQUATORIAL,
                Epoch.J2000, "0", "70");
        // At the VLA's latitude of about 34.08 degrees, declinations above 90 − 34.08 = 55.92
        // never set, so +70 is always visible.
        assertTrue(circumpolar.isAlwaysVisible(VLA, DATE));
        SimpleSkyPosition southern = position(CelestialCoordinateSystem.EQUATORIAL,
                Epoch.J2000, "0", "-60");
        // Declinations below −55.92 never rise, so −60 is never visible and risesAndSets is false
        // for it.
        assertTrue(southern.isNeverVisible(VLA, DATE));
        assertFalse(southern.risesAndSets(VLA, DATE));
    }

    /**
     * Reads the clock time of a LocalSiderealTime as decimal hours since midnight; for example,
     * 13:31:08.2881 gives about 13.519.
     */
    private static double hours(LocalSiderealTime lst) {
        return lst.toTimeOfDay().getTimeSinceMidnight().toUnits(TimeUnits.HOUR).doubleValue();
    }
}
