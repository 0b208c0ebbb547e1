/*
 * Converts a sky position between the equatorial, ecliptic and galactic systems with the Starlink
 * PAL library. createFrom checks that the position is valid at the sidereal time, then switches on
 * the source system to one of three convert methods, and each of those switches on the target
 * system. A same-system request copies the position. Every other pair reads longitude and latitude
 * at the sidereal time's date in radians, passes them through one or two PAL calls, and wraps the
 * result in a new SimpleSkyPosition stamped J2000. The only state is static: one Pal instance and
 * the J2000 date.
 */
package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.Longitude;

import java.math.BigDecimal;
import java.util.Date;

import uk.ac.starlink.pal.AngleDR;
import uk.ac.starlink.pal.Galactic;
import uk.ac.starlink.pal.Pal;

public class StarlinkPalConverter implements CelestialCoordinateConverter
{
    /**
     * One Pal instance is shared by every converter instance and every conversion method below.
     */
    private final static Pal STARLINK_PAL = new Pal();
    /**
     * The ecliptic is taken at J2000, the epoch every result is stamped with.
     */
    private final static double J2000_MJD = 51544.5;
    
    public StarlinkPalConverter() {
    }

    @Override
    public SkyPosition createFrom(SkyPosition position,
                                  CelestialCoordinateSystem toSystem, 
                                  Epoch toEpoch, EarthPosition observer, LocalSiderealTime lst)
           throws CoordinateConversionException
    {
        // A null time is replaced by a default-constructed sidereal time. That time then drives
        // both the validity check and the time at which each position below is read.
        if (null == lst) {
            lst = new LocalSiderealTime();
        }
        
        // The position must be valid at the sidereal time's date. Otherwise a
        // CoordinateConversionException is thrown, wrapping an IllegalAccessException that carries
        // the same message.
        if (! position.isValidFor(lst.toDate())) {
            String msg = "Position is not valid at time " + 
                         lst.toDate() + ".";
            throw new CoordinateConversionException(msg, 
                      new IllegalAccessException(msg));
        }
        
        SkyPosition convertedPosition = null;

        CelestialCoordinateSystem fromSystem = position.getCoordinateSystem();
        // Only these three source systems are handled; any other system throws instead of
        // returning.
        switch (fromSystem) {
        case EQUATORIAL:
            convertedPosition = convertEquatorial(position, toSystem, lst);
            break;
        case ECLIPTIC:
            convertedPosition = convertEcliptic(position, toSystem, lst);
            break;
        case GALACTIC:
            convertedPosition = convertGalactic(position, toSystem, lst);
            break;
        default:
            throw new CoordinateConversionException("PROGRAMMER ERROR: method " +
                    "not ready for system '" + fromSystem + "'.", 
                    null);
        }
        
        return convertedPosition;
    }

    private SkyPosition convertEquatorial(SkyPosition sp, 
                                          CelestialCoordinateSystem ccs,
                                          LocalSiderealTime lst)
    {
        switch (ccs) {
        case EQUATORIAL:
                // No PAL call is needed here; the position is copied using the sidereal time's
                // date.
                return SimpleSkyPosition.copy(sp, lst.toDate());
        case ECLIPTIC:
                return equatorialToEcliptic(sp, lst);
        case GALACTIC:
                return equatorialToGalactic(sp,lst);
        default:
                // Any other target system yields null, and createFrom returns that null unchanged.
                return null;
        }
    }

    private SkyPosition convertEcliptic(SkyPosition sp,
                                        CelestialCoordinateSystem ccs,
                                        LocalSiderealTime lst)
    {
        switch (ccs) {
        case ECLIPTIC:
                return SimpleSkyPosition.copy(sp, lst.toDate());
        case EQUATORIAL:
                return eclipticToEquatorial(sp, lst);
        case GALACTIC:
                return eclipticToGalactic(sp, lst);
        default:
                return null;
        }
    }

    private SkyPosition convertGalactic(SkyPosition sp,
                                        CelestialCoordinateSystem ccs,
                                        LocalSiderealTime lst)
    {
        switch (ccs) {
        case EQUATORIAL:
                return galacticToEquatorial(sp,lst);
        case ECLIPTIC:
                return galacticToEcliptic(sp, lst);
        case GALACTIC:
                return SimpleSkyPosition.copy(sp, lst.toDate());
        default:
                return null;
        }
    }

    private SkyPosition equatorialToEcliptic(SkyPosition origPos, 
                                             LocalSiderealTime lst)
    {
        AngleDR raDec = toAngleDR(origPos, lst);
        // Eqecl takes its date as a modified Julian date.
        AngleDR eclip = STARLINK_PAL.Eqecl(raDec, J2000_MJD);
        return toSkyPos(eclip, CelestialCoordinateSystem.ECLIPTIC);
    }

