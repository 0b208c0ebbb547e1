package edu.lorvero.sss.measure;

import java.math.BigDecimal;

/**
 * Units of solar (civil) time. A year is the Julian year of 365.25 days. Sidereal time is handled
 * by {@link LocalSiderealTime}.
 * <p>
 * Each unit has a symbol, e.g. "m" for minutes as in "10m", and a short name, e.g. "min" or "sec"
 * as in "meters/sec". Both are accepted when parsing.
 * </p>
 */
public enum TimeUnits implements UnitOfMeasure<TimeUnits> {

	/**
	 * The constants must stay in order from smallest to largest, because TimeDuration.getPart
	 * takes the next ordinal as the next larger unit.
	 */
	MICROSECOND("us", "usec", "0.000001"),
	MILLISECOND("ms", "msec", "0.001"),
	SECOND("s", "sec", "1"),
	MINUTE("m", "min", "60"),
	HOUR("h", "hr", "3600"),
	DAY("d", "day", "86400"),
	/**
	 * This is 365.25 days × 86400 seconds.
	 */
	YEAR("yr", "year", "31557600");

	/**
	 * The units in which durations are compared and divided.
	 */
	public static final TimeUnits STANDARD = SECOND;

	private final String symbol;
	private final String shortName;
	/**
	 * Seconds in one of these units.
	 */
	private final BigDecimal seconds;

	private TimeUnits(String symbol, String shortName, String seconds) {
		this.symbol = symbol;
		this.shortName = shortName;
		// The value is built from text so that fractions such as 0.000001 are exact.
		this.seconds = new BigDecimal(seconds);
	}

	@Override
	public String getSymbol() {
		return symbol;
	}

	@Override
	public boolean symbolsAreCaseSensitive() {
		return false;
	}

	@Override
	public TimeUnits getStandardUnits() {
		return STANDARD;
	}

	@Override
	public TimeUnits getFromString(String unitsText) {
		return UnitsHelper.enumFromString(TimeUnits.class, unitsText);
	}

	@Override
	public BigDecimal toUnits(TimeUnits otherUnits) {
		return toUnits(otherUnits, BigDecimal.ONE);
	}

	@Override
	public BigDecimal toUnits(TimeUnits otherUnits, BigDecimal amountInTheseUnits) {
		// Both units are held as seconds each, e.g. 2 hours in minutes is 120.
		return UnitsHelper.convert(amountInTheseUnits, seconds, otherUnits.seconds);
	}

	/**
	 * @return the short name, e.g. "sec"
	 */
	@Override
	public String toString() {
		return shortName;
	}
}
