/*
 * Computes the Moon's position for a Date from polynomials in time and two built-in series tables,
 * without reading ephemeris files. findPosition turns the date into Julian centuries T, evaluates
 * five angle polynomials and an eccentricity factor, sums Table45A for longitude and distance and
 * Table45B for latitude, and adds the calcAdditives corrections. The result is built as an
 * ecliptic J2000 SimpleSkyPosition and converted to equatorial J2000 when that succeeds. The
 * static find goes through the shared INST, and the tables are static fields filled by the first
 * constructor call, which therefore must run before findPosition.
 */
package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.math.MathUtil;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Distance;
import edu.lorvero.sss.measure.JulianDate;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A MoonFinder uses Jean Meeus's method to calculate the lunar position.
 * This method does not rely on ephemeris tables.
 * 
 * Meeus, Jean. <cite>Astronomical Algorithms</cite>. Willmann-Bell:Richmond, 1991.
 */
public class MoonFinderMeeus {

	/* singleton instance */
	private static final MoonFinderMeeus INST = new MoonFinderMeeus();
	
	/**
	 * Scale divisors: table and correction coefficients are integers in millionths of a degree,
	 * and distance coefficients are in thousandths of a kilometre, so sums are divided by these to
	 * get degrees and km.
	 */
	private static final BigDecimal ONE_THOUSAND = new BigDecimal("1000.0");
	private static final BigDecimal ONE_MILLION = new BigDecimal("1000000.0");
	
	/**
	 * Kept as a double because calcAdditives works in double precision with Math.sin rather than
	 * BigDecimal angles.
	 */
	private static final double DEG_TO_RAD = ArcUnits.DEGREE.toUnits(ArcUnits.RADIAN).doubleValue();
	/**
	 * Epoch day and century length give T = (JD - 2451545.0) / 36525, so a Julian day of 2488070.0
	 * gives T = 1 and one before the epoch gives a negative T.
	 */
	private static final BigDecimal JULIAN_DAY_TIME_ZERO = new BigDecimal("2451545.0");
	private static final BigDecimal JULIAN_CENTURY_IN_DAYS = new BigDecimal("36525.0");
	
	// Mean longitude of the moon.  Term coefficients in degrees.
	private static final BigDecimal Lp0 = new BigDecimal("218.3164591");
	private static final BigDecimal Lp1 = new BigDecimal("481267.88134236");
	private static final BigDecimal Lp2 = new BigDecimal("-0.0013268");
	/**
	 * The cubic and quartic coefficients are stored as reciprocals rounded to
	 * MathUtil.MC_INTERM_CALCS, so their precision follows that context rather than the literal
	 * digits.
	 */
	private static final BigDecimal Lp3 = BigDecimal.ONE.divide(new BigDecimal("538841.0"), MathUtil.MC_INTERM_CALCS);
	private static final BigDecimal Lp4 = BigDecimal.ONE.divide(new BigDecimal("-65194000.0"), MathUtil.MC_INTERM_CALCS);
	
	// Mean elongation of the moon.  Term coefficients in degrees.
	private static final BigDecimal D0 = new BigDecimal("297.8502042");
	private static final BigDecimal D1 = new BigDecimal("445267.1115168");
	private static final BigDecimal D2 = new BigDecimal("-0.0016300");
	private static final BigDecimal D3 = BigDecimal.ONE.divide(new BigDecimal("545868.0"), MathUtil.MC_INTERM_CALCS);
	private static final BigDecimal D4 = BigDecimal.ONE.divide(new BigDecimal("113065000.0"), MathUtil.MC_INTERM_CALCS);
	
	// Mean earth anomaly. Term coefficients in degrees.
	private static final BigDecimal M0 = new BigDecimal("357.5291092");
	private static final BigDecimal M1 = new BigDecimal("35999.0502909");
	private static final BigDecimal M2 = new BigDecimal("-0.0001536");
	/**
	 * M has no quartic coefficient, so its polynomial in findPosition has one fewer multiply-add
	 * step than the other angles.
	 */
	private static final BigDecimal M3 = BigDecimal.ONE.divide(new BigDecimal("24490000.0"), MathUtil.MC_INTERM_CALCS);
	
