package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.math.MathUtil;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.JulianDate;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;

import java.math.BigDecimal;
import java.util.Date;

public class SunFinderMeeus
{
    private static final BigDecimal JULIAN_DAY_TIME_ZERO   = new BigDecimal("2451545.0");
    private static final BigDecimal JULIAN_CENTURY_IN_DAYS = new BigDecimal("36525.0");
    
    /**
     * Shared instance behind the static find method; it holds no state.
     */
    private static final SunFinderMeeus INST = new SunFinderMeeus();
    
    public SunFinderMeeus() { }
    
    // ------------------ formulaic constants ------------------
    
    // used for finding the geometric mean longitude of the sun
    private static final BigDecimal L0 = new BigDecimal("280.46645");    // the value of L at T = 0
    private static final BigDecimal L1 = new BigDecimal("36000.76983");  // the motion of L per Julian century
    /**
     * L2, M2 and M3 are the higher-power coefficients. The polynomials below use nested form, for
     * example L = (L2 T + L1) T + L0.
     */
    private static final BigDecimal L2 = new BigDecimal("0.0003032");
    
    // used for finding the sun anomaly
    private static final BigDecimal M0 = new BigDecimal("357.52910");    // the value of M at T = 0
    private static final BigDecimal M1 = new BigDecimal("35999.05030");  // the motion of M per Julian century
    private static final BigDecimal M2 = new BigDecimal("-0.00001559");
    private static final BigDecimal M3 = new BigDecimal("-0.000000048");

    // --------------------- CODE: ---------------------------
    
    public SkyPosition findPosition()
    { return findPosition(null); }
    
    /**
     * Computes the sun's position from T, in Julian centuries since 2000.0. A Julian day of
     * 2455197.5 gives T = 3652.5 / 36525 = 0.1. The ecliptic result is then converted to
     * equatorial.
     */
    public SkyPosition findPosition(Date time)
    {
        // A null time means the current time.
        if (time == null) {
            time = new Date();
        }
        
        // 1. Calculate T, the interval in Julian centuries from 2000.0
        BigDecimal T = new JulianDate(time).value()
                           .subtract(JULIAN_DAY_TIME_ZERO)
                           .divide(JULIAN_CENTURY_IN_DAYS,MathUtil.MC_INTERM_CALCS);
        
        // 2. Calculate the geometric mean longitude L using:
        //
        // L = L0 + L1 T + L2 T^2
        //
        Angle L = new Angle(L2.multiply(T).add(L1).multiply(T).add(L0));
        
        // 3. Calculate the mean anomaly M
        Angle M = new Angle(M3.multiply(T).add(M2).multiply(T).add(M1).multiply(T).add(M0));
        
        // 4. Calculate the equation of center, C
        Angle Mx2 = M.clone().multiplyBy("2.0");
        Angle Mx3 = M.clone().multiplyBy("3.0");
        // In nested form, c1 = (1.9146 - 0.0004817 T - 0.000014 T^2) sin M. The terms c2 and c3
        // use sin 2M and sin 3M.
        BigDecimal c1 = new BigDecimal("-0.000014")
                             .multiply(T)
                             .add(new BigDecimal("-0.0004817"))
                             .multiply(T)
                             .add(new BigDecimal("1.914600"))
                             .multiply(BigDecimal.valueOf(M.sine()));
        BigDecimal c2 = new BigDecimal("-0.000101")
                             .multiply(T)
                             .add(new BigDecimal("0.019993"))
                             .multiply(BigDecimal.valueOf(Mx2.sine()));
        BigDecimal c3 = new BigDecimal("0.000290")
                             .multiply(BigDecimal.valueOf(Mx3.sine()));
        BigDecimal C = c1.add(c2).add(c3);
        
        // 5. Calculate sun's true ecliptic longitude = L + C.
        Longitude eclipticLon = new Longitude(C).add(L);
        Latitude eclipticLat = new Latitude();
        
        SimpleSkyPosition eclipticPosition = new SimpleSkyPosition(CelestialCoordinateSystem.ECLIPTIC,
                                                                   Epoch.J2000);
        eclipticPosition.setLongitude(eclipticLon);
        eclipticPosition.setLatitude(eclipticLat);
        
        // If the conversion fails, the ecliptic position is returned instead, so callers must
        // check the coordinate system of the result.
        try {
            return eclipticPosition.toPosition(CelestialCoordinateSystem.EQUATORIAL,
                                               Epoch.J2000,null,null);
        }
        catch (CoordinateConversionException ex) {
            return eclipticPosition;
        }
    }

    public static SkyPosition find(Date time)
    { return INST.findPosition(time); }
}
