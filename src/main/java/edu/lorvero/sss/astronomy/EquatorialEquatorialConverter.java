package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.Longitude;

import java.math.BigDecimal;

/**
 * Converts positions in one equatorial coordinate system to
 * positions in another equatorial coordinate system.
 * 
 */
public class EquatorialEquatorialConverter implements CelestialCoordinateConverter 
{
	/**
	 * Only EQUATORIAL to EQUATORIAL is handled. The same epoch gives a clone, and B1950 to J2000
	 * or J2000 to B1950 gives a converted position. Any other epoch pair, such as one involving
	 * UNKNOWN, falls through and returns null instead of throwing.
	 */
	@Override
	public SkyPosition createFrom(SkyPosition position, CelestialCoordinateSystem toSystem, Epoch toEpoch,
			EarthPosition observer, LocalSiderealTime lst)
			throws CoordinateConversionException {
		
		// A missing observer or time is defaulted. Here the time serves only the validity check,
		// and the observer serves only to build that time.
		if (observer == null) {
			observer = EarthPosition.VLA();
		}
		if (lst == null) {
			lst = new LocalSiderealTime(null, observer.getLongitude(), observer.getTimeZone());
		}
		if (!position.isValidFor(lst.toDate())) {
        	String msg = "Position is not valid at time "  + lst.toDate() + ".";
        throw new CoordinateConversionException(msg, new IllegalAccessException(msg));
		}
		
		SkyPosition sp = null;
		
		CelestialCoordinateSystem fromSystem = position.getCoordinateSystem();
		Epoch fromEpoch = position.getEpoch();
		if (fromSystem.equals(CelestialCoordinateSystem.EQUATORIAL) && toSystem.equals(CelestialCoordinateSystem.EQUATORIAL)) {
			if (fromEpoch.equals(toEpoch)) {
				sp = position.cloneSkyPosition();
			} else if (fromEpoch.equals(Epoch.B1950) && toEpoch.equals(Epoch.J2000)) {	
				sp = b1950ToJ2000(position);		
			} else if (fromEpoch.equals(Epoch.J2000) && toEpoch.equals(Epoch.B1950)) {	
				sp = j2000ToB1950(position);	
			}
		} else {
	        StringBuilder buff = new StringBuilder();
	        buff.append("This converter can go only from RA/Dec of one epoch (B1950 or J2000) to RA/Dec of the other.  ");
	        buff.append("From was '").append(fromSystem).append(", ").append(fromEpoch).append("', ");
	        buff.append("to was '").append(toSystem).append(", ").append(toEpoch).append("'.");
	        throw new CoordinateConversionException(buff.toString(), null);
		}
		return sp;
	}
	
	/**
	 * This method takes a position in B1950 coordinates and converts it to J2000
	 * coordinates.  The position is first corrected by the aberration vector A
	 * (PTv = v + (r0 . A) r0 - (r0 . r0) A) and then rotated by the
	 * precession matrix M.
	 *
	 * @param b1950 The source sky position in B1950.
	 * @return The same position in J2000.
	 */
	public static SkyPosition b1950ToJ2000(SkyPosition b1950) {
		// Null in gives null out.
		if (b1950 == null) {
			return null;
		}
		// cache longitude and latitude in radians.
		double ra1950 = b1950.getLongitude().toUnits(ArcUnits.RADIAN).doubleValue();
		double dec1950 = b1950.getLatitude().toUnits(ArcUnits.RADIAN).doubleValue();

		// A is the aberration vector and M the precession matrix from the method comment.
		// j2000ToB1950 uses A negated and M with M1_2, M1_3, M2_1 and M3_1 negated, so the two
		// sets must be edited together.
		double A1 = -1.625578745788185e-06;
		double A2 = -3.192010278040385e-07;
		double A3 = -1.3841417593871962e-07;
		double M1_1 = 0.9999256782;
		double M1_2 = -0.0111820611;
		double M1_3 = -0.0048579477;
		double M2_1 = 0.0111820610;
		double M2_2 = 0.9999374784;
		double M2_3 = -0.0000271765;
		double M3_1 = 0.0048579479;
		double M3_2 = -0.0000271474;
		double M3_3 = 0.9999881997;

        // This is a unit vector built from RA and Dec, so r0dotr0 is 1 up to rounding.
        double x1950 = Math.cos(ra1950) * Math.cos(dec1950);
        double y1950 = Math.sin(ra1950) * Math.cos(dec1950);
        double z1950 = Math.sin(dec1950);

        double r0dota = x1950 * A1 + y1950 * A2 + z1950 * A3;
        double r0dotr0 = (x1950 * x1950) + (y1950 * y1950) + (z1950 * z1950);

        // Example for RA = Dec = 0: r0 = (1,0,0), so x = (1 + A1) - A1 = 1, y = -A2 (about
        // 3.19e-7) and z = -A3 (about 1.38e-7).
        double x = (1. + r0dota) * x1950 - r0dotr0 * A1;
        double y = (1. + r0dota) * y1950 - r0dotr0 * A2;
        double z = (1. + r0dota) * z1950 - r0dotr0 * A3;

        double x2000 = M1_1 * x + M1_2 * y + M1_3 * z;
        double y2000 = M2_1 * x + M2_2 * y + M2_3 * z;
        double z2000 = M3_1 * x + M3_2 * y + M3_3 * z;

        // The corrected vector is no longer exactly unit length, so z is divided by its norm
        // before asin keeps it in range.
        double r2000 = Math.sqrt((x2000 * x2000) + (y2000 * y2000) + (z2000 * z2000));

        double dec2000 = Math.asin(z2000 / r2000);
        // atan2 returns RA in (-pi, pi]. Positions west of 0 come back negative and are not
        // shifted into [0, 2pi) here.
        double ra2000 = Math.atan2(y2000, x2000);
        
        SimpleSkyPosition j2000 = new SimpleSkyPosition();
        j2000.setLongitude(new Longitude(BigDecimal.valueOf(ra2000), ArcUnits.RADIAN));
        j2000.setLatitude(new Latitude(BigDecimal.valueOf(dec2000), ArcUnits.RADIAN));

		return j2000;

	}
	