	// Mean lunar anomaly.  Term coefficients in degrees.
	private static final BigDecimal Mp0 = new BigDecimal("134.9634114");
	private static final BigDecimal Mp1 = new BigDecimal("477198.8676313");
	private static final BigDecimal Mp2 = new BigDecimal("0.0089970");
	private static final BigDecimal Mp3 = BigDecimal.ONE.divide(new BigDecimal("69699.0"), MathUtil.MC_INTERM_CALCS);
	private static final BigDecimal Mp4 = BigDecimal.ONE.divide(new BigDecimal("14712000.0"), MathUtil.MC_INTERM_CALCS);
	
	// Moon's 'argument of latitude'. Term coefficients in degrees.
	private static final BigDecimal F0 = new BigDecimal("93.2720993");
	private static final BigDecimal F1 = new BigDecimal("483202.0175273");
	private static final BigDecimal F2 = new BigDecimal("-0.0034029");
	private static final BigDecimal F3 = BigDecimal.ONE.divide(new BigDecimal("3526000.0"), MathUtil.MC_INTERM_CALCS);
	private static final BigDecimal F4 = BigDecimal.ONE.divide(new BigDecimal("863310000.0"), MathUtil.MC_INTERM_CALCS);
    
    // Eccentricity of the Earth's orbit, around the Sun.
    private static final BigDecimal E0 = new BigDecimal("1.0");
    /**
     * Used as E = 1 + E1*T + E2*T*T; at T = 1 this gives 1 - 0.002516 - 0.0000074 = 0.9974766.
     */
    private static final BigDecimal E1 = new BigDecimal("-0.002516");
    private static final BigDecimal E2 = new BigDecimal("-0.0000074");

	// Additive corrections to Sigma-l and Sigma-b in
	// tables 45.A and 45.B, respectively
	private static final double A_ONE_0 = 119.75;
	/**
	 * Each A angle is A_x_0 + A_x_1*T in degrees, turned into radians in calcAdditives; the A_ONE
	 * angle feeds both longitude and latitude terms.
	 */
	private static final double A_ONE_1 = 131.849;
	
	private static final double A_TWO_0 = 53.09;
	private static final double A_TWO_1 = 479264.29;
	
	private static final double A_THREE_0 = 313.45;
	private static final double A_THREE_1 = 481266.484;
	
	// "distance from the center of the Earth to the center of the Moon"
	// Value returned here is in km.
	private static final BigDecimal EARTH_MOON_SEP_KM = new BigDecimal("385000.56");

	// tables 45A and 45B
	private static Table45A TABLE_45A;
	/**
	 * Static, so every instance, including INST, reads the same row lists.
	 */
	private static Table45B TABLE_45B;
	
	/**
	 * Builds each table only when its static field is still null, so later instances reuse the
	 * rows already built.
	 */
	public MoonFinderMeeus() {
		if (TABLE_45A == null) {
			TABLE_45A = new Table45A();
		}
		if (TABLE_45B == null) {
			TABLE_45B = new Table45B();
		}
	}
	
	/**
	 * Find the position of the Moon at the given time.
	 * @param time date at which to position the Moon.
	 * 
	 * @return Position of the Moon.
	 */
	public static SkyPosition find(Date time) {
	    // Every call shares INST and its tables; no state other than the tables is kept between
	    // calls.
	    return INST.findPosition(time);
	}
	
