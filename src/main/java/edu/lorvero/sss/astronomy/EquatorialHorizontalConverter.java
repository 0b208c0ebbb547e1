package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.Longitude;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Converts positions between the equatorial (RA/Dec) and
 * horizontal (Az/El) coordinate systems.
 * 
 */
public class EquatorialHorizontalConverter implements CelestialCoordinateConverter {

	/* (non-Javadoc)
	 * @see edu.lorvero.sss.astronomy.CelestialCoordinateConverter#
	 *              createFrom(edu.lorvero.sss.astronomy.SkyPosition, 
	 *              edu.lorvero.sss.astronomy.CelestialCoordinateSystem, edu.lorvero.sss.astronomy.Epoch,
	 *              edu.lorvero.sss.geom.EarthPosition, edu.lorvero.sss.measure.LocalSiderealTime)
	 */
	@Override
	public SkyPosition createFrom(SkyPosition position, CelestialCoordinateSystem toSystem, Epoch toEpoch,
								  EarthPosition observer, LocalSiderealTime lst) throws CoordinateConversionException {
		
		// A missing observer becomes the VLA site. Here its latitude also enters the formulas, not
		// just the time.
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
		// Only EQUATORIAL to HORIZONTAL and back are handled. toEpoch is never read.
		if (fromSystem.equals(CelestialCoordinateSystem.EQUATORIAL) && toSystem.equals(CelestialCoordinateSystem.HORIZONTAL)) {
			sp = equatorialToHorizontal(position, observer, lst);		
		} else if (fromSystem.equals(CelestialCoordinateSystem.HORIZONTAL) && toSystem.equals(CelestialCoordinateSystem.EQUATORIAL)) {	
			sp = horizontalToEquatorial(position, observer, lst);	
		} else {
	        StringBuilder buff = new StringBuilder();
	        buff.append("This converter can go only from RA/Dec to Az/El or Az/El to RA/Dec.  ");
	        buff.append("From system was '").append(fromSystem).append("', ");
	        buff.append("to system was'").append(toSystem).append("'.");
	        throw new CoordinateConversionException(buff.toString(), null);
		}
		return sp;
	}

