package edu.lorvero.sss.measure;

import edu.lorvero.sss.util.DateUtility;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A span of time from a start date up to an end date: the start is inside the interval and the
 * end is not. The default interval runs from the early date to the late date of DateUtility, so
 * it holds every date a program meets.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class TimeInterval implements Cloneable, Comparable<TimeInterval>, Serializable {

	private static final long serialVersionUID = 1L;

	private Date start;
	private Date end;

	/**
	 * From DateUtility's early date to its late date.
	 */
	public TimeInterval() {
		this(DateUtility.createEarlyDate(), DateUtility.createLateDate());
	}

	/**
	 * @see #set(Date, Date)
	 */
	public TimeInterval(Date start, Date end) {
		set(start, end);
	}

	/**
	 * Sets both ends. The dates are copied; a null start means the early date and a null end the
	 * late date.
	 *
	 * @throws IllegalArgumentException if the end comes before the start.
	 */
	public TimeInterval set(Date start, Date end) {
		// The dates are cloned before the check, so a caller changing its own Date afterwards
		// cannot change this interval or undo the check.
		Date newStart = (start == null) ? DateUtility.createEarlyDate() : (Date)start.clone();
		Date newEnd = (end == null) ? DateUtility.createLateDate() : (Date)end.clone();
		// An end equal to the start is allowed and gives an interval that contains no date.
		if (newEnd.before(newStart)) {
			throw new IllegalArgumentException("The end, " + newEnd +
				", may not come before the start, " + newStart + ".");
		}
		// The fields are assigned only after the check, so a failing call leaves the interval as
		// it was.
		this.start = newStart;
		this.end = newEnd;
		return this;
	}

	/**
	 * @return a copy of the start date.
	 */
	public Date getStart() { return (Date)start.clone(); }

	/**
	 * @return a copy of the end date.
	 */
	public Date getEnd() { return (Date)end.clone(); }

	/**
	 * @return the date halfway from the start to the end, to the millisecond.
	 */
	public Date getCenterTime() {
		// Half the span is added to the start instead of summing the two times, which keeps two
		// large times from overflowing. The division drops any odd millisecond, so 0 to 3 ms
		// centers on 1 ms.
		return new Date(start.getTime() + (end.getTime() - start.getTime()) / 2);
	}

	/**
	 * @return the time from the start to the end, in seconds.
	 */
	public TimeDuration getDuration() {
		BigDecimal millis = new BigDecimal(end.getTime() - start.getTime());
		// Moving the point gives exact seconds, e.g. 1500 ms becomes 1.500 s.
		return new TimeDuration(millis.movePointLeft(3), TimeUnits.SECOND);
	}

	/**
	 * @return true if the date is at or after the start and before the end.
	 */
	public boolean contains(Date date) {
		return !date.before(start) && date.before(end);
	}

	/**
	 * @return true if both ends are the same to the millisecond.
	 */
	public boolean equalMillis(TimeInterval other) {
		return DateUtility.equalMillis(start, other.start) &&
			DateUtility.equalMillis(end, other.end);
	}

	@Override
	public TimeInterval clone() {
		try {
			TimeInterval clone = (TimeInterval)super.clone();
			// Date is mutable, so the clone gets its own copies instead of sharing those of
			// super.clone.
			clone.start = getStart();
			clone.end = getEnd();
			return clone;
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) { return true; }
		if (o == null || !o.getClass().equals(getClass())) { return false; }
		return equalMillis((TimeInterval)o);
	}

	@Override
	public int hashCode() {
		int result = 0x11;
		result = 0x25 * result + start.hashCode();
		result = 0x25 * result + end.hashCode();
		return result;
	}

	/**
	 * Orders by start, then by end. A null interval is less than this one.
	 */
	@Override
	public int compareTo(TimeInterval other) {
		if (other == null) { return 1; }
		int answer = start.compareTo(other.start);
		return (answer != 0) ? answer : end.compareTo(other.end);
	}

	/**
	 * @return the two ends in ISO 8601 form, as "[start, end)".
	 */
	@Override
	public String toString() {
		// A new formatter is made on each call because a DateFormat must not be shared between
		// threads.
		DateFormat format = DateUtility.makeIso8601Formatter();
		return "[" + format.format(start) + ", " + format.format(end) + ")";
	}

	@XmlAttribute(name = "start", required = true)
	private Date getStoredStart() { return start; }

	/**
	 * JAXB sets the fields directly, without the copies and the order check of set.
	 */
	private void setStoredStart(Date d) { start = d; }

	@XmlAttribute(name = "end", required = true)
	private Date getStoredEnd() { return end; }

	private void setStoredEnd(Date d) { end = d; }
}