	/**
	 * Find the position of the Moon at the current time.
	 * 
	 * @return Position of the Moon using this object.
	 */
	public SkyPosition findPosition() {
	    // Passes null to findPosition(Date), which hands it straight to the JulianDate
	    // constructor.
	    return findPosition(null);
	}
	
	
	/**
	 * Find the position of the Moon.
	 * @param time date at which to position the Moon.  Use 
	 * <code>null</code> to request the current time.
	 * 
	 * @return Position of the Moon using this object.
	 */
	public SkyPosition findPosition(Date time) {
		// Get Julian centuries from epoch 2000
		JulianDate jd = new JulianDate(time);
		// Dividing under MC_INTERM_CALCS keeps T to a bounded precision instead of failing on a
		// non-terminating quotient.
		BigDecimal T = jd.value().subtract(JULIAN_DAY_TIME_ZERO).
				divide(JULIAN_CENTURY_IN_DAYS, MathUtil.MC_INTERM_CALCS);
		
		// Get terms
		Angle Lp = new Angle(Lp4.multiply(T).add(Lp3).multiply(T).add(Lp2).multiply(T).add(Lp1).multiply(T).add(Lp0));
		// Each angle is evaluated in nested form ((c4*T + c3)*T + c2)*T + c1)*T + c0, so at T = 0
		// every angle equals its constant, for example D = 297.8502042 degrees.
		Angle D = new Angle(D4.multiply(T).add(D3).multiply(T).add(D2).multiply(T).add(D1).multiply(T).add(D0));
		Angle M = new Angle(M3.multiply(T).add(M2).multiply(T).add(M1).multiply(T).add(M0));
		Angle Mp = new Angle(Mp4.multiply(T).add(Mp3).multiply(T).add(Mp2).multiply(T).add(Mp1).multiply(T).add(Mp0));
		Angle F = new Angle(F4.multiply(T).add(F3).multiply(T).add(F2).multiply(T).add(F1).multiply(T).add(F0));
		// The linear coefficients add hundreds of thousands of degrees per century, so each angle
		// is normalized here before the tables take multiples of it.
		Lp.convertToPositiveNormal();
		D.convertToPositiveNormal();
		M.convertToPositiveNormal();
		Mp.convertToPositiveNormal();
		F.convertToPositiveNormal();
		
        // ellipse eccentricity
        BigDecimal E = E2.multiply(T).add(E1).multiply(T).add(E0);
		
		// Sigma-l and sigma-r components
		BigDecimal[] temp = TABLE_45A.getLonAndDist(D, M, Mp, F, E);
		// getLonAndDist returns a two-element array in fixed order, longitude first and distance
		// second; the same temp variable is reused below for the additive corrections.
		BigDecimal table45aLon = temp[0]; // in degrees
		BigDecimal table45aDist = temp[1]; // in km
		
		// Latitude comes only from the Table45B sum plus its additive correction; no mean term is
		// added as it is for longitude.
		BigDecimal table45bLat = TABLE_45B.getLat(D, M, Mp, F, E);
		
		// Additional corrections for longitude and latitude
		temp = calcAdditives(T, Lp, Mp, F);
		
		// Longitude is the mean angle Lp plus the Table45A sum plus the first additive correction,
		// all in degrees.
		Longitude eclipticLon = new Longitude(Lp.add(table45aLon.add(temp[0])));
		// temp[1] here is the latitude correction from calcAdditives, not the distance from
		// Table45A, because temp was reassigned above.
		Latitude eclipticLat = new Latitude(table45bLat.add(temp[1]));
		// Distance is the fixed km offset plus the Table45A cosine sum; at a point where that sum
		// is -20905.355 km the result is 364095.205 km.
		Distance distance = new Distance(EARTH_MOON_SEP_KM.add(table45aDist));
		
		// The ecliptic position is filled first because the tables produce ecliptic longitude,
		// latitude and distance.
		SimpleSkyPosition eclipticPosition = new SimpleSkyPosition(CelestialCoordinateSystem.ECLIPTIC, Epoch.J2000);
		eclipticPosition.setLongitude(eclipticLon);
		eclipticPosition.setLatitude(eclipticLat);
		eclipticPosition.setDistance(distance);
				
		try {
			// The cast below requires toPosition to return a SimpleSkyPosition; the distance is
			// set on it explicitly so both return paths carry the same Distance.
			SkyPosition sp = eclipticPosition.toPosition(
					CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000, null, null);
			((SimpleSkyPosition)sp).setDistance(distance);
			return sp;
		
		} catch (CoordinateConversionException ex) {
			// conversion failed; fall back to the ecliptic position
			return eclipticPosition;
		}
	}
	
