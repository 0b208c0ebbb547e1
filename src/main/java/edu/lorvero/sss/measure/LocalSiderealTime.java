package edu.lorvero.sss.measure;

import edu.lorvero.sss.math.MathUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Date;
import java.util.TimeZone;

/**
 * An instant seen through the sidereal clock at one longitude. The instant is kept as a Julian
 * date (UT), and the local sidereal time follows from it and the longitude.
 * <p>
 * Local sidereal time is counted without a break as a number of sidereal days. Its whole part is
 * the LST day number and its fraction the sidereal time of day. Day zero begins at the first
 * Greenwich sidereal midnight before MJD zero (1858-11-17 00:00 UT), and a longitude west of
 * Greenwich starts each day later. Greenwich mean sidereal time follows the IAU 1982 formula, in
 * the form of Meeus (Astronomical Algorithms, 12.4):
 * </p>
 * <pre>
 *   GMST = 280.46061837 + 360.98564736629 D + 0.000387933 T^2 - T^3 / 38710000  degrees
 * </pre>
 * <p>
 * where D is the number of days, and T the number of Julian centuries, since JD 2451545.0 (UT).
 * At 2000-01-01 12:00 UT this gives 18h 41m 50.548s.
 * </p>
 * <p>
 * Without a location the VLA's longitude is used.
 * </p>
 */
