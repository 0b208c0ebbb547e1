package edu.lorvero.sss.measure;

import edu.lorvero.sss.util.StringSettable;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A physical quantity: a numeric value plus units. Q is the implementing type, so chained calls
 * keep that type without casts. StringSettable<Q> supplies set(String), which is redeclared here.
 * The mutating methods change this object and return it rather than a copy; call clone() first to
 * keep the original. Value and units are separate properties: setValue and setUnits each change
 * one of them, while convertTo changes both so that the quantity stays the same. toUnits,
 * toStandardUnits, dividedBy and remainder(Q) return plain numbers and leave this object as it is.
 */
public interface Quantity<Q, U extends UnitOfMeasure<U>>
		extends
			Cloneable,
			Comparable<Q>,
			StringSettable<Q> {

	/**
	 * Redeclared public and returning Q, because Object.clone is protected and returns Object.
	 */
	Q clone();

	/**
	 * Resets the value and units to the default value and units.
	 */
	void reset();

	/**
	 * @return the numerical portion of this Quantity. For example,
	 *         Length=15m would return 15.
	 */
	public BigDecimal getValue();

	/**
	 * @return the units, e.g. <code>MassUnits.POUND</code>
	 */
	public U getUnits();

	/**
	 * Sets the value and units of this quantity to those of 'other'.
	 * 
	 * @param other
	 *            the quantity we want to become
	 */
	public Q set(Q other);

	/**
	 * Sets the value and units from the provided parameters.
	 * 
	 * @param value
	 *            the new value
	 * @param units
	 *            the new units
	 * @see #setUnits(UnitOfMeasure)
	 * @see #setValue(BigDecimal)
	 */
	public Q set(BigDecimal value, U units);

	/**
	 * Sets the value and units from the provided parameters.
	 * 
	 * @param value
	 *            the new value, e.g. 26.5
	 * @param units
	 *            the new units
	 * @see #setUnits(UnitOfMeasure)
	 * @see #setValue(String)
	 */
	public Q set(String value, U units);

	/**
	 * Sets the <u>value</u> for this quantity.
	 * 
	 * @param newValue
	 * @see #reset()
	 * @see #setUnits(UnitOfMeasure)
	 * @see #set(BigDecimal, UnitOfMeasure)
	 * @see #set(String, UnitOfMeasure)
	 */
	public void setValue(BigDecimal newValue);

	/**
	 * Uses the entirety of the string content as the new value for this
	 * quantity.
	 * 
	 * @param newValue
	 *            parsed as-is into a BigDecimal
	 * @throws NumberFormatException
	 *             if 'newValue' can't be parsed as-is into a BigDecimal
	 */
	public Q setValue(String newValue);

	/**
	 * Sets the units for this quantity.
	 * 
	 * @param newUnits
	 *            the units
	 */
	public void setUnits(U newUnits);

	/**
	 * Parses 'quantityString' to set this quantity's value and units.
	 * 
	 * @param quantityString
	 *            the String to parse
	 * @throws IllegalArgumentException
	 *             if quantityString can't be parsed
	 */
	@Override
	public Q set(final String quantityString);

	/**
	 * Sets the units for this quantity.
	 * 
	 * @param newUnits
	 *            the units
	 * @return reference to this object
	 */
	public Q withUnits(U newUnits);

	/**
	 * Sets the <u>value</u> for this quantity.
	 * 
	 * @param newValue
	 * @return reference to this object
	 * @see #setValue(BigDecimal)
	 */
	public Q withValue(BigDecimal newValue);

	/**
	 * @return if the quantity is in the default state, i.e. the default value and the default units
	 */
	public boolean isInDefaultState();

	/**
	 * @return true if this quantity has a value of <b>+</b> or - infinity
	 */
	public boolean isInfinite();

	/**
	 * @return true if this quantity has a value less than zero
	 */
	public boolean isNegative();

	/**
	 * @return true if this quantity has a value greater than zero
	 */
	public boolean isPositive();

	/**
	 * @return reference to this object, after performing the operation on the underlying BigDecimal
	 */
	public Q negate();

	/**
	 * @return negative(this quantity) if this quantity is negative; otherwise
	 *         returns this.
	 */
	public Q makeNonNegative();

	/**
	 * Converts the value to 'newUnits' and sets the units to 'newUnits'.
	 * <p>
	 * If the newUnits match the current units, then this method will simply
	 * return 'this' with no state changes.
	 * </p>
	 * 
	 * @param newUnits
	 *            the units to which the quantity will be converted
	 */
	public Q convertTo(U newUnits);

	/**
	 * Returns the converted value, but does not change this quantity.
	 * 
	 * @param otherUnits
	 *            the units in which to express the value
	 * @return the value in appropriate units
	 */
	public BigDecimal toUnits(U otherUnits);

	/**
	 * Returns the value in the standard units, but does not change this
	 * quantity.
	 * 
	 * @return the value in standard units
	 */
	public BigDecimal toStandardUnits();

	/**
	 * Rounds the underlying BigDecimal to the so-specified decimal places.
	 * 
	 * @param dp
	 *            the number of decimal places desired
	 * @return reference to this object, but rounded to the given decimal places
	 */
	public Q round(int dp);

	/**
	 * Rounds the underlying BigDecimal, to the given number of decimal places, using the given rounding mode.
	 * 
	 * @param dp
	 *            the number of decimal places desired
	 * @param roundingMode
	 *            the rounding technique to apply when shortening the number
	 * @return reference to this object, but rounded to the given decimal places
	 */
	public Q round(int dp, RoundingMode roundingMode);

	/**
	 * Adds the value of another quantity to the value of this quantity. If the two
	 * quantities have different units, the other is converted to the units of
	 * this one. The other quantity is unchanged.
	 * 
	 * @param other
	 *            will be ADDED to the value of 'this'
	 * @return reference to this object, not the result, ala StringBuilder
	 */
	public Q add(Q other);

	/**
	 * Subtracts the value of another quantity from the value of this quantity. If
	 * the two quantities have different units, the other is converted to the
	 * units of this one. The other quantity is unchanged.
	 * 
	 * @param other
	 *            will be SUBTRACTED from the value of 'this'
	 * @return reference to this object
	 */
	public Q subtract(Q other);

	/**
	 * Convenience method for adding a number to this quantity.
	 * 
	 * @param amount
	 *            the amount (expressed in current units) to add to this quantity.
	 * @return reference to this object
	 */
	public Q add(BigDecimal amount);

	/**
	 * Convenience method for adding a number to this quantity.
	 * 
	 * @param amount
	 *            the amount (expressed in current units) to add to this quantity.
	 * @return reference to this object
	 */
	public Q add(String amount);

	/**
	 * Convenience method for subtracting a number from this quantity.
	 * 
	 * @param amount
	 *            the amount (expressed in current units) to subtract from this quantity.
	 * @return reference to this object
	 */
	public Q subtract(String amount);

	/**
	 * Convenience method for subtracting a number from this quantity.
	 * 
	 * @param amount
	 *            the amount (expressed in current units) to subtract from this quantity.
	 * @return reference to this object.
	 */
	public Q subtract(BigDecimal amount);

	/**
	 * Multiplies 'this' quantity by the given number.
	 * 
	 * @param multiplier
	 *            E.g. '2.9'
	 * @return reference to this object
	 */
	public Q multiplyBy(String multiplier);

	/**
	 * Multiplies 'this' quantity by the given number.
	 * 
	 * @param multiplier
	 *            E.g. -3932
	 * @return reference to this object
	 */
	public Q multiplyBy(BigDecimal multiplier);

	/**
	 * Divides 'this' quantity by the given number.
	 * 
	 * @param divisor
	 *            E.g. '2.9'
	 * @return reference to this object
	 */
	public Q divideBy(String divisor);

	/**
	 * Divides 'this' quantity by the given number.
	 * 
	 * @param divisor
	 *            E.g. -3932
	 * @return reference to this object.
	 */
	public Q divideBy(BigDecimal divisor);

	/**
	 * Performs <code>this/other</code>, i.e. divides 'this' value by the 'other' value.
	 * 
	 * @param other
	 *            the quantity by which to divide this one
	 * @return the quotient
	 */
	public BigDecimal dividedBy(Q other);

	/**
	 * @see BigDecimal#remainder(BigDecimal)
	 */
	public Q remainder(String divisor);

	/**
	 * @see BigDecimal#remainder(BigDecimal)
	 */
	public Q remainder(BigDecimal divisor);

	/**
	 * Returns the remainder when this quantity is divided by 'other'. This
	 * quantity is not changed.
	 * 
	 * @return this value modulo the 'other'
	 */
	public BigDecimal remainder(Q other);

	/**
	 * Formats the value with the given number of fraction digits, followed by
	 * the units symbol.
	 * 
	 * @param minFracDigits
	 *            the minimum number of fractional digits to show
	 * @param maxFracDigits
	 *            the maximum number of fractional digits to show
	 * @return the value well-formatted along with the units
	 */
	public String toString(int minFracDigits, int maxFracDigits);

	/**
	 * Formats the value to 'sigFigs' significant figures, with the units symbol appended as in
	 * toString(int, int).
	 */
	public String toStringSigFigs(int sigFigs);

}