	// Calculate additional corrections for delta-lon, and delta-lat.
	// (Use units of degrees)
	private BigDecimal[] calcAdditives(BigDecimal T, Angle Lp, Angle Mp, Angle F) {
		// Returns longitude and latitude corrections in degrees, index 0 and 1, from three extra
		// angles A1 to A3 and the radian forms of F, Lp and Mp; all trigonometry here is in double
		// precision.
		BigDecimal[] additives = new BigDecimal[2];
		
		double t = T.doubleValue();
		// Example at T = 0: A1 is 119.75 degrees, sin is about 0.8682, so the term a below is
		// about 3958 * 0.8682 = 3436, which becomes 0.003436 degrees after the million divisor.
		double A1 = (A_ONE_0 + (A_ONE_1 * t)) * DEG_TO_RAD;
		double A2 = (A_TWO_0 + (A_TWO_1 * t)) * DEG_TO_RAD;
		double A3 = (A_THREE_0 + (A_THREE_1 * t)) * DEG_TO_RAD;
		
		// Converted to radians because Math.sin expects radians; the A angles were already
		// converted with DEG_TO_RAD.
		double f = F.toUnits(ArcUnits.RADIAN).doubleValue();
		double lp = Lp.toUnits(ArcUnits.RADIAN).doubleValue();
		double mp = Mp.toUnits(ArcUnits.RADIAN).doubleValue();
		
		// for delta-lon
		double a = 3958 * Math.sin(A1);
		double b = 1962 * Math.sin(lp - f);
		double c = 318 * Math.sin(A2);
		
		// for delta-lat
		double u = -2235 * Lp.sine();
		// Unlike its neighbours, u uses Angle.sine on Lp directly instead of Math.sin on the
		// radian double.
		double v = 382 * Math.sin(A3);
		double w = 175 * Math.sin(A1 - f);
		double x = 175 * Math.sin(A1 + f);
		double y = 127 * Math.sin(lp - mp);
		double z = -115 * Math.sin(lp + mp);
		
		// divide by one million to get unmantissed values
		additives[0] = BigDecimal.valueOf(a + b + c).divide(ONE_MILLION, MathUtil.MC_INTERM_CALCS);
		additives[1] = BigDecimal.valueOf(u + v + w + x + y + z).divide(ONE_MILLION, MathUtil.MC_INTERM_CALCS);
		
		return additives;
	}
	
	/**
	 * Holds the longitude and distance series; each row gives integer multiples of D, M, Mp and F,
	 * a sine coefficient for longitude and a cosine coefficient for distance.
	 */
	private static class Table45A {
		
		private List<Row> rows = new ArrayList<Row>();
		
		/**
		 * Sums every row's contribution in raw units, then scales: longitude by one million into
		 * degrees and distance by one thousand into km.
		 */
		BigDecimal[] getLonAndDist(
				Angle D, Angle M, Angle Mp, Angle F, BigDecimal E) {
			
			BigDecimal longitudeDegrees = BigDecimal.ZERO;
			BigDecimal distanceKm = BigDecimal.ZERO;
			BigDecimal d = D.toUnits(ArcUnits.DEGREE);
			BigDecimal m = M.toUnits(ArcUnits.DEGREE);
			BigDecimal mp = Mp.toUnits(ArcUnits.DEGREE);
			BigDecimal f = F.toUnits(ArcUnits.DEGREE);
			// E squared is computed once per call and passed to every row, instead of each row
			// squaring E.
			BigDecimal Esq = E.multiply(E);
			
			for (Row r : rows) {
				BigDecimal[] lonDist = 
					r.getLonAndDist(d, m, mp, f, E, Esq);
				longitudeDegrees = longitudeDegrees.add(lonDist[0]);
				distanceKm = distanceKm.add(lonDist[1]);
			}
			
			// A total of 6288774 becomes 6.288774 degrees; a distance total of -20905355 becomes
			// -20905.355 km.
			longitudeDegrees = longitudeDegrees.divide(ONE_MILLION, MathUtil.MC_INTERM_CALCS);
			distanceKm = distanceKm.divide(ONE_THOUSAND, MathUtil.MC_INTERM_CALCS);
			
			return new BigDecimal[] {longitudeDegrees, distanceKm};
		}
		
		/**
		 * One series term; the four multipliers are whole numbers, so intValueExact on mM never
		 * throws.
		 */
		private class Row {
			
			private BigDecimal mD;
			private BigDecimal mM;
			private BigDecimal mMp;
			private BigDecimal mF;
			
			private BigDecimal mSin; // longitude coefficient
			private BigDecimal mCos; // distance coefficient
			
			Row(int multD, int multM, int multMp, int multF, int multSin, int multCos) {
				mD = new BigDecimal(multD);
				mM = new BigDecimal(multM);
				mMp = new BigDecimal(multMp);
				mF = new BigDecimal(multF);
				mSin = new BigDecimal(multSin);
				mCos = new BigDecimal(multCos);
			}
			
