package edu.lorvero.sss.measure;

import java.io.Serializable;

/**
 * A span of time between two moments, each seen through the sidereal clock. The start is inside
 * the interval and the end is not.
 */
public class LocalSiderealTimeInterval implements Serializable {

	private static final long serialVersionUID = 1L;

	private LocalSiderealTime start;
	private LocalSiderealTime end;

	/**
	 * The two times are copied.
	 */
	public LocalSiderealTimeInterval(LocalSiderealTime start, LocalSiderealTime end) {
		// LocalSiderealTime changes in place, so copies keep the caller's later moves from
		// shifting this interval.
		this.start = start.clone();
		this.end = end.clone();
	}

	/**
	 * @return true if the two intervals share some time; intervals that only meet, one ending
	 *         where the other starts, do not overlap.
	 */
	public boolean overlaps(LocalSiderealTimeInterval other) {
		// The strict tests mean that meeting intervals do not overlap: 1-2h and 2-3h do not.
		return start.isBefore(other.end) && other.start.isBefore(end);
	}
}