	/**
	 * This method takes a position in J2000 coordinates and converts it to B1950
	 * coordinates.  It applies the inverse aberration vector and the inverse
	 * precession matrix of {@link #b1950ToJ2000(SkyPosition)}.
	 * 
	 * @param j2000 The source sky position in J2000.
	 * @return The same position in B1950.
	 */
	public static SkyPosition j2000ToB1950(SkyPosition j2000) {
		if (j2000 == null) {
			return null;
		}
		// cache longitude and latitude in radians.
		double ra2000 = j2000.getLongitude().toUnits(ArcUnits.RADIAN).doubleValue();
		double dec2000 = j2000.getLatitude().toUnits(ArcUnits.RADIAN).doubleValue();

		// These are the same steps as b1950ToJ2000 with these constants, so a change to one set
		// means checking the other.
		double A1 = 1.625578745788185e-06;
		double A2 = 3.192010278040385e-07;
		double A3 = 1.3841417593871962e-07;
		double M1_1 = 0.9999256782;
		double M1_2 = 0.0111820611;
		double M1_3 = 0.0048579477;
		double M2_1 = -0.0111820610;
		double M2_2 = 0.9999374784;
		double M2_3 = -0.0000271765;
		double M3_1 = -0.0048579479;
		double M3_2 = -0.0000271474;
		double M3_3 = 0.9999881997;

        double x2000 = Math.cos(ra2000) * Math.cos(dec2000);
        double y2000 = Math.sin(ra2000) * Math.cos(dec2000);
        double z2000 = Math.sin(dec2000);

        double r0dota = x2000 * A1 + y2000 * A2 + z2000 * A3;
        double r0dotr0 = (x2000 * x2000) + (y2000 * y2000) + (z2000 * z2000);

        double x = (1. + r0dota) * x2000 - r0dotr0 * A1;
        double y = (1. + r0dota) * y2000 - r0dotr0 * A2;
        double z = (1. + r0dota) * z2000 - r0dotr0 * A3;

        double x1950 = M1_1 * x + M1_2 * y + M1_3 * z;
        double y1950 = M2_1 * x + M2_2 * y + M2_3 * z;
        double z1950 = M3_1 * x + M3_2 * y + M3_3 * z;

        double r1950 = Math.sqrt((x1950 * x1950) + (y1950 * y1950) + (z1950 * z1950));

        double dec1950 = Math.asin(z1950 / r1950);
        double ra1950 = Math.atan2(y1950, x1950);
        
        SimpleSkyPosition b1950 = new SimpleSkyPosition(CelestialCoordinateSystem.EQUATORIAL, Epoch.B1950);
        b1950.setLongitude(new Longitude(BigDecimal.valueOf(ra1950), ArcUnits.RADIAN));
        b1950.setLatitude(new Latitude(BigDecimal.valueOf(dec1950), ArcUnits.RADIAN));

		return b1950;

	}
}
