package edu.lorvero.sss.measure;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Units of angle. Besides the arc units (degrees, arc-minutes, arc-seconds) there are the time-like
 * units of right ascension and hour angle: a circle is 24 hours, so one hour is 15 degrees.
 * <p>
 * The symbols are plain text, so that sexagesimal text like <code>-107d 37' 03.819"</code> or
 * <code>12h 30m 00.5s</code> can be written and read back.
 * </p>
 */
public enum ArcUnits implements UnitOfMeasure<ArcUnits> {

	/**
	 * Each unit is its third argument in degrees divided by its fourth. A second of time is 1/240
	 * degree, so a circle holds 360 * 240 = 86400 of them.
	 */
	DEGREE("d", "&deg;", "1", "1"),
	/**
	 * Degrees in one radian. Unlike the other units, this ratio to degrees is a rounded decimal.
	 */
	RADIAN("rad", "rad", "57.295779513082320876798154814105170332405472466564321549160243861", "1"),
	ARC_MINUTE("'", "&prime;", "1", "60"),
	ARC_SECOND("\"", "&Prime;", "1", "3600"),
	MILLI_ARC_SECOND("mas", "mas", "1", "3600000"),
	HOUR("h", "h", "15", "1"),
	MINUTE("m", "m", "1", "4"),
	SECOND("s", "s", "1", "240");

	/**
	 * The units in which angles are compared and divided.
	 */
	public static final ArcUnits STANDARD = RADIAN;

	private static final BigDecimal DEGREES_PER_CIRCLE = new BigDecimal("360");

	private final String symbol;
	private final String htmlSymbol;
	/**
	 * One of these units is degrees / perDegree degrees. Kept as a ratio so that conversions among
	 * the sexagesimal units (e.g. 1/240 degree for a second of time) stay exact.
	 */
	private final BigDecimal degrees;
	private final BigDecimal perDegree;

	private ArcUnits(String symbol, String htmlSymbol, String degrees, String perDegree) {
		this.symbol = symbol;
		this.htmlSymbol = htmlSymbol;
		this.degrees = new BigDecimal(degrees);
		this.perDegree = new BigDecimal(perDegree);
	}

	@Override
	public String getSymbol() {
		return symbol;
	}

	/**
	 * @return the symbol as it is written in HTML text, e.g. "&amp;deg;" for degrees
	 */
	public String getHtmlSymbol() {
		return htmlSymbol;
	}

	@Override
	public boolean symbolsAreCaseSensitive() {
		// Matching ignores case, so "H" reads as hours and "D" as degrees.
		return false;
	}

	@Override
	public ArcUnits getStandardUnits() {
		return STANDARD;
	}

	@Override
	public ArcUnits getFromString(String unitsText) {
		return UnitsHelper.enumFromString(ArcUnits.class, unitsText);
	}

	@Override
	public BigDecimal toUnits(ArcUnits otherUnits) {
		return toUnits(otherUnits, BigDecimal.ONE);
	}

	/**
	 * For example, 2 hours in degrees is 2 * 15 * 1 / (1 * 1) = 30, and 1 second of time in
	 * arc-seconds is 1 * 1 * 3600 / (240 * 1) = 15.
	 */
	@Override
	public BigDecimal toUnits(ArcUnits otherUnits, BigDecimal amountInTheseUnits) {
		// amount * (degrees / perDegree) / (other.degrees / other.perDegree), with one division
		return UnitsHelper.divide(
				amountInTheseUnits.multiply(degrees).multiply(otherUnits.perDegree),
				perDegree.multiply(otherUnits.degrees));
	}

	/**
	 * @return the number of these units in a full circle, e.g. 360 for degrees
	 */
	public BigDecimal toFullCircle() {
		return DEGREE.toUnits(this, DEGREES_PER_CIRCLE);
	}

	/**
	 * @return the number of these units in half a circle, e.g. 180 for degrees
	 */
	public BigDecimal toHalfCircle() {
		return DEGREE.toUnits(this, new BigDecimal("180"));
	}

