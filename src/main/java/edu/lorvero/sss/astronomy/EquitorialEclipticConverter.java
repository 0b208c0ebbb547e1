/*
 * Converts a sky position between the equatorial and ecliptic systems. createFrom first rejects a
 * position that is not valid at the sidereal time's date, then picks the direction from the
 * position's own system: equatorial input becomes ecliptic and ecliptic input becomes equatorial.
 * Both directions feed degree values into one shared static Transform and wrap its degree results
 * in a new SimpleSkyPosition.
 */
package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.Longitude;

import java.math.BigDecimal;

import net.sourceforge.novaforjava.Transform;
import net.sourceforge.novaforjava.api.LnEquPosn;
import net.sourceforge.novaforjava.api.LnLnlatPosn;

/**
 * Converts between EQUATORIAL and ECLIPTIC with the novaforjava Transform, evaluated at the Julian
 * date of J2000, the epoch the results are labelled with.
 */
public class EquitorialEclipticConverter implements CelestialCoordinateConverter
{
  /**
   * One instance serves every conversion in both directions; each call fills output objects that
   * the caller creates, so no result is kept between calls.
   */
  private static final Transform novaTransform = new Transform();

  /**
   * Passed as the date argument to both Transform calls.
   */
  private static final double J2000_JULIAN_DATE = 2451545.0;
  
  @Override
  public SkyPosition createFrom(SkyPosition position, CelestialCoordinateSystem toSystem, Epoch toEpoch,
		  						EarthPosition observer, LocalSiderealTime lst)
                                 throws CoordinateConversionException
  {
    SkyPosition convertedPostion = null;
    // lst serves only the validity check. The observer is never read, so it needs no default.
    if (lst == null) {
    	lst = new LocalSiderealTime();
    }
    if (!position.isValidFor(lst.toDate())) {
        // The wrapped IllegalAccessException carries no message; the detail is only in the outer
        // exception's text.
        throw new CoordinateConversionException("Position is not valid for time " + lst.toDate() + ".", new IllegalAccessException());
    }
    
    CelestialCoordinateSystem fromSystem = position.getCoordinateSystem();
    // Only the source system decides the branch, so any other system, such as HORIZONTAL, ends in
    // the exception below.
    switch (fromSystem)
    {
      case EQUATORIAL:
        convertedPostion = convertFromEquatorial(position, toSystem, lst);
        break;
      case ECLIPTIC:
        convertedPostion = convertFromEcliptic(position, toSystem, lst);
        break;
      default:
    	  throw new CoordinateConversionException(
              "PROGRAMMER ERROR: method not ready for system " + fromSystem + ".", null);
    }
    return convertedPostion;
  }

  /**
   * Always yields an ECLIPTIC position, whatever system is requested.
   */
  private SkyPosition convertFromEquatorial(SkyPosition pos, CelestialCoordinateSystem to, LocalSiderealTime lst)
  {
    return eqToEcl(pos, lst);
  }

  /**
   * Always yields an EQUATORIAL position, whatever system is requested.
   */
  private SkyPosition convertFromEcliptic(SkyPosition pos, CelestialCoordinateSystem to, LocalSiderealTime lst)
  {
    return eclToEq(pos, lst);
  }
  
  private SkyPosition eqToEcl(SkyPosition pos, LocalSiderealTime lst)
  {
    LnEquPosn equPosn = new LnEquPosn();
    // The angles are converted to degrees because the Transform works in degrees for both input
    // and output.
    equPosn.ra = pos.getLongitude().toUnits(ArcUnits.DEGREE).doubleValue();
    equPosn.dec = pos.getLatitude().toUnits(ArcUnits.DEGREE).doubleValue();

    LnLnlatPosn latlon = new LnLnlatPosn();
    double jd = J2000_JULIAN_DATE;
    
    Transform novaTransform = EquitorialEclipticConverter.novaTransform;
    // The result is written into latlon rather than returned.
    novaTransform.ln_get_ecl_from_equ(equPosn,
                                      jd,
                                      latlon);
    
    // The result is tagged J2000 whatever the input epoch, and jd is that epoch's date.
    SimpleSkyPosition skyPosition = new SimpleSkyPosition(CelestialCoordinateSystem.ECLIPTIC, Epoch.J2000);
    // new BigDecimal(double) keeps the double's exact binary value, so the stored degrees may
    // carry many digits.
    skyPosition.setLongitude(new Longitude(new BigDecimal(latlon.lng), ArcUnits.DEGREE));
    skyPosition.setLatitude(new Latitude(new BigDecimal(latlon.lat), ArcUnits.DEGREE));
    
    return skyPosition;
    
  }

  private SkyPosition eclToEq(SkyPosition pos, LocalSiderealTime lst)
  {
    LnLnlatPosn latlon = new LnLnlatPosn();
    latlon.lng = pos.getLongitude().toUnits(ArcUnits.DEGREE).doubleValue();
    latlon.lat = pos.getLatitude().toUnits(ArcUnits.DEGREE).doubleValue();
    
    LnEquPosn equPosn = new LnEquPosn();

    double jd = J2000_JULIAN_DATE;
    
    Transform novaTransform = EquitorialEclipticConverter.novaTransform;
    // The result is written into equPosn rather than returned.
    novaTransform.ln_get_equ_from_ecl(latlon,
                                      jd,
                                      equPosn);
    
    SimpleSkyPosition skyPosition = new SimpleSkyPosition(CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000);
    skyPosition.setLongitude(new Longitude(new BigDecimal(equPosn.ra), ArcUnits.DEGREE));
    skyPosition.setLatitude(new Latitude(new BigDecimal(equPosn.dec), ArcUnits.DEGREE));
    
    return skyPosition;
  }

}