public class LocalSiderealTime implements Cloneable, Comparable<LocalSiderealTime>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Dividing by 360, 86400, 36525 or the sidereal ratio gives no finite decimal, so BigDecimal
	 * needs this context or it throws.
	 */
	private static final MathContext MC = MathUtil.MC_INTERM_CALCS;

	/**
	 * The number of sidereal days in one solar day.
	 */
	private static final BigDecimal SIDEREAL_PER_SOLAR = new BigDecimal("1.002737909350795");

	/**
	 * These constants must stay above DEGREES_AT_DAY_ZERO. Static fields are set in textual order,
	 * and gmstDegrees reads them when that field is computed.
	 */
	private static final BigDecimal JD_AT_J2000 = new BigDecimal("2451545.0");
	private static final BigDecimal DAYS_PER_CENTURY = new BigDecimal("36525");
	private static final BigDecimal GMST_AT_J2000 = new BigDecimal("280.46061837");
	private static final BigDecimal GMST_PER_DAY = new BigDecimal("360.98564736629");
	private static final BigDecimal GMST_T2 = new BigDecimal("0.000387933");
	private static final BigDecimal GMST_T3_DIVISOR = new BigDecimal("38710000");
	private static final BigDecimal DEGREES_PER_CIRCLE = new BigDecimal("360");
	private static final BigDecimal SECONDS_PER_DAY = new BigDecimal("86400");

	/**
	 * The whole circles of Greenwich sidereal time, in degrees, at the start of LST day zero.
	 */
	private static final BigDecimal DEGREES_AT_DAY_ZERO =
		gmstDegrees(JulianDate.makeMjdZero().value())
			.divide(DEGREES_PER_CIRCLE, 0, RoundingMode.FLOOR).multiply(DEGREES_PER_CIRCLE);

	/**
	 * Longitude keeps this west longitude as about 252.38 degrees, and longitudeEastDegrees turns
	 * it back into -107.62.
	 */
	private static final Longitude VLA_LONGITUDE = Longitude.parse("-107d 37' 03.819\"");

	private JulianDate solarTime;
	private Longitude longitude;

	/**
	 * Now, at the VLA.
	 */
	public LocalSiderealTime() {
		this(null, VLA_LONGITUDE, null);
	}

	/**
	 * The given moment at the VLA; a null date means now.
	 */
	public LocalSiderealTime(Date solarTime) {
		this(solarTime, VLA_LONGITUDE, null);
	}

	/**
	 * The given moment at the given longitude; a null date means now. The longitude is copied.
	 * The time zone is not kept, since the sidereal time does not depend on it.
	 */
	public LocalSiderealTime(Date solarTime, Longitude longitude, TimeZone timeZone) {
		setSolarTime(solarTime);
		// A null longitude throws NullPointerException here.
		this.longitude = longitude.clone();
	}

	/**
	 * The moment at the VLA when the sidereal clock shows the given time on the given LST day.
	 */
	public LocalSiderealTime(int dayNumber, TimeOfDay siderealTime) {
		// this() sets the longitude and the solar time first, because setSiderealDays reads the
		// longitude and writes into the existing solar time.
		this();
		setSiderealDays(new BigDecimal(dayNumber).add(toDayFraction(siderealTime)));
	}

	/**
	 * Sets the moment, keeping the location; a null date means now. The date is copied.
	 */
	public LocalSiderealTime setSolarTime(Date solarTime) {
		this.solarTime = new JulianDate(solarTime == null ? null : (Date)solarTime.clone());
		return this;
	}

	/**
	 * Moves to another place, keeping the moment, so the sidereal time changes. The longitude is
	 * copied; the time zone is not kept.
	 */
	public void setLocationAndTimeZone(Longitude longitude, TimeZone timeZone) {
		this.longitude = longitude.clone();
	}

	/**
	 * Keeps the LST day and moves to the moment within it when the sidereal clock shows the given
	 * time.
	 */
	public LocalSiderealTime setSiderealTime(TimeOfDay siderealTime) {
		// The day number is read before the move, so an earlier time of day moves the moment back
		// within the same LST day.
		setSiderealDays(new BigDecimal(getDayNumber()).add(toDayFraction(siderealTime)));
		return this;
	}

	/**
	 * Moves forward, by less than one sidereal day, to the next moment when the sidereal clock
	 * shows the given time. If it shows that time already, nothing changes.
	 */
	public LocalSiderealTime advanceTo(TimeOfDay siderealTime) {
		BigDecimal now = getSiderealDays();
		BigDecimal target = new BigDecimal(getDayNumber()).add(toDayFraction(siderealTime));
		// A target equal to now stays on this day, and only an earlier one is pushed a day on. At
		// day 100, 20:00, asking for 06:00 gives day 101, 06:00.
		if (target.compareTo(now) < 0) {
			target = target.add(BigDecimal.ONE);
		}
		setSiderealDays(target);
		return this;
	}

	/**
	 * Moves by a span of sidereal time; 24 sidereal hours are one sidereal day.
	 */
	public LocalSiderealTime addSidereal(TimeDuration siderealDuration) {
		// 24 sidereal hours add 23h 56m 04.09s of solar time.
		return addSolar(siderealToSolar(siderealDuration));
	}

	public LocalSiderealTime subtractSidereal(TimeDuration siderealDuration) {
		// The same conversion is used, applied in place to the held Julian date.
		solarTime.subtract(siderealToSolar(siderealDuration));
		return this;
	}

	/**
	 * Moves by a span of solar time.
	 */
	public LocalSiderealTime addSolar(TimeDuration solarDuration) {
		solarTime.add(solarDuration);
		return this;
	}

	/**
	 * Rounds the seconds of the sidereal time of day half up to the given number of decimal
	 * places. The moment moves with them, into the next LST day if the rounding reaches midnight.
	 */
	public LocalSiderealTime roundSeconds(int decimalPlaces) {
		BigDecimal days = getSiderealDays();
		// Floor rather than truncation keeps the fraction between zero and one before day zero, so
		// -0.25 days is day -1 at 18:00.
		BigDecimal dayNumber = days.setScale(0, RoundingMode.FLOOR);
		// At 6 sidereal hours the fraction is 0.25, or 21600 seconds. Rounding 86399.96 to one
		// place gives 86400.0, which the next step turns into the following day.
		BigDecimal seconds = days.subtract(dayNumber).multiply(SECONDS_PER_DAY)
			.setScale(decimalPlaces, RoundingMode.HALF_UP);
		setSiderealDays(dayNumber.add(seconds.divide(SECONDS_PER_DAY, MC)));
		return this;
	}

	/**
	 * @return the LST day number; it rises by one at each local sidereal midnight.
	 */
	public int getDayNumber() {
		return getSiderealDays().setScale(0, RoundingMode.FLOOR).intValue();
	}

	/**
	 * @return the time shown by the sidereal clock, in a 24-hour (sidereal) day.
	 */
	public TimeOfDay toTimeOfDay() {
		BigDecimal days = getSiderealDays();
		BigDecimal fraction = days.subtract(days.setScale(0, RoundingMode.FLOOR));
		return new TimeOfDay().set(fraction.multiply(SECONDS_PER_DAY));
	}

	/**
	 * @return the moment as a Date, to the nearest millisecond.
	 */
	public Date toDate() { return solarTime.toDate(); }

	/**
	 * @return a copy of the moment as a Julian date.
	 */
	public JulianDate toJulianDate() { return solarTime.clone(); }

	/**
	 * The hour angle of a right ascension is the local sidereal time less the right ascension;
	 * it is positive after the transit.
	 */
	public Longitude getHourAngle(Longitude rightAscension) {
		// The result is a Longitude, so it lies from zero up to a full circle: LST 2h and RA 5h
		// give an hour angle of 21h, not -3h.
		return new Longitude(toAngle()).subtract(rightAscension.toAngle());
	}

	/**
	 * The right ascension at an hour angle is the local sidereal time less the hour angle.
	 */
	public Longitude getRightAscension(Longitude hourAngle) {
		return new Longitude(toAngle()).subtract(hourAngle.toAngle());
	}

	/**
	 * @return the local sidereal time of day as an angle in degrees.
	 */
	private Angle toAngle() {
		BigDecimal days = getSiderealDays();
		BigDecimal fraction = days.subtract(days.setScale(0, RoundingMode.FLOOR));
		return new Angle(fraction.multiply(DEGREES_PER_CIRCLE), ArcUnits.DEGREE);
	}

	public boolean isBefore(LocalSiderealTime other) { return compareTo(other) < 0; }

	public boolean isAfter(LocalSiderealTime other) { return compareTo(other) > 0; }

	/**
	 * @return the duration in sidereal time, in the same units, of a span of solar time: 24
	 *         solar hours are 24.0657 sidereal hours.
	 */
	public static TimeDuration solarToSidereal(TimeDuration solarDuration) {
		return new TimeDuration(solarDuration.getValue().multiply(SIDEREAL_PER_SOLAR),
								solarDuration.getUnits());
	}

	/**
	 * @return the duration in solar time, in the same units, of a span of sidereal time: 24
	 *         sidereal hours are 23h 56m 04.09s of solar time.
	 */
	public static TimeDuration siderealToSolar(TimeDuration siderealDuration) {
		return new TimeDuration(siderealDuration.getValue().divide(SIDEREAL_PER_SOLAR, MC),
								siderealDuration.getUnits());
	}

	/**
	 * @return Greenwich mean sidereal time in degrees, not reduced to one circle.
	 */
	private static BigDecimal gmstDegrees(BigDecimal julianDate) {
		BigDecimal d = julianDate.subtract(JD_AT_J2000);
		// At J2000 itself d and t are zero and only the constant is left: 280.46061837 degrees, or
		// 18h 41m 50.548s.
		BigDecimal t = d.divide(DAYS_PER_CENTURY, MC);
		return GMST_AT_J2000
			.add(GMST_PER_DAY.multiply(d))
			.add(GMST_T2.multiply(t.pow(2)))
			.subtract(t.pow(3).divide(GMST_T3_DIVISOR, MC));
	}

	/**
	 * @return the local sidereal time as a number of sidereal days since the start of day zero.
	 */
	private BigDecimal getSiderealDays() {
		// GMST is not reduced to one circle, so the whole circles past DEGREES_AT_DAY_ZERO count
		// the days. Adding the east longitude makes a west site's day start later.
		BigDecimal degrees = gmstDegrees(solarTime.value())
			.add(longitudeEastDegrees())
			.subtract(DEGREES_AT_DAY_ZERO);
		return degrees.divide(DEGREES_PER_CIRCLE, MC);
	}

	/**
	 * Sets the moment at which the local sidereal time is the given number of sidereal days. The
	 * linear part of the formula gives a first guess, and two Newton steps take in the rest.
	 */
	private void setSiderealDays(BigDecimal siderealDays) {
		// This inverts getSiderealDays, turning the sidereal days back into GMST degrees and then
		// solving for the Julian date.
		BigDecimal targetGmst = siderealDays.multiply(DEGREES_PER_CIRCLE)
			.add(DEGREES_AT_DAY_ZERO)
			.subtract(longitudeEastDegrees());
		// The first guess uses only the linear term, and the loop below takes in the T^2 and T^3
		// terms.
		BigDecimal jd = JD_AT_J2000.add(
			targetGmst.subtract(GMST_AT_J2000).divide(GMST_PER_DAY, MC));
		for (int i = 0; i < 2; i++) {
			// Each step divides the error by the linear rate alone, because for dates within
			// centuries of J2000 the T terms add only a tiny part to that rate.
			BigDecimal error = gmstDegrees(jd).subtract(targetGmst);
			jd = jd.subtract(error.divide(GMST_PER_DAY, MC));
		}
		// The existing JulianDate is updated in place, and a clone made earlier keeps its own
		// copy.
		solarTime.set(jd);
	}

	/**
	 * Longitudes are kept from zero to a full circle, so one of more than a half circle lies west
	 * and is taken as negative; the VLA's 252.38 degrees is -107.62.
	 */
	private BigDecimal longitudeEastDegrees() {
		BigDecimal degrees = longitude.toUnits(ArcUnits.DEGREE);
		// Exactly 180 degrees stays positive, and only values above it become west.
		if (degrees.compareTo(new BigDecimal("180")) > 0) {
			degrees = degrees.subtract(DEGREES_PER_CIRCLE);
		}
		return degrees;
	}

	private static BigDecimal toDayFraction(TimeOfDay siderealTime) {
		return siderealTime.getTimeSinceMidnight().toUnits(TimeUnits.SECOND)
			.divide(SECONDS_PER_DAY, MC);
	}

	@Override
	public LocalSiderealTime clone() {
		try {
			LocalSiderealTime clone = (LocalSiderealTime)super.clone();
			// add, subtract and set change JulianDate in place, so a clone needs its own.
			clone.solarTime = solarTime.clone();
			clone.longitude = longitude.clone();
			return clone;
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Two are equal when they hold the same moment at the same longitude.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) { return true; }
		if (o == null || !o.getClass().equals(getClass())) { return false; }
		LocalSiderealTime other = (LocalSiderealTime)o;
		// Longitude counts here but not in compareTo, so the same moment at two longitudes
		// compares as zero yet is not equal, and a TreeSet would keep only one of them.
		return solarTime.equals(other.solarTime) && longitude.equals(other.longitude);
	}

	@Override
	public int hashCode() {
		int result = 0x11;
		result = 0x25 * result + solarTime.hashCode();
		result = 0x25 * result + longitude.hashCode();
		return result;
	}

	/**
	 * Orders by the moment. A null time is less than this one.
	 */
	@Override
	public int compareTo(LocalSiderealTime other) {
		// A null other sorts first.
		if (other == null) { return 1; }
		return solarTime.compareTo(other.solarTime);
	}

	/**
	 * @return the LST day number and the sidereal time of day, e.g. "61210 13:05:30.25".
	 */
	@Override
	public String toString() {
		return getDayNumber() + " " + toTimeOfDay();
	}
}