    /**
     * Returns a sky coordinate that is converted from the azimuth and elevation of the 
     * given sky position to the right assenscion and declination.
     * This is taken from the old measures equatorialPosition formula:<PRE>
     *     tan hA = Y / X
     *     Y = -cos(E) * sin(A)
     *     X = -cos(E) * cos(A) * sin(P) + sin(E) * cos(P)
     *     Z = cos(E) * cos(A) * cos(P) + sin(E) * sin(P)
     *     
     *     tan D = Z / sqrt(X ^ 2 + Y ^ 2)
     *     </PRE>
     * This value comes out in radians.
     *     
     * @param horizPosition The horizontal sky position.
     * @param observerPosition The position of the observer.
     * @param lst The time of the conversion.
     * @return The equatorial sky position.
     */
    static SkyPosition horizontalToEquatorial(SkyPosition horizPosition, EarthPosition observerPosition,
    		LocalSiderealTime lst) {

    	// The position's coordinates are read at the conversion time, so a moving source is
    	// evaluated at lst.
    	Date time = lst.toDate();
    	
    	Angle elAngle = horizPosition.getLatitude(time).toAngle();
    	Angle azAngle = horizPosition.getLongitude(time).toAngle();
    	Angle latAngle = observerPosition.getLatitude().toAngle();
    	
		// The products are formed in BigDecimal, but R and the angles come from doubles, so the
		// result has double precision.
		BigDecimal SA = new BigDecimal(azAngle.sine());
		BigDecimal CA = new BigDecimal(azAngle.cosine());
		
		BigDecimal SE = new BigDecimal(elAngle.sine());
		BigDecimal CE = new BigDecimal(elAngle.cosine());
		
		BigDecimal SP = new BigDecimal(latAngle.sine());
		BigDecimal CP = new BigDecimal(latAngle.cosine());
		
		// This is the same matrix as equatorialToHorizontal, with azimuth and elevation in place
		// of hour angle and declination. Applying it twice gives the identity, so one form serves
		// both directions.
		BigDecimal X = CA.negate().multiply(CE).multiply(SP);
		BigDecimal temp = SE.multiply(CP);
		X = X.add(temp);
		BigDecimal Y = SA.negate().multiply(CE);
		BigDecimal Z = CA.multiply(CE).multiply(CP);
		temp = SE.multiply(SP);
		Z = Z.add(temp);
		
		BigDecimal Rsq = X.multiply(X);
		temp = Y.multiply(Y);
		Rsq = Rsq.add(temp);
		
		double R = Math.sqrt(Rsq.doubleValue());
		
		// another special case.
		double HA;
		// R is zero only when Z = ±1, that is, at a celestial pole. The hour angle is undefined
		// there, so 0 is used.
		if (R == 0D) {
			HA = 0D;	
		} else	{
			HA = Math.atan2(Y.doubleValue(), X.doubleValue());	
		}
		
		Angle hourAngle = new Angle(BigDecimal.valueOf(HA), ArcUnits.RADIAN);
		// Because R is never negative, atan2(Z, R) keeps the declination within [-pi/2, pi/2].
		Angle declination = new Angle(BigDecimal.valueOf(Math.atan2(Z.doubleValue(), R)), ArcUnits.RADIAN);
		
		// The hour angle becomes RA through the given sidereal time, so the result depends on lst.
		Longitude rightAscension = lst.getRightAscension(new Longitude(hourAngle)); 
		
		// The result is always tagged J2000, whatever the input.
		SimpleSkyPosition eqPos = new SimpleSkyPosition(CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000);
		eqPos.setLongitude(rightAscension);
		eqPos.setLatitude(new Latitude(declination));
		
        return eqPos;    	    	
    }	
	
	
    /**
     * @param eqPosition The equatorial sky position.
     * @param observerPosition The position of the observer.
     * @param lst The time of the conversion.
     * @return A new sky position with azimuth and elevation calculated from he given values.
     * <PRE>
     *     tan A = Y / X
     *     Y = -cos(D) * sin(H)
     *     X = -cos(D) * cos(H) * sin(P) + sin(D) * cos(P)
     *     Z = cos(D) * cos(H) * cos(P) + sin(D) * sin(P)
     *     
     *     tan E = Z / sqrt(X ^ 2 + Y ^ 2)
     *     </PRE>
     */
    static SkyPosition equatorialToHorizontal(SkyPosition eqPosition, EarthPosition observerPosition,
    								 LocalSiderealTime lst) {
    	
    	Date time = lst.toDate();
    	// cache these values for performance's sake.
    	Angle decAngle = eqPosition.getLatitude(time).toAngle();
    	Angle latAngle = observerPosition.getLatitude().toAngle();
    	// have to re-get the HA to take into account the movement of the star and the rotation of the Earth.
    	Angle hourAngle = lst.getHourAngle(eqPosition.getLongitude(time)).toAngle();
    	
		BigDecimal SH = new BigDecimal(hourAngle.sine());
		BigDecimal CH = new BigDecimal(hourAngle.cosine());
		
		BigDecimal SD = new BigDecimal(decAngle.sine());
		BigDecimal CD = new BigDecimal(decAngle.cosine());
		
		BigDecimal SP = new BigDecimal(latAngle.sine());
		BigDecimal CP = new BigDecimal(latAngle.cosine());
		
		BigDecimal X = CH.negate().multiply(CD).multiply(SP);
		BigDecimal temp = SD.multiply(CP);
		X = X.add(temp);
		BigDecimal Y = SH.negate().multiply(CD);
		BigDecimal Z = CH.multiply(CD).multiply(CP);
		temp = SD.multiply(SP);
		Z = Z.add(temp);
		
		BigDecimal Rsq = X.multiply(X);
		temp = Y.multiply(Y);
		Rsq = Rsq.add(temp);
		
		double R = Math.sqrt(Rsq.doubleValue());
		
		// special case.
		double A;
		// Example: H = 0 with declination equal to the observer latitude gives X = Y = 0 and Z =
		// 1, which is the zenith. Azimuth is undefined there, so 0 is used.
		if (R == 0D) {
			A = 0D;
		} else {
			A = Math.atan2(Y.doubleValue(), X.doubleValue());
		}
		
		Angle azimuth = new Angle(BigDecimal.valueOf(A), ArcUnits.RADIAN);
		Angle elevation = new Angle(BigDecimal.valueOf(Math.atan2(Z.doubleValue(), R)), ArcUnits.RADIAN);
		
		// The horizontal result keeps the input position's epoch.
		SimpleSkyPosition horizPos = new SimpleSkyPosition(CelestialCoordinateSystem.HORIZONTAL, eqPosition.getEpoch());
		horizPos.setLongitude(new Longitude(azimuth));
		horizPos.setLatitude(new Latitude(elevation));
		
        return horizPos;
    }

}
