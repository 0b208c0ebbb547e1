/*
 * Represents an instant as a Julian date held as a BigDecimal, kept in step with its modified
 * Julian date and an equivalent java.util.Date. Every constructor and mutator ends in one of two
 * private setValues overloads that assign all three fields together. The numeric path derives the
 * Date through calcGregorianDate, and the Date path derives the Julian date through
 * calcJulianDate. Both conversions count milliseconds from the MJD-zero instant, 1858-11-17 00:00
 * UTC. Mutators return this for chaining, and equality, ordering and hashing use only the Julian
 * date.
 */
package edu.lorvero.sss.measure;

import edu.lorvero.sss.math.MathUtil;
import edu.lorvero.sss.util.StringSettable;
import edu.lorvero.sss.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class JulianDate implements
	Cloneable, Comparable<JulianDate>,
	StringSettable<JulianDate>, Serializable {

	private static final long serialVersionUID = 1L;
	private static final BigDecimal JULIAN_DATE_AT_MJD_ZERO;
	private static final Date UTC_DATE_AT_MJD_ZERO;
	private static final GregorianCalendar GREGORIAN_UTC_CALENDAR =
		new GregorianCalendar(TimeZone.getTimeZone("GMT+0"));
	static {
		JULIAN_DATE_AT_MJD_ZERO = Qty.rescale(new BigDecimal("2400000.5"));
		// clear() zeroes every field, including milliseconds, before set(); month 10 is November
		// because Calendar months count from zero.
		GREGORIAN_UTC_CALENDAR.clear();
		GREGORIAN_UTC_CALENDAR.set(1858, 10, 17, 0, 0, 0);
		UTC_DATE_AT_MJD_ZERO = GREGORIAN_UTC_CALENDAR.getTime();
	}
	/**
	 * Must follow the static block, because static initializers run in textual order and
	 * UTC_DATE_AT_MJD_ZERO is still null before that block has run.
	 */
	private static final long MILLISECONDS_AT_MJD_ZERO =
		UTC_DATE_AT_MJD_ZERO.getTime();
	private static final Calendar LOCAL_CALENDAR = Calendar.getInstance();
	/**
	 * Shared calendar whose time zone toTimeOfDay replaces on each call.
	 */
	private static final Calendar CALENDAR = Calendar.getInstance();

	private Date gd; // Gregorian date

	// invariant: this value remains in synch with gd
	private BigDecimal jd; // Julian date
	/**
	 * Always equals jd minus 2400000.5, rescaled.
	 */
	private BigDecimal mjd;

	// used for cloning
	private static JulianDate CLONE_BASE = null;

	public JulianDate() { this(new Date()); }

	/**
	 * A null argument falls back to the current time, which the two set overloads below do not do.
	 */
	public JulianDate(Date gregorianCalendarDate) {
		Date d = (gregorianCalendarDate == null) ?
			new Date() :
			gregorianCalendarDate;
		setValues(d);
	}

	public JulianDate(BigDecimal julianDate) { setValues(julianDate); }

	public JulianDate(String julianDate) { setValues(julianDate); }

	public JulianDate(int julianDayNumber) { setValues(julianDayNumber); }

	public static JulianDate makeMjdZero() {
		return new JulianDate(JULIAN_DATE_AT_MJD_ZERO);
	}

	/**
	 * Creates a JulianDate by cloning an internal prototype
	 * JulianDate and setting it from the given modified Julian date.
	 */
	public static JulianDate makeFromMjd(BigDecimal modifiedJulianDate) {
		// The prototype is created lazily on the first call and stays unchanged, because setValues
		// assigns new field objects on the clone instead of altering the shared ones.
		if (CLONE_BASE == null) {
			CLONE_BASE = new JulianDate();
		}
		JulianDate jd = CLONE_BASE.clone();
		return jd.setFromMjd(modifiedJulianDate);
	}

	/**
	 * Creates a JulianDate by cloning an internal prototype
	 * JulianDate and setting it from the given modified Julian date.
	 */
	public static JulianDate makeFromMjd(String modifiedJulianDate) {
		if (CLONE_BASE == null) {
			CLONE_BASE = new JulianDate();
		}
		JulianDate clone = CLONE_BASE.clone();
		return clone.setFromMjd(modifiedJulianDate);
	}

	public JulianDate set() { return set(new Date()); }
	/**
	 * Stores the caller's Date object itself; a null argument reaches calcJulianDate and throws
	 * NullPointerException.
	 */
	public JulianDate set(Date gregorianCalendarDate) {
		setValues(gregorianCalendarDate);
		return this;
	}

	public JulianDate set(int julianDayNumber) {
		setValues(julianDayNumber);
		return this;
	}

	public JulianDate set(BigDecimal julianDate) {
		setValues(julianDate);
		return this;
	}

	@Override
	public JulianDate set(String julianDate) {
		setValues(julianDate);
		return this;
	}

	/**
	 * For example, MJD 0 gives JD 2400000.5, and MJD 51544.5 gives JD 2451545.0.
	 */
	public JulianDate setFromMjd(BigDecimal modifiedJulianDate) {
		BigDecimal julianDate =
			modifiedJulianDate.add(JULIAN_DATE_AT_MJD_ZERO);
		return set(julianDate);
	}

	public JulianDate setFromMjd(String modifiedJulianDate) {
		return setFromMjd(new BigDecimal(modifiedJulianDate));
	}

	/**
	 * Changes this instance in place; negative days move the date earlier.
	 */
	public JulianDate add(BigDecimal days) {
		setValues(jd.add(days));
		return this;
	}

	public JulianDate add(TimeDuration duration) {
		return add(duration.toUnits(TimeUnits.DAY));
	}

	public JulianDate subtract(BigDecimal days) {
		setValues(jd.subtract(days));
		return this;
	}

	public JulianDate subtract(TimeDuration duration) {
		return subtract(duration.toUnits(TimeUnits.DAY));
	}

	/**
	 * Returns the absolute difference, so the order of the two dates does not matter.
	 */
	public TimeDuration timeBetween(JulianDate otherDate) {
		if (otherDate == null) {
			throw new IllegalArgumentException("otherDate may not be null.");
		}
		BigDecimal deltaDays = jd.subtract(otherDate.jd).abs();
		return new TimeDuration(Qty.rescale(deltaDays), TimeUnits.DAY);
	}

	public BigDecimal value() { return jd; }

	/**
	 * intValue truncates, so JD 2451545.75 gives day number 2451545, and fraction() then gives
	 * 0.75.
	 */
	public int dayNumber() { return jd.intValue(); }

	public BigDecimal fraction() {
		return Qty.rescale(jd.subtract(new BigDecimal(dayNumber())));
	}

	public BigDecimal modifiedValue() { return mjd; }

	/**
	 * Truncates toward zero, so MJD -0.25 gives day 0 and a modified fraction of -0.25.
	 */
	public int modifiedDayNumber() { return mjd.intValue(); }

	public BigDecimal modifiedFraction() {
		return Qty.rescale(mjd.subtract(new BigDecimal(modifiedDayNumber())));
	}

	public boolean isBefore(JulianDate other) {
		return compareTo(other) < 0;
	}

	public boolean isAfter(JulianDate other) {
		return compareTo(other) > 0;
	}

	/**
	 * Returns a copy so callers cannot alter the stored Date.
	 */
	public Date toDate() { return (Date)gd.clone(); }

	private static final BigDecimal JULIAN_DATE_AT_EPOCH_2000 =
		new BigDecimal("2451545.0");
	private static final BigDecimal JULIAN_YEAR_IN_DAYS =
		new BigDecimal("365.25");
	private static final BigDecimal TWO_THOUSAND =
		new BigDecimal("2000.0");
	/**
	 * Computes a Julian epoch: for JD 2451910.25, (2451910.25 - 2451545.0) / 365.25 = 1, plus 2000
	 * gives 2001.
	 */
	public BigDecimal toEpoch() {
		return value().
			subtract(JULIAN_DATE_AT_EPOCH_2000).
			divide(JULIAN_YEAR_IN_DAYS, MathUtil.MC_INTERM_CALCS).
			add(TWO_THOUSAND);
	}

	/**
	 * Uses the JVM default time zone as it was when the class was initialized.
	 */
	public TimeOfDay toTimeOfDayLocal() {
		return makeTimeOfDay(LOCAL_CALENDAR);
	}

	public TimeOfDay toTimeOfDayUtc() {
		return makeTimeOfDay(GREGORIAN_UTC_CALENDAR);
	}

	public TimeOfDay toTimeOfDay(TimeZone timeZone) {
		CALENDAR.setTimeZone(timeZone);
		return makeTimeOfDay(CALENDAR);
	}

	/**
	 * Reads the fields of the stored instant in the calendar's zone; HOUR_OF_DAY runs from 0 to
	 * 23.
	 */
	private TimeOfDay makeTimeOfDay(Calendar cal) {
		TimeOfDay tod = new TimeOfDay();
		cal.setTime(gd);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		int milli = cal.get(Calendar.MILLISECOND);
		// milliseconds padded to three digits, e.g. 5 ms -> ".005"
		String second = Integer.toString(sec) + "." + Integer.toString(1000 + milli).substring(1);
		tod.set(hour, minute, second);
		return tod;
	}

	@Override
	public String toString() {
		return StringUtil.getInstance().formatNoScientificNotation(jd);
	}

	public String toString(int minFracDigits, int maxFracDigits) {
		return StringUtil.getInstance().
			formatNoScientificNotation(jd, minFracDigits, maxFracDigits);
	}

	public String toStringMjd() {
		return StringUtil.getInstance().formatNoScientificNotation(mjd);
	}

	public String toStringMjd(int minFracDigits, int maxFracDigits) {
		return StringUtil.getInstance().
			formatNoScientificNotation(mjd, minFracDigits, maxFracDigits);
	}

	private void setValues(int julianDayNumber) {
		setValues(new BigDecimal(julianDayNumber));
	}

	private void setValues(String julianDate) {
		setValues(new BigDecimal(julianDate));
	}

	/**
	 * The order matters: mjd and gd are both derived from the already rescaled jd.
	 */
	private void setValues(BigDecimal julianDate) {
		jd = Qty.rescale(julianDate);
		mjd = Qty.rescale(jd.subtract(JULIAN_DATE_AT_MJD_ZERO));
		gd = calcGregorianDate(jd);
	}

	/**
	 * Here the Date is the source, and jd is computed from it before mjd.
	 */
	private void setValues(Date gregorianCalendarDate) {
		gd = gregorianCalendarDate;
		jd = Qty.rescale(calcJulianDate(gd));
		mjd = Qty.rescale(jd.subtract(JULIAN_DATE_AT_MJD_ZERO));
	}

	/**
	 * For example, 2000-01-01 12:00 UTC lies 51544.5 days after MJD zero, which gives JD
	 * 2451545.0.
	 */
	private BigDecimal calcJulianDate(Date gregDate) {
		BigDecimal deltaMs =
			new BigDecimal(gregDate.getTime() - MILLISECONDS_AT_MJD_ZERO);
		BigDecimal deltaDays =
			DAYS_PER_MS.multiply(deltaMs);
		return JULIAN_DATE_AT_MJD_ZERO.add(deltaDays);
	}

	private static final BigDecimal MS_PER_DAY =
		TimeUnits.DAY.toUnits(TimeUnits.MILLISECOND);
	private static final BigDecimal DAYS_PER_MS =
		TimeUnits.MILLISECOND.toUnits(TimeUnits.DAY);
	private Date calcGregorianDate(BigDecimal julianDate) {
		BigDecimal deltaDays = julianDate.subtract(JULIAN_DATE_AT_MJD_ZERO);
		// One day after MJD zero gives 86400000 ms; fractional milliseconds are rounded half up
		// before conversion to long.
		BigDecimal deltaMs = MS_PER_DAY.multiply(deltaDays);
		deltaMs = MathUtil.setDecimalPlaces(deltaMs, 0, RoundingMode.HALF_UP);
		long ms = MILLISECONDS_AT_MJD_ZERO + deltaMs.longValue();
		// Returns a new Date from getTime(), so the shared calendar is not exposed.
		GREGORIAN_UTC_CALENDAR.setTimeInMillis(ms);
		return GREGORIAN_UTC_CALENDAR.getTime();
	}

	@Override
	public JulianDate clone() {
		JulianDate clone = null;
		try {
			// Makes a shallow copy that shares jd, mjd and gd, which works because the setters
			// replace these fields rather than mutating them.
			clone = (JulianDate)super.clone();
			return clone;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) { return true; }
		if (o == null) { return false; }
		// Requires the exact same class, so a subclass instance never equals a JulianDate.
		if (!o.getClass().equals(getClass())) { return false; }

		JulianDate other = (JulianDate)o;

		// Uses compareTo, so Julian dates that differ only in BigDecimal scale count as equal.
		return compareTo(other) == 0;
	}

	@Override
	public int hashCode() {

		// need not start with a prime
		int result = 0x11;

		// 0x25 is prime
		result = 0x25 * result + jd.hashCode();
		return result;
	}

	@Override
	public int compareTo(JulianDate otherDate) {
		// A null argument orders before every date.
		if (otherDate == null) { return 1; }
		return jd.compareTo(otherDate.jd);
	}

}