    private SkyPosition eclipticToEquatorial(SkyPosition origPos, 
                                             LocalSiderealTime lst)
    {
        AngleDR eclip = toAngleDR(origPos, lst);
        // Ecleq is the reverse of Eqecl and takes the same modified Julian date, so ecliptic
        // results round-trip at J2000.
        AngleDR raDec = STARLINK_PAL.Ecleq(eclip, J2000_MJD);
        return toSkyPos(raDec, CelestialCoordinateSystem.EQUATORIAL);
    }

    private SkyPosition equatorialToGalactic(SkyPosition origPos,
                                             LocalSiderealTime lst)
    {
        AngleDR raDec = toAngleDR(origPos, lst);
        // Eqgal takes no date, so the equatorial to galactic step does not depend on the sidereal
        // time beyond reading the input angles.
        Galactic galactic = STARLINK_PAL.Eqgal(raDec);
        return toSkyPos(galactic);
    }

    private SkyPosition galacticToEquatorial(SkyPosition origPos, 
                                             LocalSiderealTime lst)
    {
        Galactic galactic = toGalactic(origPos, lst);
        // Galeq is the reverse of Eqgal and likewise takes no date.
        AngleDR raDec = STARLINK_PAL.Galeq(galactic);
        return toSkyPos(raDec, CelestialCoordinateSystem.EQUATORIAL);
    }

    private SkyPosition eclipticToGalactic(SkyPosition origPos, 
                                           LocalSiderealTime lst)
    {
        AngleDR eclip = toAngleDR(origPos, lst);
        // Ecliptic to galactic runs through equatorial, and only the first step uses the J2000 date.
        AngleDR raDec = STARLINK_PAL.Ecleq(eclip, J2000_MJD);
        Galactic galactic = STARLINK_PAL.Eqgal(raDec);
        return toSkyPos(galactic);
    }

    private SkyPosition galacticToEcliptic(SkyPosition origPos, 
                                           LocalSiderealTime lst)
    {
        Galactic galactic = toGalactic(origPos, lst);
        AngleDR raDec = STARLINK_PAL.Galeq(galactic);
        // The same two steps as eclipticToGalactic are run in reverse order. Galactic goes to
        // equatorial first, then Eqecl applies the J2000 date.
        AngleDR eclip = STARLINK_PAL.Eqecl(raDec, J2000_MJD);
        return toSkyPos(eclip, CelestialCoordinateSystem.ECLIPTIC);
    }
    
    // ----------------------- UTILITIES -----------------------

    private AngleDR toAngleDR(SkyPosition sp, LocalSiderealTime lst)
    {
        Date time = lst.toDate();
        // Longitude is passed first, as the PAL alpha angle, and latitude second, as delta. Both
        // are read at the sidereal time's date and converted to radians.
        return new AngleDR(sp.getLongitude(time).toUnits(ArcUnits.RADIAN).doubleValue(),
                           sp.getLatitude(time).toUnits(ArcUnits.RADIAN).doubleValue());        
    }
    
    private Galactic toGalactic(SkyPosition sp, LocalSiderealTime lst)
    {
        Date time = lst.toDate();
        // Builds a Galactic value instead of an AngleDR, because Galeq accepts only that type. The
        // angles and units are the same as in toAngleDR.
        return new Galactic(sp.getLongitude(time).toUnits(ArcUnits.RADIAN).doubleValue(),
                            sp.getLatitude(time).toUnits(ArcUnits.RADIAN).doubleValue());        
    }
    
    private SkyPosition toSkyPos(AngleDR angleDR, 
                                 CelestialCoordinateSystem ccs)
    {
        // Every converted position is stamped Epoch.J2000, which matches the J2000 date used in
        // the ecliptic conversions.
        SimpleSkyPosition sp = new SimpleSkyPosition(ccs,Epoch.J2000);
        // Alpha becomes the longitude and delta the latitude, both in radians. new
        // BigDecimal(double) keeps the exact binary value of each double.
        sp.setLongitude(new Longitude(new BigDecimal(angleDR.getAlpha()), ArcUnits.RADIAN));
        sp.setLatitude(new Latitude(new BigDecimal(angleDR.getDelta()), ArcUnits.RADIAN));
        return sp;
    }
    
    private SkyPosition toSkyPos(Galactic galactic)
    {
        // PAL's galactic longitude and latitude map directly onto the position's longitude and
        // latitude, in radians.
        SimpleSkyPosition sp = new SimpleSkyPosition(CelestialCoordinateSystem.GALACTIC,Epoch.J2000);
        sp.setLongitude(new Longitude(new BigDecimal(galactic.getLongitude()), ArcUnits.RADIAN));
        sp.setLatitude(new Latitude(new BigDecimal(galactic.getLatitude()), ArcUnits.RADIAN));
        return sp;
    }
}