			/**
			 * Builds the argument as the sum of multiplier times angle in degrees; zero
			 * multipliers are skipped, which leaves the sum unchanged.
			 */
			BigDecimal[] getLonAndDist(BigDecimal D, BigDecimal M, BigDecimal Mp, 
					BigDecimal F, BigDecimal E, BigDecimal Esquared) {
				
				Angle trigArg = new Angle();
				if (mD.signum() != 0) {
					trigArg = trigArg.add(D.multiply(mD));
				}
				if (mM.signum() != 0) {
					trigArg = trigArg.add(M.multiply(mM));
				}
				if (mMp.signum() != 0) {
					trigArg = trigArg.add(Mp.multiply(mMp));
				}
				if (mF.signum() != 0) {
					trigArg = trigArg.add(F.multiply(mF));
				}
				
				// Both sine and cosine come from the same argument; sine feeds longitude and
				// cosine feeds distance.
				BigDecimal sin = BigDecimal.valueOf(trigArg.sine());
				BigDecimal cos = BigDecimal.valueOf(trigArg.cosine());
				
				BigDecimal longitude = sin.multiply(mSin);
				BigDecimal distance = cos.multiply(mCos);
				
				// Eccentricity correction if M has a multiplier
				// of +/-1 or +/-2
				int m = mM.abs().intValueExact();
				if (m == 1) {
					longitude = longitude.multiply(E);
					distance = distance.multiply(E);
				} else if (m == 2) {
					longitude = longitude.multiply(Esquared);
					distance = distance.multiply(Esquared);
				}
				
				return new BigDecimal[] {longitude, distance};
			}
		}
		
		/**
		 * Rows are added in a fixed order, but the result is a plain sum, so order affects only
		 * BigDecimal rounding, not which terms apply.
		 */
		Table45A() {    
			//      D  M  Mp  F  Sl  Sr
			rows.add(new Row(0, 0, 1, 0, 6288774, -20905355));
			rows.add(new Row(2, 0, -1, 0, 1274027, -3699111));
			rows.add(new Row(2, 0, 0, 0, 658314, -2955968));
			rows.add(new Row(0, 0, 2, 0, 213618, -569925));
			rows.add(new Row(0, 1, 0, 0, -185116, 48888));
			rows.add(new Row(0, 0, 0, 2, -114332, -3149));
			rows.add(new Row(2, 0, -2, 0, 58793, 246158));
			rows.add(new Row(2, -1, -1, 0, 57066, -152138));
			rows.add(new Row(2, 0, 1, 0, 53322, -170733));
			rows.add(new Row(2, -1, 0, 0, 45758, -204586));
			rows.add(new Row(0, 1, -1, 0, -40923, -129620));
			rows.add(new Row(1, 0, 0, 0, -34720, 108743));
			rows.add(new Row(0, 1, 1, 0, -30383, 104755));
			rows.add(new Row(2, 0, 0, -2, 15327, 10321));
			// A zero distance coefficient makes a row add to longitude only; the last row, with a
			// zero sine coefficient, adds to distance only.
			rows.add(new Row(0, 0, 1, 2, -12528, 0));
			rows.add(new Row(0, 0, 1, -2, 10980, 79661));
			rows.add(new Row(4, 0, -1, 0, 10675, -34782));
			rows.add(new Row(0, 0, 3, 0, 10034, -23210));
			rows.add(new Row(4, 0, -2, 0, 8548, -21636));
			rows.add(new Row(2, 1, -1, 0, -7888, 24208));
			rows.add(new Row(2, 1, 0, 0, -6766, 30824));
			rows.add(new Row(1, 0, -1, 0, -5163, -8379));
			rows.add(new Row(1, 1, 0, 0, 4987, -16675));
			rows.add(new Row(2, -1, 1, 0, 4036, -12831));
			rows.add(new Row(2, 0, 2, 0, 3994, -10445));
			rows.add(new Row(4, 0, 0, 0, 3861, -11650));
			rows.add(new Row(2, 0, -3, 0, 3665, 14403));
			rows.add(new Row(0, 1, -2, 0, -2689, -7003));
			rows.add(new Row(2, 0, -1, 2, -2602, 0));
			rows.add(new Row(2, -1, -2, 0, 2390, 10056));
			rows.add(new Row(1, 0, 1, 0, -2348, 6322));
			rows.add(new Row(2, -2, 0, 0, 2236, -9884));
			rows.add(new Row(0, 1, 2, 0, -2120, 5751));
			rows.add(new Row(0, 2, 0, 0, -2069, 0));
			rows.add(new Row(2, -2, -1, 0, 2048, -4950));
			rows.add(new Row(2, 0, 1, -2, -1773, 4130));
			rows.add(new Row(2, 0, 0, 2, -1595, 0));
			rows.add(new Row(4, -1, -1, 0, 1215, -3958));
			rows.add(new Row(0, 0, 2, 2, -1110, 0));
			rows.add(new Row(3, 0, -1, 0, -892, 3258));
			rows.add(new Row(2, 1, 1, 0, -810, 2616));
			rows.add(new Row(4, -1, -2, 0, 759, -1897));
			rows.add(new Row(0, 2, -1, 0, -713, -2117));
			rows.add(new Row(2, 2, -1, 0, -700, 2354));
			rows.add(new Row(2, 1, -2, 0, 691, 0));
			rows.add(new Row(2, -1, 0, -2, 596, 0));
			rows.add(new Row(4, 0, 1, 0, 549, -1423));
			rows.add(new Row(0, 0, 4, 0, 537, -1117));
			rows.add(new Row(4, -1, 0, 0, 520, -1571));
			rows.add(new Row(1, 0, -2, 0, -487, -1739));
			rows.add(new Row(2, 1, 0, -2, -399, 0));
			rows.add(new Row(0, 0, 2, -2, -381, -4421));
			rows.add(new Row(1, 1, 1, 0, 351, 0));
			rows.add(new Row(3, 0, -2, 0, -340, 0));
			rows.add(new Row(4, 0, -3, 0, 330, 0));
			rows.add(new Row(2, -1, 2, 0, 327, 0));
			rows.add(new Row(0, 2, 1, 0, -323, 1165));
			rows.add(new Row(1, 1, -1, 0, 299, 0));
			rows.add(new Row(2, 0, 3, 0, 294, 0));
			rows.add(new Row(2, 0, -1, -2, 0, 8752));
		}
	}
	
