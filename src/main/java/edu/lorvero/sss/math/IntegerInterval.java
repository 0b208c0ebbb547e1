package edu.lorvero.sss.math;

import java.math.BigInteger;

public class IntegerInterval {
	private static final BigInteger TWO = new BigInteger("2");
	private BigInteger from;
	private BigInteger thru;

	/**
	 * Stores the endpoints in ascending order, so from <= thru always holds.
	 */
	private void set(BigInteger a, BigInteger b) {
		if (a.compareTo(b) <= 0) {
			from = a;
			thru = b;
		} else {
			from = b;
			thru = a;
		}
	}

	/**
	 * Construct an interval using integer endpoints.  The order of the parameters
	 * is inconsequential; i.e., the interval will be the same regardless of which
	 * parameter is supplied first.
	 * 
	 * @param a
	 * @param b
	 */
	public IntegerInterval(int a, int b) {
		this((long) a, (long) b);
	}

	/**
	 * Construct an interval using long endpoints.  The order of the parameters
	 * is inconsequential; i.e., the interval will be the same regardless of which
	 * parameter is supplied first.
	 * 
	 * @param a
	 * @param b
	 */
	public IntegerInterval(long a, long b) {
		BigInteger biA = BigInteger.valueOf(a);
		BigInteger biB = BigInteger.valueOf(b);
		set(biA, biB);
	}

	/**
	 * Construct an interval using BigInteger endpoints.  The order of the
	 * parameters is inconsequential; i.e., the interval will be the same
	 * regardless of which parameter is supplied first.
	 * 
	 * @param a
	 * @param b
	 */
	public IntegerInterval(BigInteger a, BigInteger b) {
		// Only the BigInteger constructor can receive null; the int and long constructors always
		// box non-null values.
		if (a != null && b != null) {
			set(a, b);
		} else {
			throw new IllegalArgumentException("Cannot use null endpoint.");
		}
	}

	/**
	 * Return whether or not the given integer is within this interval.
	 * 
	 * @param integer
	 * @return
	 */
	public boolean contains(int integer) {
		return contains((long) integer);
	}

	/**
	 * Return whether or not the given long is within this interval.
	 * 
	 * @param integer
	 * @return
	 */
	public boolean contains(long integer) {
		BigInteger candidate = BigInteger.valueOf(integer);
		return from.compareTo(candidate) <= 0 && candidate.compareTo(thru) <= 0;
	}

	public BigInteger size() {
		// Both endpoints are inclusive: the interval [3, 5] has size 3.
		return thru.subtract(from).add(BigInteger.ONE);
	}

	public BigInteger getLow() {
		return from;
	}

	public BigInteger getCenter() {
		// Integer division truncates toward zero: for [3, 5], size 3 / 2 = 1 and the center is 4;
		// for [3, 6], 4 / 2 = 2 and the center is 5.
		return ((size().divide(TWO)).add(from));
	}

	public BigInteger getHigh() {
		return thru;
	}
}
