package edu.lorvero.sss.measure;

import edu.lorvero.sss.math.RealInterval;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A span of the day from a start time up to an end time. The span may run past midnight, so
 * 22:00 to 02:00 is four hours long. A start equal to the end spans the whole day, as does the
 * default interval, 00:00 to 00:00.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = {"storedStart", "storedEnd"})
public class TimeOfDayInterval implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private static final BigDecimal TWO = new BigDecimal("2");

	private TimeOfDay start;
	private TimeOfDay end;

	/**
	 * The whole day, from midnight to midnight.
	 */
	public TimeOfDayInterval() {
		this(new TimeOfDay(), new TimeOfDay());
	}

	/**
	 * The times are copied.
	 */
	public TimeOfDayInterval(TimeOfDay start, TimeOfDay end) {
		// TimeOfDay is mutable, so the interval keeps its own copies.
		this.start = start.clone();
		this.end = end.clone();
	}

	/**
	 * Parses two times of day joined by the separator, such as "22:00:00-02:00:00" with a
	 * separator of "-". Each time is read by TimeOfDay.parse.
	 *
	 * @throws IllegalArgumentException if the text is not two times joined by the separator.
	 */
	public static TimeOfDayInterval parse(String text, String separator) {
		// The first occurrence is taken, so the separator must not appear inside the first time.
		int pos = text.indexOf(separator);
		if (pos < 0) {
			throw new IllegalArgumentException("Could not find '" + separator + "' in '" + text + "'.");
		}
		TimeOfDay first = TimeOfDay.parse(text.substring(0, pos));
		TimeOfDay second = TimeOfDay.parse(text.substring(pos + separator.length()));
		return new TimeOfDayInterval(first, second);
	}

	public TimeOfDay getStart() { return start.clone(); }

	public TimeOfDay getEnd() { return end.clone(); }

	// equals also compares the lengths of day.
	public boolean spansWholeDay() { return start.equals(end); }

	/**
	 * @return the time from the start to the end, going forward past midnight when the end is
	 *         earlier; a whole day when the two are equal.
	 */
	private BigDecimal getWidthInSeconds() {
		// Only the start's length of day is used.
		BigDecimal length = start.getLengthOfDay().toUnits(TimeUnits.SECOND);
		BigDecimal width = secondsOf(end).subtract(secondsOf(start));
		// Using <= 0 makes equal times a whole day rather than zero. For 22:00 to 02:00, 7200 -
		// 79200 = -72000, and adding 86400 gives 14400 seconds.
		if (width.signum() <= 0) {
			width = width.add(length);
		}
		return width;
	}

	/**
	 * @return the time halfway from the start to the end, so the center of 22:00 to 02:00 is
	 *         00:00.
	 */
	public TimeOfDay getCenterTime() {
		// Halving a BigDecimal always gives a terminating decimal, so this exact divide never
		// throws.
		BigDecimal halfWidth = getWidthInSeconds().divide(TWO);
		// add changes the TimeOfDay it is called on, so it works on a clone to leave the start
		// alone.
		return start.clone().add(halfWidth, TimeUnits.SECOND);
	}

	/**
	 * The start is inside and the end is not, except that a whole-day interval holds every time.
	 */
	public boolean contains(TimeOfDay time) {
		return contains(time, RealInterval.IntervalType.LOW_CLOSED_HIGH_OPEN);
	}

	/**
	 * The interval type says whether the start and the end are inside.
	 */
	public boolean contains(TimeOfDay time, RealInterval.IntervalType type) {
		// This is checked first so that a whole-day interval holds its end points whatever the
		// type says.
		if (spansWholeDay()) {
			return true;
		}
		// compareTo looks only at the seconds.
		if (time.compareTo(start) == 0) {
			return type.containsLowEndPoint();
		}
		if (time.compareTo(end) == 0) {
			return type.containsHighEndPoint();
		}
		// Measured forward from the start, the time is inside when it comes before the end.
		BigDecimal length = start.getLengthOfDay().toUnits(TimeUnits.SECOND);
		BigDecimal offset = secondsOf(time).subtract(secondsOf(start));
		// For 01:00 in 22:00 to 02:00, 3600 - 79200 + 86400 = 10800, which is less than the width
		// 14400, so the time is inside.
		if (offset.signum() < 0) {
			offset = offset.add(length);
		}
		// Both end points were handled above, so the comparison here is strict.
		return offset.compareTo(getWidthInSeconds()) < 0;
	}

	private static BigDecimal secondsOf(TimeOfDay time) {
		return time.getTimeSinceMidnight().toUnits(TimeUnits.SECOND);
	}

	/**
	 * @return the start and end joined by the separator, in the form parse reads.
	 */
	public String toString(String separator) {
		return start.toString() + separator + end.toString();
	}

	@Override
	public String toString() { return toString("-"); }

	@Override
	public TimeOfDayInterval clone() {
		try {
			TimeOfDayInterval clone = (TimeOfDayInterval)super.clone();
			// These are deep copies, since TimeOfDay is mutable.
			clone.start = start.clone();
			clone.end = end.clone();
			return clone;
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) { return true; }
		if (o == null || !o.getClass().equals(getClass())) { return false; }
		TimeOfDayInterval other = (TimeOfDayInterval)o;
		return start.equals(other.start) && end.equals(other.end);
	}

	@Override
	public int hashCode() {
		int result = 0x11;
		result = 0x25 * result + start.hashCode();
		result = 0x25 * result + end.hashCode();
		return result;
	}

	@XmlElement(name = "start", required = true)
	private TimeOfDay getStoredStart() { return start; }

	// JAXB sets the fields directly, without copying.
	private void setStoredStart(TimeOfDay t) { start = t; }

	@XmlElement(name = "end", required = true)
	private TimeOfDay getStoredEnd() { return end; }

	private void setStoredEnd(TimeOfDay t) { end = t; }
}
