package edu.lorvero.sss.measure;

import edu.lorvero.sss.util.Symbolic;

import java.math.BigDecimal;

/**
 * Units of measure for a {@link Quantity}, e.g. meters or kilometers for a distance. Every unit can
 * convert an amount into any other unit of the same kind, knows the standard units of its kind and
 * parses the text of a units symbol. The symbol is what follows the number when a quantity is
 * written as text, so every symbol written must be read back by {@link #getFromString(String)}.
 * 
 * @param <U>
 *            the type of units, e.g. <code>DistanceUnits</code>
 */
public interface UnitOfMeasure<U extends UnitOfMeasure<U>> extends Symbolic {

	/**
	 * @return the units in which quantities of this kind are compared and divided, e.g. meters
	 */
	U getStandardUnits();

	/**
	 * Parses the text of a units symbol (or a units name).
	 * 
	 * @param unitsText
	 *            the text to parse, e.g. "km"
	 * @return the units the text names, or null if it names none
	 */
	U getFromString(String unitsText);

	/**
	 * @param otherUnits
	 *            the units to convert to
	 * @return how many of the other units make one of these units
	 */
	BigDecimal toUnits(U otherUnits);

	/**
	 * @param otherUnits
	 *            the units to convert to
	 * @param amountInTheseUnits
	 *            the amount to convert
	 * @return the amount expressed in the other units
	 */
	BigDecimal toUnits(U otherUnits, BigDecimal amountInTheseUnits);
}