	/**
	 * Holds the latitude series; each row gives multiples of D, M, Mp and F and one sine
	 * coefficient in millionths of a degree.
	 */
	private static class Table45B {
	
		private List<Row> rows = new ArrayList<Row>();
		
		/**
		 * Sums every row in millionths of a degree and divides once at the end, so a lone first
		 * row with sine 1 would give 5.128122 degrees.
		 */
		BigDecimal getLat(Angle D, Angle M, Angle Mp, Angle F, BigDecimal E) {
			
			BigDecimal latitudeDegrees = BigDecimal.ZERO;
			BigDecimal d = D.toUnits(ArcUnits.DEGREE);
			BigDecimal m = M.toUnits(ArcUnits.DEGREE);
			BigDecimal mp = Mp.toUnits(ArcUnits.DEGREE);
			BigDecimal f = F.toUnits(ArcUnits.DEGREE);
			BigDecimal Esq = E.multiply(E);
			
			for (Row r : rows) {
				latitudeDegrees = latitudeDegrees.add(
						r.getLatDeg(d, m, mp, f, E, Esq));
			}
			
			latitudeDegrees = latitudeDegrees.divide(ONE_MILLION, MathUtil.MC_INTERM_CALCS);
			
			return latitudeDegrees;
		}
		
		/**
		 * Same term layout as Table45A.Row but with only a sine coefficient, since this table
		 * yields latitude alone.
		 */
		private class Row {
			
			private BigDecimal mD;
			private BigDecimal mM;
			private BigDecimal mMp;
			private BigDecimal mF;
			
			private BigDecimal mSin;
			
			Row(int multD, int multM, int multMp, int multF, int multSin) {
				mD = new BigDecimal(multD);
				mM = new BigDecimal(multM);
				mMp = new BigDecimal(multMp);
				mF = new BigDecimal(multF);
				mSin = new BigDecimal(multSin);
			}
			
			BigDecimal getLatDeg(BigDecimal D, BigDecimal M, BigDecimal Mp, 
					BigDecimal F, BigDecimal E, BigDecimal Esquared) {
				
				// The sine argument is built exactly as in Table45A, skipping zero multipliers.
				Angle sinArg = new Angle();
				if (mD.signum() != 0) {
					sinArg = sinArg.add(D.multiply(mD));
				}
				if (mM.signum() != 0) {
					sinArg = sinArg.add(M.multiply(mM));
				}
				if (mMp.signum() != 0) {
					sinArg = sinArg.add(Mp.multiply(mMp));
				}
				if (mF.signum() != 0) {
					sinArg = sinArg.add(F.multiply(mF));
				}
				
				BigDecimal sin = BigDecimal.valueOf(sinArg.sine());
				
				BigDecimal latitude = sin.multiply(mSin);
				
				// Eccentricity correction if M has a multiplier
				// of +/-1 or +/-2
				int m = mM.abs().intValueExact();
				if (m == 1) {
					latitude = latitude.multiply(E);
				} else if (m == 2) {
					latitude = latitude.multiply(Esquared);
				}
				
				return latitude;
			}
		}
		
