/*
 * Approximates the Sun's right ascension and declination at a given time; a null time means now.
 * The method takes D, the days since J2000.0, and builds mean anomaly g, mean longitude q,
 * ecliptic longitude L and obliquity e in degrees. It converts L and e to radians and projects L
 * onto the equator with ecliptic latitude taken as zero.
 */
package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.JulianDate;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;

import java.math.BigDecimal;
import java.util.Date;

public class SunFinderUsnoApprox
{
    private static final double JULIAN_DATE_TIME_ZERO = 2451545.0;
    private static final double DEG_TO_RAD = ArcUnits.DEGREE.toUnits(ArcUnits.RADIAN).doubleValue();
    
    private static final SunFinderUsnoApprox INST = new SunFinderUsnoApprox();

    public SunFinderUsnoApprox() { }
    
    // --------------------- CODE: ---------------------------
    
    public SkyPosition findPosition()
    { return findPosition(null); }
    
    public SkyPosition findPosition(Date time)
    {
        if (time == null) {
            time = new Date();
        }
        
        double D = (new JulianDate(time).value().doubleValue() - JULIAN_DATE_TIME_ZERO);
        double g = 357.529 + 0.98560028 * D;
        g *= DEG_TO_RAD;
        
        double q = 280.459 + 0.98564736 * D;
        double L = q + 1.915 * Math.sin(g) + 0.02 * Math.sin(2.0 * g);
        double e = 23.439 - 0.00000036 * D;
        
        L *= DEG_TO_RAD;
        e *= DEG_TO_RAD;
        
        double sinL = Math.sin(L);
        double dec = Math.asin(sinL * Math.sin(e));
        // atan2 returns values in (-π, π], so the right ascension can be negative. For L = 270°,
        // sinL = -1 and cosL = 0, which gives ra = -π/2 and dec = -e.
        double ra = Math.atan2(sinL * Math.cos(e), Math.cos(L));
        
        SimpleSkyPosition position = new SimpleSkyPosition();
        position.setLatitude(new Latitude(BigDecimal.valueOf(dec), ArcUnits.RADIAN));
        position.setLongitude(new Longitude(BigDecimal.valueOf(ra), ArcUnits.RADIAN));
        
        return position;
    }
    
    public static SkyPosition find(Date time)
    { return INST.findPosition(time); }
}