	/**
	 * @return the number of these units in a quarter circle, e.g. 90 for degrees
	 */
	public BigDecimal toQuarterCircle() {
		return DEGREE.toUnits(this, new BigDecimal("90"));
	}

	/**
	 * Splits an angle given in these units into degrees, arc-minutes and arc-seconds.
	 * 
	 * @param value
	 *            the angle in these units
	 * @return whole degrees, whole arc-minutes and arc-seconds; the sign sits on the first part
	 *         that is not zero
	 */
	public Number[] convertToDms(BigDecimal value) {
		return split(toUnits(ARC_SECOND, value));
	}

	/**
	 * Splits an angle given in these units into hours, minutes and seconds (24 hours to a circle).
	 * 
	 * @param value
	 *            the angle in these units
	 * @return whole hours, whole minutes and seconds; the sign sits on the first part that is not
	 *         zero
	 */
	public Number[] convertToHms(BigDecimal value) {
		return split(toUnits(SECOND, value));
	}

	/**
	 * Splits a count of (arc- or time-) seconds into sexagesimal parts.
	 */
	private static Number[] split(BigDecimal seconds) {
		// For example, -3723.5 seconds gives 62 whole minutes and 3.5 seconds, then 1 and 2, so
		// the result is {-1, 2, 3.5}. And -30 seconds gives {0, 0, -30}.
		boolean negative = seconds.signum() < 0;
		BigDecimal abs = seconds.abs();
		BigDecimal sixty = new BigDecimal("60");
		// FLOOR on the absolute value keeps the seconds part in [0, 60).
		BigDecimal totalMinutes = abs.divide(sixty, 0, RoundingMode.FLOOR);
		BigDecimal s = abs.subtract(totalMinutes.multiply(sixty));
		long x = totalMinutes.divide(sixty, 0, RoundingMode.FLOOR).longValue();
		long m = totalMinutes.longValue() - x * 60;
		if (negative) {
			if (x != 0) {
				x = -x;
			} else if (m != 0) {
				m = -m;
			} else {
				s = s.negate();
			}
		}
		return new Number[] { x, m, s };
	}

	/**
	 * Converts degrees, arc-minutes and arc-seconds into the given units. The angle is negative if
	 * any part is negative.
	 * 
	 * @param units
	 *            the units of the result
	 * @param degrees
	 *            whole degrees
	 * @param minutes
	 *            whole arc-minutes
	 * @param seconds
	 *            arc-seconds
	 * @return the angle in the given units
	 */
	public static BigDecimal convertDmsTo(ArcUnits units, int degrees, int minutes, BigDecimal seconds) {
		return ARC_SECOND.toUnits(units, join(degrees, minutes, seconds));
	}

	/**
	 * Converts hours, minutes and seconds (24 hours to a circle) into the given units. The angle is
	 * negative if any part is negative.
	 * 
	 * @param units
	 *            the units of the result
	 * @param hours
	 *            whole hours
	 * @param minutes
	 *            whole minutes
	 * @param seconds
	 *            seconds
	 * @return the angle in the given units
	 */
	public static BigDecimal convertHmsTo(ArcUnits units, int hours, int minutes, BigDecimal seconds) {
		return SECOND.toUnits(units, join(hours, minutes, seconds));
	}

	/**
	 * @return the total number of seconds in the three sexagesimal parts
	 */
	private static BigDecimal join(int x, int minutes, BigDecimal seconds) {
		// The long casts keep degrees or hours times 3600 from overflowing int. Signs are dropped
		// here and applied once below.
		BigDecimal total = new BigDecimal(Math.abs((long) x) * 3600 + Math.abs((long) minutes) * 60)
				.add(seconds.abs());
		// A sign on any part negates the whole, so (1, -2, 3.5) and (-1, 2, 3.5) both give -3723.5
		// seconds.
		boolean negative = x < 0 || minutes < 0 || seconds.signum() < 0;
		return negative ? total.negate() : total;
	}
}
