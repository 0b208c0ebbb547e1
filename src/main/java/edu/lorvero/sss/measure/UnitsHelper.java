package edu.lorvero.sss.measure;

import edu.lorvero.sss.math.MathUtil;
import edu.lorvero.sss.util.EnumerationUtility;

import java.math.BigDecimal;

/**
 * Arithmetic shared by the units and quantities of this package.
 */
class UnitsHelper {

	/**
	 * The number of significant digits every quantity stores (see {@link Qty#rescale(BigDecimal)}).
	 * Rescaling rounds with {@link MathUtil#MC_FINAL_CALC}, so this is its precision.
	 */
	static final int PRECISION = MathUtil.MC_FINAL_CALC.getPrecision();

	private UnitsHelper() {
	}

	/**
	 * @return dividend / divisor, rounded to {@link MathUtil#MC_INTERM_CALCS}; exact when the
	 *         quotient terminates within that precision
	 */
	static BigDecimal divide(BigDecimal dividend, BigDecimal divisor) {
		// A zero divisor throws ArithmeticException. All conversions in this class divide through
		// here and share this one intermediate precision.
		return dividend.divide(divisor, MathUtil.MC_INTERM_CALCS);
	}

	/**
	 * Converts an amount between two units of the same kind, each given as its size in the
	 * standard units.
	 * 
	 * @param amount
	 *            the amount in the first units
	 * @param fromSize
	 *            the size of one of the first units, in standard units
	 * @param toSize
	 *            the size of one of the second units, in standard units
	 * @return the amount in the second units
	 */
	static BigDecimal convert(BigDecimal amount, BigDecimal fromSize, BigDecimal toSize) {
		// The multiplication is exact, so only the division rounds. With sizes 1000 and 1, an
		// amount of 2 becomes 2 × 1000 / 1 = 2000.
		return divide(amount.multiply(fromSize), toSize);
	}

	/**
	 * Converts a rate, e.g. kilometers per second into meters per hour.
	 */
	static <Q extends UnitOfMeasure<Q>> BigDecimal convertRate(BigDecimal amount, Q fromQuantityUnits,
			TimeUnits fromTimeUnits, Q toQuantityUnits, TimeUnits toTimeUnits) {
		// per second into per hour is a factor of 3600, the number of seconds in an hour
		return fromQuantityUnits.toUnits(toQuantityUnits, amount)
				.multiply(toTimeUnits.toUnits(fromTimeUnits), MathUtil.MC_INTERM_CALCS);
	}

	/**
	 * Converts a velocity when either of the units is the redshift Z. A velocity is the amount times
	 * the multiplier of its units (the speed of light for Z, one for the others) in the units'
	 * distance and time units.
	 */
	static BigDecimal convertZ(BigDecimal amount, LinearVelocityUnits fromUnits, LinearVelocityUnits toUnits) {
		// The multiplier turns a redshift into a speed before the units are converted.
		BigDecimal velocity = amount.multiply(fromUnits.getMultiplier());
		velocity = convertRate(velocity, fromUnits.getQuantityUnits(), fromUnits.getTimeUnits(),
				toUnits.getQuantityUnits(), toUnits.getTimeUnits());
		// Dividing by the target multiplier turns the speed back into Z. For units that are not Z,
		// it divides by one.
		return divide(velocity, toUnits.getMultiplier());
	}

	/**
	 * Finds the constant of a units enum from its name or its symbol.
	 * 
	 * @return the units, or null if the text names none
	 */
	static <E extends Enum<E>> E enumFromString(Class<E> unitsClass, String unitsText) {
		return EnumerationUtility.getSharedInstance().enumFromString(unitsClass, unitsText);
	}

	/**
	 * Converts a quantity into the largest of the given units in which its size is at least one,
	 * e.g. 0.128 GHz into 128 MHz. A quantity smaller than one of the smallest units goes into the
	 * smallest units; zero and infinite quantities are left as they are.
	 * 
	 * @param quantity
	 *            the quantity to convert (it is changed)
	 * @param unitsBySize
	 *            the units to choose from, smallest first
	 * @return the quantity
	 */
	static <Q extends Qty<Q, U>, U extends UnitOfMeasure<U>> Q normalize(Q quantity, U[] unitsBySize) {
		// Zero would fall into the smallest units and infinity into the largest, so both are left
		// unconverted.
		if (quantity.getValue().signum() != 0 && !quantity.isInfinite()) {
			// An empty array throws here unless the quantity is zero or infinite.
			U units = unitsBySize[0];
			// The last units reaching one win, so the order must be smallest first. 0.128 GHz
			// gives 128 MHz, not 128000 kHz.
			for (U u : unitsBySize) {
				// abs lets -0.128 GHz choose MHz just as 0.128 GHz does.
				if (quantity.toUnits(u).abs().compareTo(BigDecimal.ONE) >= 0) {
					units = u;
				}
			}
			quantity.convertTo(units);
		}
		return quantity;
	}
}
