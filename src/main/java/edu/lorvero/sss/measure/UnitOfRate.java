package edu.lorvero.sss.measure;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Base class of units that are some units of a quantity per units of time, e.g. kilometers per
 * second or milliarcseconds per year. Subclasses keep a cache of their instances keyed by symbol and
 * make their instances through a static <code>from(quantityUnits, timeUnits)</code>.
 * <p>
 * The symbol is the quantity symbol, a slash and the time symbol, e.g. "km/s" or "mas/yr".
 * </p>
 * 
 * @param <R>
 *            the class that extends this one, e.g. <code>LinearVelocityUnits</code>
 * @param <Q>
 *            the units of the quantity that changes over time, e.g. <code>DistanceUnits</code>
 */
public abstract class UnitOfRate<R extends UnitOfRate<R, Q>, Q extends UnitOfMeasure<Q>>
		implements
			UnitOfMeasure<R>,
			Serializable {

	private static final long serialVersionUID = 1L;

	private static final String SEPARATOR = "/";

	private final Q quantityUnits;
	private final TimeUnits timeUnits;

	/**
	 * The constructor is package-private, so only classes in this package can extend this one.
	 */
	UnitOfRate(Q quantityUnits, TimeUnits timeUnits) {
		this.quantityUnits = quantityUnits;
		this.timeUnits = timeUnits;
	}

	/**
	 * @return the units of the quantity, e.g. kilometers for kilometers per second
	 */
	public Q getQuantityUnits() {
		return quantityUnits;
	}

	/**
	 * @return the units of time, e.g. seconds for kilometers per second
	 */
	public TimeUnits getTimeUnits() {
		return timeUnits;
	}

	/**
	 * @return every units of this kind
	 */
	public abstract List<R> getAllUnits();

	@Override
	public String getSymbol() {
		return makeSymbol(quantityUnits, timeUnits);
	}

	/**
	 * The symbols of the quantity units and the time units each keep their own case rules when
	 * parsed, so the combined symbol is matched exactly.
	 */
	@Override
	public boolean symbolsAreCaseSensitive() {
		return true;
	}

	/**
	 * @return the names of both units, e.g. "KILOMETER_PER_SECOND"
	 */
	public String name() {
		// quantityUnits must be an enum constant, or the cast throws ClassCastException.
		return ((Enum<?>) quantityUnits).name() + "_PER_" + timeUnits.name();
	}

	@Override
	public BigDecimal toUnits(R otherUnits) {
		return toUnits(otherUnits, BigDecimal.ONE);
	}

	@Override
	public BigDecimal toUnits(R otherUnits, BigDecimal amountInTheseUnits) {
		// Both parts are converted, e.g. 1 km/s is 3600 km/h.
		return UnitsHelper.convertRate(amountInTheseUnits, quantityUnits, timeUnits,
				otherUnits.getQuantityUnits(), otherUnits.getTimeUnits());
	}

	/**
	 * Units are equal when their symbols are, so units made again after a cache was cleared, or
	 * read back from a stream, equal the constants.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// The exact class must match, so rate units of different kinds never equal each other even
		// when their symbols match.
		if (o == null || !getClass().equals(o.getClass())) {
			return false;
		}
		return getSymbol().equals(((UnitOfRate<?, ?>) o).getSymbol());
	}

	@Override
	public int hashCode() {
		// This matches equals, which also looks only at the symbol.
		return getSymbol().hashCode();
	}

	@Override
	public String toString() {
		return getSymbol();
	}

	/**
	 * @return the symbol of the rate, e.g. "km/s"
	 */
	static String makeSymbol(UnitOfMeasure<?> quantityUnits, TimeUnits timeUnits) {
		return quantityUnits.getSymbol() + SEPARATOR + timeUnits.getSymbol();
	}

	/**
	 * Splits the text of a rate into the text of its quantity units and of its time units, e.g.
	 * "meters/sec" into "meters" and "sec".
	 * 
	 * @return the quantity text and the time text
	 * @throws IllegalArgumentException
	 *             if the text is not of that form
	 */
	static String[] helpFromString(String text) {
		// "/" is not special in a regular expression, so it is matched as itself, and any spaces
		// around it are dropped, as in "meters / sec". The limit -1 keeps an empty last token.
		String[] tokens = text.trim().split("\\s*" + SEPARATOR + "\\s*", -1);
		// This rejects "a/b/c", "/s" and "km/".
		if (tokens.length != 2 || tokens[0].isEmpty() || tokens[1].isEmpty()) {
			throw new IllegalArgumentException("Could not parse units '" + text
					+ "'. Expected quantity units and time units separated by '" + SEPARATOR + "'.");
		}
		return tokens;
	}

	/**
	 * Reports text in which the quantity units, the time units or both could not be found.
	 * 
	 * @throws IllegalArgumentException
	 *             always
	 */
	static void throwBadUnitsText(String text, UnitOfMeasure<?> quantityUnits, TimeUnits timeUnits) {
		// When both kinds of units are unknown, both are reported.
		StringBuilder msg = new StringBuilder("Could not parse units '").append(text).append("'.");
		if (quantityUnits == null) {
			msg.append(" Unknown quantity units.");
		}
		if (timeUnits == null) {
			msg.append(" Unknown time units.");
		}
		throw new IllegalArgumentException(msg.toString());
	}
}
