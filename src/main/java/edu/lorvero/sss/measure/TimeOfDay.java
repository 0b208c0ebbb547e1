package edu.lorvero.sss.measure;

import edu.lorvero.sss.util.StringSettable;
import edu.lorvero.sss.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A time of day, held as the time since midnight. The time always lies from zero up to, but not
 * including, the length of the day, and anything past that wraps around: in a 24-hour day 25:00
 * is 01:00 and -01:00 is 23:00. A day is 24 hours unless another length is given.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class TimeOfDay
	implements Cloneable, Comparable<TimeOfDay>, StringSettable<TimeOfDay>, Serializable {

	private static final long serialVersionUID = 1L;

	private static final BigDecimal SECONDS_PER_DAY = new BigDecimal("86400");
	private static final BigDecimal SECONDS_PER_HOUR = new BigDecimal("3600");
	private static final BigDecimal SECONDS_PER_MINUTE = new BigDecimal("60");

	/**
	 * One sidereal day in solar time, 23h 56m 04.0905s.
	 */
	public static final TimeDuration SIDEREAL_DAY_LENGTH =
		new TimeDuration(new BigDecimal("86164.0905308329"), TimeUnits.SECOND);

	/**
	 * toDate uses this zone so that the day starts at UTC midnight whatever the default time zone
	 * is.
	 */
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/** Seconds since midnight. */
	private BigDecimal seconds;
	/** Seconds in a day. */
	private BigDecimal lengthOfDay;

	/**
	 * Midnight of a 24-hour day.
	 */
	public TimeOfDay() {
		seconds = BigDecimal.ZERO;
		lengthOfDay = SECONDS_PER_DAY;
	}

	/**
	 * The parts need not be within their usual ranges, so 12:60:00 is 13:00:00.
	 */
	public TimeOfDay set(int hour, int minute, String second) {
		// The casts to long keep large hours from overflowing int, e.g. 600000 hours is 2160000000
		// seconds.
		BigDecimal total =
			new BigDecimal((long)hour * 3600 + (long)minute * 60).add(new BigDecimal(second.trim()));
		return set(total);
	}

	/**
	 * Sets the time from the number of seconds since midnight.
	 */
	public TimeOfDay set(BigDecimal secondsSinceMidnight) {
		// Wrapping uses the current length of day, so any other length must be set before the
		// time.
		seconds = wrap(secondsSinceMidnight);
		return this;
	}

	/**
	 * Parses text in the forms parse(String) accepts; the length of the day is kept.
	 */
	@Override
	public TimeOfDay set(String text) {
		return set(parseSeconds(text));
	}

	/**
	 * Parses text such as "13:05:30.25" or "13:05", text with units symbols such as
	 * "13h 05m 30.25s" (as Angle.toStringHms writes it) or "3661s", or a plain number of hours.
	 *
	 * @throws IllegalArgumentException if the text is none of these.
	 */
	public static TimeOfDay parse(String text) {
		return new TimeOfDay().set(text);
	}

	/**
	 * Parses the text as parse(String) does, for a day of the given length.
	 */
	public static TimeOfDay parse(String text, TimeDuration lengthOfDay) {
		TimeOfDay tod = new TimeOfDay();
		// The length is set before the text is parsed so that the parsed time wraps within this
		// day.
		tod.lengthOfDay = lengthOfDay.toUnits(TimeUnits.SECOND);
		return tod.set(text);
	}

	private static BigDecimal parseSeconds(String text) {
		String trimmed = text.trim();
		try {
			if (trimmed.contains(":")) {
				// Without a limit, split drops trailing empty parts, so "13:05:" is read as
				// "13:05".
				String[] parts = trimmed.split(":");
				if (parts.length < 2 || parts.length > 3) {
					throw new IllegalArgumentException("Expected hh:mm or hh:mm:ss.");
				}
				// Hours and minutes must be whole numbers; only the seconds may have a fraction.
				BigDecimal total =
					new BigDecimal(Integer.parseInt(parts[0].trim())).multiply(SECONDS_PER_HOUR)
					.add(new BigDecimal(Integer.parseInt(parts[1].trim())).multiply(SECONDS_PER_MINUTE));
				if (parts.length == 3) {
					total = total.add(new BigDecimal(parts[2].trim()));
				}
				return total;
			}
			// A time of day is read like an hour angle, whose seconds are seconds of time.
			return Angle.parse(trimmed, ArcUnits.HOUR).toUnits(ArcUnits.SECOND);
		} catch (Exception ex) {
			// Every failure, including a wrong number of parts, reaches the caller as this
			// exception with the first failure as its cause.
			throw new IllegalArgumentException("Could not parse '" + text + "' as a time of day.", ex);
		}
	}

	/**
	 * Brings a number of seconds into the range from zero up to the length of the day.
	 */
	private BigDecimal wrap(BigDecimal secs) {
		// remainder keeps the sign of the dividend, so -3600 stays -3600, and adding the day makes
		// 82800, or 23:00.
		BigDecimal wrapped = secs.remainder(lengthOfDay);
		if (wrapped.signum() < 0) {
			wrapped = wrapped.add(lengthOfDay);
		}
		return wrapped;
	}

	public TimeDuration getLengthOfDay() {
		return new TimeDuration(lengthOfDay, TimeUnits.SECOND);
	}

	public TimeDuration getTimeSinceMidnight() {
		return new TimeDuration(seconds, TimeUnits.SECOND);
	}

	public int getMinuteOfHour() {
		// For 3723.5 seconds the remainder is 123.5, which is two whole minutes.
		return seconds.remainder(SECONDS_PER_HOUR).divide(SECONDS_PER_MINUTE, 0, RoundingMode.FLOOR).intValue();
	}

	public BigDecimal getSecondOfMinute() {
		return seconds.remainder(SECONDS_PER_MINUTE);
	}

	/**
	 * @return this time as an hour angle: 06:00 is 6 hours, or 90 degrees.
	 */
	public Angle toAngle() {
		return new Angle(seconds, ArcUnits.SECOND);
	}

	/**
	 * Moves this time by the given amount, wrapping past midnight, so 23:00 plus 2 hours is
	 * 01:00.
	 */
	public TimeOfDay add(BigDecimal amount, TimeUnits units) {
		// The amount is converted to seconds first, e.g. 2 hours to 7200.
		return set(seconds.add(units.toUnits(TimeUnits.SECOND, amount)));
	}

	/**
	 * Rounds the seconds half up to the given number of decimal places; 23:59:59.6 rounded to
	 * whole seconds becomes 00:00:00.
	 */
	public TimeOfDay roundSeconds(int decimalPlaces) {
		// Rounding can reach the length of the day, which set wraps to midnight.
		return set(seconds.setScale(decimalPlaces, RoundingMode.HALF_UP));
	}

	/**
	 * @return this time of day, taken as UTC, on today's UTC date.
	 */
	public Date toDate() {
		return toDate(new Date());
	}

	/**
	 * @return this time of day, taken as UTC, on the UTC date of the given date.
	 */
	public Date toDate(Date date) {
		Calendar cal = new GregorianCalendar(UTC);
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Seconds become milliseconds rounded half up, so 0.0005 s adds 1 ms.
		long millis = seconds.movePointRight(3).setScale(0, RoundingMode.HALF_UP).longValue();
		return new Date(cal.getTimeInMillis() + millis);
	}

	/**
	 * Formats the time as hh:mm:ss with up to three decimal places of seconds.
	 */
	@Override
	public String toString() {
		return toString(0, 3);
	}

	/**
	 * Formats the time as hh:mm:ss, with the seconds shown to between minFracDigits and
	 * maxFracDigits decimal places; a negative maxFracDigits shows them unrounded. The seconds
	 * are rounded before the time is split, so 01:59:59.9996 with three places is 02:00:00.
	 */
	public String toString(int minFracDigits, int maxFracDigits) {
		BigDecimal total = seconds;
		// Wrapping after rounding turns 86400.000 into 0, so the hours never read 24 in a 24-hour
		// day.
		if (maxFracDigits >= 0 && total.scale() > maxFracDigits) {
			total = wrap(total.setScale(maxFracDigits, RoundingMode.HALF_UP));
		}
		int hours = total.divide(SECONDS_PER_HOUR, 0, RoundingMode.FLOOR).intValue();
		BigDecimal rest = total.subtract(SECONDS_PER_HOUR.multiply(new BigDecimal(hours)));
		int minutes = rest.divide(SECONDS_PER_MINUTE, 0, RoundingMode.FLOOR).intValue();
		BigDecimal secs = rest.subtract(SECONDS_PER_MINUTE.multiply(new BigDecimal(minutes)));
		String secText =
			StringUtil.getInstance().formatNoScientificNotation(secs, minFracDigits, maxFracDigits);
		StringBuilder buff = new StringBuilder();
		if (hours < 10) { buff.append('0'); }
		buff.append(hours).append(':');
		if (minutes < 10) { buff.append('0'); }
		buff.append(minutes).append(':');
		// total is already rounded to maxFracDigits, so secText shows the same value as secs and
		// needs a leading zero exactly when secs is under ten.
		if (secs.compareTo(BigDecimal.TEN) < 0) { buff.append('0'); }
		buff.append(secText);
		return buff.toString();
	}

	@Override
	public TimeOfDay clone() {
		try {
			// A shallow copy is enough because both fields are immutable BigDecimals that are
			// replaced, never changed.
			return (TimeOfDay)super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Times are equal when they fall at the same moment of days of the same length; the scale of
	 * the seconds does not matter.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) { return true; }
		if (o == null || !o.getClass().equals(getClass())) { return false; }
		TimeOfDay other = (TimeOfDay)o;
		// compareTo ignores scale, so 30.0 and 30 seconds are equal.
		return seconds.compareTo(other.seconds) == 0 &&
			lengthOfDay.compareTo(other.lengthOfDay) == 0;
	}

	@Override
	public int hashCode() {
		int result = 0x11;
		// Stripping trailing zeros makes 30.0 and 30 hash alike, as equals needs.
		result = 0x25 * result + seconds.stripTrailingZeros().hashCode();
		result = 0x25 * result + lengthOfDay.stripTrailingZeros().hashCode();
		return result;
	}

	/**
	 * Orders by the time since midnight. A null time is less than this one.
	 */
	@Override
	public int compareTo(TimeOfDay other) {
		if (other == null) { return 1; }
		// The length of day is not compared, so two times can compare as 0 while equals is false.
		return seconds.compareTo(other.seconds);
	}

	/**
	 * JAXB writes the time as the element's text, with the seconds unrounded.
	 */
	@XmlValue
	private String getStoredText() { return toString(0, -1); }

	/**
	 * JAXB builds the object with the no-argument constructor, so the stored text is read for a
	 * 24-hour day; the length itself is not written.
	 */
	private void setStoredText(String text) { set(text); }
}