		/**
		 * Every row except the first has a nonzero multiplier on F, and F's multiplier is odd in
		 * each row.
		 */
		Table45B() {
			//      D  M  Mp  F  Sb
			rows.add(new Row(0, 0, 0, 1, 5128122));
			rows.add(new Row(0, 0, 1, 1, 280602));
			rows.add(new Row(0, 0, 1, -1, 277693));
			rows.add(new Row(2, 0, 0, -1, 173237));
			rows.add(new Row(2, 0, -1, 1, 55413));
			rows.add(new Row(2, 0, -1, -1, 46271));
			rows.add(new Row(2, 0, 0, 1, 32573));
			rows.add(new Row(0, 0, 2, 1, 17198));
			rows.add(new Row(2, 0, 1, -1, 9266));
			rows.add(new Row(0, 0, 2, -1, 8822));
			rows.add(new Row(2, -1, 0, -1, 8216));
			rows.add(new Row(2, 0, -2, -1, 4324));
			rows.add(new Row(2, 0, 1, 1, 4200));
			rows.add(new Row(2, 1, 0, -1, -3359));
			rows.add(new Row(2, -1, -1, 1, 2463));
			rows.add(new Row(2, -1, 0, 1, 2211));
			rows.add(new Row(2, -1, -1, -1, 2065));
			rows.add(new Row(0, 1, -1, -1, -1870));
			rows.add(new Row(4, 0, -1, -1, 1828));
			rows.add(new Row(0, 1, 0, 1, -1794));
			rows.add(new Row(0, 0, 0, 3, -1749));
			rows.add(new Row(0, 1, -1, 1, -1565));
			rows.add(new Row(1, 0, 0, 1, -1491));
			rows.add(new Row(0, 1, 1, 1, -1475));
			rows.add(new Row(0, 1, 1, -1, -1410));
			rows.add(new Row(0, 1, 0, -1, -1344));
			rows.add(new Row(1, 0, 0, -1, -1335));
			rows.add(new Row(0, 0, 3, 1, 1107));
			rows.add(new Row(4, 0, 0, -1, 1021));
			rows.add(new Row(4, 0, -1, 1, 833));
			rows.add(new Row(0, 0, 1, -3, 777));
			rows.add(new Row(4, 0, -2, 1, 671));
			rows.add(new Row(2, 0, 0, -3, 607));
			rows.add(new Row(2, 0, 2, -1, 596));
			rows.add(new Row(2, -1, 1, -1, 491));
			rows.add(new Row(2, 0, -2, 1, -451));
			rows.add(new Row(0, 0, 3, -1, 439));
			rows.add(new Row(2, 0, 2, 1, 422));
			rows.add(new Row(2, 0, -3, -1, 421));
			rows.add(new Row(2, 1, -1, 1, -366));
			rows.add(new Row(2, 1, 0, 1, -351));
			rows.add(new Row(4, 0, 0, 1, 331));
			rows.add(new Row(2, -1, 1, 1, 315));
			rows.add(new Row(2, -2, 0, -1, 302));
			rows.add(new Row(0, 0, 1, 3, -283));
			rows.add(new Row(2, 1, 1, -1, -229));
			rows.add(new Row(1, 1, 0, -1, 223));
			rows.add(new Row(1, 1, 0, 1, 223));
			rows.add(new Row(0, 1, -2, -1, -220));
			rows.add(new Row(2, 1, -1, -1, -220));
			rows.add(new Row(1, 0, 1, 1, -185));
			rows.add(new Row(2, -1, -2, -1, 181));
			rows.add(new Row(0, 1, 2, 1, -177));
			rows.add(new Row(4, 0, -2, -1, 176));
			rows.add(new Row(4, -1, -1, -1, 166));
			rows.add(new Row(1, 0, 1, -1, -164));
			rows.add(new Row(4, 0, 1, -1, 132));
			rows.add(new Row(1, 0, -1, -1, -119));
			rows.add(new Row(4, -1, 0, -1, 115));
			rows.add(new Row(2, -2, 0, 1, 107));
		}
	}
}
