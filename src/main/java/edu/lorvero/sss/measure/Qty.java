package edu.lorvero.sss.measure;

import edu.lorvero.sss.math.MathUtil;
import edu.lorvero.sss.util.StringUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/*******************************************************************************
 * Base class for physical quantities. A physical quantity has both an amount
 * <i>and</i> units of measure, e.g. 1.989x10^30 kilograms.
 * <p>
 * Subclasses supply the default units, the standard units, a way to create a
 * new instance of themselves and whether or not negative values are allowed.
 * Everything else -- parsing, unit conversion and BigDecimal arithmetic -- is
 * handled here.
 * </p>
 * <p>
 * Positive and negative infinity are supported. Changes to the value or the
 * units fire property-change events.
 * </p>
 * 
 * @param <Q>
 *            The class that extends this one, e.g. 'Mass'.
 * @param <U>
 *            The type of unit-of-measure this quantity uses. For example,
 *            kilograms and pounds are both <code>MassUnits</code>.
 ******************************************************************************/
@XmlAccessorType(XmlAccessType.NONE)
public abstract class Qty<Q extends Qty<Q, U>, U extends UnitOfMeasure<U>>
		implements
			Quantity<Q, U>,
			Cloneable,
			Comparable<Q>,
			Serializable {

	static private final long serialVersionUID = 1L;

	/**
	 * JavaBean event support
	 */
	private PropertyChangeSupport pcs;

	/**
	 * The amount, e.g. 534.5
	 */
	private BigDecimal value;
	/**
	 * Units of measure.
	 */
	private U units;

	/**
	 * Values for the throwException argument of rescaleAndSet and approve. Passing
	 * !THROW_EXCEPTION lets approve replace a value it rejects instead of throwing a
	 * NumberFormatException; in this class the replacement is zero.
	 */
	private static final boolean FLOOR_AT_ZERO = false;
	private static final boolean THROW_EXCEPTION = true;

	/**
	 * Creates a new Quantity with the default value and default units ({@link #getDefaultValue()} and
	 * {@link #getDefaultUnits()}).
	 */
	Qty() {
		// Constructors call the overridable getDefaultValue() and getDefaultUnits() before any
		// subclass field initializer or constructor body has run, so overrides must not depend on
		// subclass instance state.
		myInit(getDefaultValue(), getDefaultUnits());
	}

	/**
	 * Creates a new {@link Quantity} using the provided value. This new
	 * quantity's units will be set to {@link #getDefaultUnits()}.
	 * 
	 * @param valueInDefaultUnits
	 *            the number to record in this new {@link Quantity}
	 */
	Qty(BigDecimal valueInDefaultUnits) {
		myInit(valueInDefaultUnits, getDefaultUnits());
	}

	/**
	 * Creates a new {@link Quantity} using the provided value (String
	 * representation of a number). This new quantity's units will be set to
	 * {@link #getDefaultUnits()}.
	 * <p>
	 * Infinities (positive and negative) are both supported by this class. When
	 * instantiating such a beastie, simply pass a String like "Infinity",
	 * "-Infinity", or "+Infinity". Case-insensitive.
	 * </p>
	 * 
	 * @param valueInDefaultUnits
	 *            the number to record in this new {@link Quantity}
	 */
	Qty(String valueInDefaultUnits) {
		myInit(textToValue(valueInDefaultUnits), getDefaultUnits());
	}

	/**
	 * Creates a new {@link Quantity} with the given value and units.
	 * 
	 * @param value
	 *            the number to record in this new {@link Quantity}
	 * @param units
	 *            the units for the quantity (e.g. 17 miles)
	 */
	Qty(BigDecimal value, U units) {
		myInit(value, units);
	}

	/**
	 * Creates a new {@link Quantity} with the given value and units.
	 * 
	 * @param value
	 *            the number to record in this new {@link Quantity}
	 * @param units
	 *            the units for the quantity (e.g. 17 miles)
	 */
	Qty(String value, U units) {
		myInit(textToValue(value), units);
	}

	/**
	 * pcs must exist before init runs, because the first set fires "value" and "units" events
	 * through it. Those first events carry null as the old value.
	 */
	private void myInit(BigDecimal value, U units) {
		// use new instance variable to keep track of all things related to
		// event notification.
		pcs = new PropertyChangeSupport(this);
		init(value, units);
	}

	/**
	 * Method called internally by the constructors. This method can be
	 * overridden (which is why it's package protected).
	 * 
	 * @param value
	 *            the number to record in this new {@link Quantity}
	 * @param units
	 *            the units for the quantity (e.g. 17 miles)
	 */
	void init(BigDecimal value, U units) {
		set(value, units);
	}

	@Override
	public void reset() {
		set(getDefaultValue(), getDefaultUnits());
	}

	/**
	 * The value that will be set on objects initialized using a no-args
	 * constructor. Defaults to zero.
	 */
	BigDecimal getDefaultValue() {
		return BigDecimal.ZERO;
	}

	/**
	 * All subclasses must implement this method.
	 * 
	 * @return the units used when no units are given.
	 */
	abstract U getDefaultUnits();

	/**
	 * All subclasses must implement this method.
	 * 
	 * @return the units used when dividing one quantity by another.
	 */
	abstract U getStandardUnits();

	/**
	 * All subclasses must implement this method.
	 * 
	 * @return a new instance of the same class as the one implementing this
	 *         class, *other than* the exact instance you're calling it on.
	 */
	abstract Q newQuantity();

	/**
	 * All subclasses must implement this method. This method returns whether or
	 * not this quantity allows negative values. Examples of quantities which
	 * don't allow negatives include 'mass', 'length', etc.
	 */
	public abstract boolean allowsNegativeValues();

	/**
	 * Support for reporting bound property changes. Events are fired with the
	 * property names "value" and "units".
	 * 
	 * @param listener
	 *            The PropertyChangeListener to be added
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	/**
	 * Support for reporting bound property changes for a specific property,
	 * either "value" or "units". For example, one may be notified of when ONLY
	 * units change (and not when value changes) via code like:
	 * 
	 * <pre>
	 * PropertyChangeListener propertyChangeListener1 = new PropertyChangeListener() {
	 * 	public void propertyChange(PropertyChangeEvent event) {
	 * 		// do something
	 * 	}
	 * };
	 * 
	 * // now register the listener for changes to this object's 'units' field
	 * myQuantity.addPropertyChangeListener(&quot;units&quot;, propertyChangeListener1);
	 * </pre>
	 * 
	 * @param propertyName
	 *            The name of the property to listen to
	 * @param listener
	 *            The listener requesting update notification
	 */
	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * See {@link Qty#addPropertyChangeListener(PropertyChangeListener)} for more info.
	 * 
	 * @param listener
	 *            The PropertyChangeListener to be removed
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	/**
	 * See {@link Qty#addPropertyChangeListener(String, PropertyChangeListener)}
	 * for more info.
	 * 
	 * @param propertyName
	 *            The name of the property the listener was registered for
	 * @param listener
	 *            The PropertyChangeListener to be removed
	 */
	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * @return the numerical portion of this Quantity. For example,
	 *         Length=15m would return 15.
	 */
	@Override
	public BigDecimal getValue() {
		return value;
	}

	/**
	 * Sets the value and fires a property-change event if it differs
	 * numerically from the old one.
	 * 
	 * @param newValue
	 */
	private void simplySetValue(BigDecimal newValue) {
		BigDecimal oldValue = getValue();

		// oldValue is null only during construction. Values that compare equal numerically, such
		// as 1.0 and 1.00, neither replace the stored value nor fire an event, so the stored scale
		// stays as it was.
		if ((oldValue == null || newValue.compareTo(oldValue) != 0)) {
			this.value = newValue;
			pcs.firePropertyChange("value", oldValue, newValue);
		}
	}

	/**
	 * Rescales and sets the value.
	 * 
	 * @throws NumberFormatException
	 *             if newValue is null or not allowed for this quantity.
	 */
	@Override
	public void setValue(BigDecimal newValue) {

		// Checked here because rescale would otherwise fail on null with a NullPointerException
		// instead of the documented exception.
		if (newValue == null) {
			throw new NumberFormatException("newValue=" + newValue
					+ " is not a valid quantity.  It must be non-null.");
		}
		// set value and fire event as appropriate
		rescaleAndSet(newValue, THROW_EXCEPTION);
	}

	/**
	 * Uses the entirety of the string content as the new value for this
	 * quantity. "Infinity", "+Infinity" and "-Infinity" are accepted.
	 * 
	 * @param newValue
	 *            the text of the new value
	 * @throws NumberFormatException
	 *             if the text is not a number or the value is not allowed.
	 */
	@Override
	public Q setValue(String newValue) {
		BigDecimal newBD = textToValue(newValue);
		return rescaleAndSet(newBD, THROW_EXCEPTION);
	}

	@Override
	public Q withValue(BigDecimal newValue) {
		setValue(newValue);
		return (Q) this;
	}

	private BigDecimal textToValue(String textValue) {

		if (textValue == null) {
			throw new NumberFormatException("textValue may not be null.");
		}

		// Trimming and lower-casing make the infinity words case-insensitive. BigDecimal also
		// accepts a lower-case exponent marker, so "1.5E3" still parses.
		textValue = textValue.trim().toLowerCase();

		BigDecimal bdValue;

		if (textValue.equals("infinity") || textValue.equals("+infinity")
				|| textValue.equals("-infinity")) {
			bdValue = MathUtil.getInfiniteValue(textValue.startsWith("-") ? -1
					: 1);
		} else {
			bdValue = new BigDecimal(textValue);
		}

		return bdValue;
	}

	/**
	 * @return the units, e.g. <code>MassUnits.POUND</code>
	 */
	@Override
	public U getUnits() {
		return units;
	}

	/**
	 * Sets new units without converting the value.
	 * 
	 * @param newUnits
	 *            the new units; null means the default units.
	 */
	@Override
	public void setUnits(U newUnits) {
		U oldUnits = units;
		// Null falls back to the default units. During construction oldUnits is null, so the first
		// call always fires an event.
		units = newUnits == null ? getDefaultUnits() : newUnits;
		if (!units.equals(oldUnits)) {
			pcs.firePropertyChange("units", oldUnits, units);
		}
	}

	@Override
	public Q withUnits(U newUnits) {
		setUnits(newUnits);
		return (Q) this;
	}

	/**
	 * Sets the value and units of this quantity to those of 'other'.
	 * 
	 * @param other
	 *            the quantity we want to become
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Q set(Q other) {
		if (other == null) {
			throw new IllegalArgumentException(
					"Parameter 'other' may not be NULL.");
		}

		// The value is copied as 'other' stores it; it is not rescaled or passed through approve.
		Qty<Q, U> o = other;
		simplySetValue(o.getValue());
		setUnits(o.getUnits());
		return (Q) this;
	}

	/**
	 * Sets the value and units. The new units are the ones used when the value
	 * is approved.
	 */
	@Override
	public Q set(BigDecimal value, U units) {
		// approve reads proposedUnits, so the value is checked against the units it is about to be
		// expressed in, not the current ones. Temperature's minimum, for one, depends on the
		// units. The value changes before the units, so a "value" listener still sees the old
		// units.
		proposedUnits = units;
		setValue(value);
		proposedUnits = null;
		setUnits(units);
		return (Q) this;
	}

	/**
	 * Sets the value and units. The new units are the ones used when the value
	 * is approved.
	 */
	@Override
	public Q set(String value, U units) {
		proposedUnits = units;
		setValue(value);
		proposedUnits = null;
		setUnits(units);
		return (Q) this;
	}

	/**
	 * Parses a value followed by an optional units symbol. A null or empty
	 * string resets this quantity. If parsing fails, the old value and units
	 * are restored.
	 */
	@Override
	public Q set(String quantityString) {
		// A null or empty string resets instead of parsing; parseInfiniteQuantity needs at least
		// one character.
		if (quantityString != null && !quantityString.equals("")) {
			U oldUnits = getUnits();
			BigDecimal oldValue = getValue();
			try {
				// If parsing throws, the value and units captured above are set again before the
				// exception is wrapped.
				parseQuantity(quantityString, null);
			} catch (Exception ex) {
				set(oldValue, oldUnits);
				throw new IllegalArgumentException("Could not parse " + quantityString, ex);
			}
		} else {
			reset();
		}
		return (Q) this;
	}

	/**
	 * Rescales as needed and sets value.
	 * 
	 * @param rawNewValue
	 * @param throwException
	 *            if true, an unacceptable value causes an exception instead of
	 *            being replaced by an acceptable one
	 * @return this quantity
	 */
	private Q rescaleAndSet(BigDecimal rawNewValue, boolean throwException) {
		// Rescale first so approve sees the value at its stored precision. approve then uses the
		// units proposed by set(value, units) if there are any, otherwise the current units.
		BigDecimal newValue = rescale(rawNewValue);
		simplySetValue(approve(newValue, getProposedUnits(), throwException));
		return (Q) this;
	}

	/**
	 * Checks a proposed new value. Subclasses may override this for their own
	 * limits.
	 * <P>
	 * This implementation rejects negative values if
	 * {@link #allowsNegativeValues()} is false.
	 * </P>
	 * 
	 * @param proposedRescaledValue
	 *            the rescaled value that a user of this class is trying to set
	 * @param proposedUnits
	 *            the units the value is expressed in
	 * @param throwException
	 *            if true, throws a NumberFormatException for a value that is
	 *            not allowed. Otherwise, zero is used instead.
	 * @return a valid value for this class
	 */
	BigDecimal approve(BigDecimal proposedRescaledValue, U proposedUnits,
			boolean throwException) {
		BigDecimal approved = proposedRescaledValue;

		// With throwException false, a negative is replaced by zero, which rescales to 0.0 like
		// any stored zero.
		if (!this.allowsNegativeValues() && proposedRescaledValue.signum() < 0) {
			if (throwException) {
				throw new NumberFormatException(
						"Received request to set value to "
								+ proposedRescaledValue
								+ ARITH_ERR_NEG);
			}
			// else the user wants a range constrained to valid values
			approved = rescale(BigDecimal.ZERO);
		}
		return approved;
	}

	private U getProposedUnits() {
		return proposedUnits == null ? getUnits() : proposedUnits;
	}

	/**
	 * Non-null only between the setValue and setUnits calls in set(BigDecimal, U) and set(String,
	 * U).
	 */
	private U proposedUnits = null;

	private static final String ARITH_ERR_NEG = " but result of operation may not be negative.  This quantity was not changed.";

	/**
	 * Given the passed-in raw unscaled value, this method returns "rescaled" value in
	 * terms of {@link UnitsHelper#PRECISION}
	 * 
	 * @see #setValue(BigDecimal)
	 * @param rawAmount
	 *            the unscaled value
	 * @return the rescaled value. Values with fewer than PRECISION digits
	 *         are padded to PRECISION digits (zero gets a scale of 1); values
	 *         with more are rounded.
	 */
	static BigDecimal rescale(BigDecimal rawAmount) {
		// Brings every stored value to UnitsHelper.PRECISION significant digits. 12.5 has
		// precision 3 and scale 1, so its new scale is PRECISION - 3 + 1 = PRECISION - 2, which
		// leaves PRECISION digits in total. On this branch the new scale is always larger than the
		// old one, so setScale needs no rounding mode and cannot throw.
		int precision = rawAmount.precision();
		BigDecimal rescaledAmount;

		if (precision < UnitsHelper.PRECISION) {
			// Zero is always stored as 0.0, whatever PRECISION is.
			int newScale = rawAmount.signum() == 0 ? 1
					: UnitsHelper.PRECISION - precision + rawAmount.scale();
			rescaledAmount = rawAmount.setScale(newScale);
		} else if (precision > UnitsHelper.PRECISION) {
			rescaledAmount = rawAmount.round(MathUtil.MC_FINAL_CALC);
		} else {
			rescaledAmount = rawAmount;
		}

		return rescaledAmount;
	}

	/**
	 * Hook for subclasses. This implementation never vetoes a change.
	 * 
	 * @param v
	 *            the proposed new value
	 * @param u
	 *            the proposed new units
	 * @return false if the change should to be permitted
	 */
	boolean vetoChangeTo(BigDecimal v, U u) {
		return false;
	}

	// +++++ booleans START +++++++++++++++++++++++++++++++++

	@Override
	public boolean isInDefaultState() {
		// compareTo, not equals, so 0 and 0.0 both count as the default value.
		return getValue().compareTo(getDefaultValue()) == 0
				&& getUnits().equals(getDefaultUnits());
	}

	/**
	 * @return true if this quantity has been set to infinity (positive or
	 *         negative)
	 */
	@Override
	public boolean isInfinite() {
		// An infinite value is an ordinary BigDecimal produced by MathUtil.getInfiniteValue. The
		// arithmetic methods below test for it first and leave such a quantity unchanged.
		return MathUtil.doubleValueIsInfinite(getValue());
	}

	/**
	 * @return true if this quantity has a value less than zero
	 */
	@Override
	public boolean isNegative() {
		return getValue().signum() < 0;
	}

	/**
	 * @return true if this quantity has a value greater than zero
	 */
	@Override
	public boolean isPositive() {
		return getValue().signum() > 0;
	}

	// +++++ booleans END +++++++++++++++++++++++++++++++++++

	@Override
	public Q negate() {
		// Zero is left alone, so no rescale and no event happen. For a quantity that rejects
		// negatives, negating a positive value throws a NumberFormatException from approve.
		if (getValue().signum() != 0) {
			rescaleAndSet(getValue().negate(), THROW_EXCEPTION);
		}

		return (Q) this;
	}

	/**
	 * @return negative(this quantity) if this quantity is negative; otherwise
	 *         returns this.
	 */
	@Override
	public Q makeNonNegative() {
		return getValue().signum() < 0 ? negate() : (Q) this;
	}

	@Override
	public Q convertTo(U newUnits) {

		if (newUnits == null) {
			throw new IllegalArgumentException("May not convert to NULL units.");
		}
		// Equal units leave the quantity untouched and fire no events.
		if (!newUnits.equals(this.getUnits())) {
			set(toUnits(newUnits), newUnits);
		}
		return (Q) this;
	}

	@Override
	public BigDecimal toUnits(U otherUnits) {
		if (otherUnits == null) {
			throw new IllegalArgumentException("May not convert to NULL units.");
		}
		BigDecimal v = getValue();
		BigDecimal answer = v;
		// Skips the units' own conversion when the units match, or when the value is infinite, so
		// an infinite value passes through unconverted. Only this branch rescales; the other
		// returns what the units' conversion returns.
		if (otherUnits.equals(this.getUnits())
				|| isInfinite()) {
			answer = rescale(answer);
		} else {
			answer = this.getUnits().toUnits(otherUnits, v);
		}

		return answer;
	}

	@Override
	public BigDecimal toStandardUnits() {
		// Uses getUnits().getStandardUnits(), not this class's getStandardUnits().
		return toUnits(getUnits().getStandardUnits());
	}

	/**
	 * Rounds the underlying BigDecimal to the so-specified decimal places and
	 * then sets the rescaled result as the value.
	 * 
	 * @param dp
	 *            the number of decimal places desired
	 * @return this object, rounded (or not) as specified
	 */
	@Override
	public Q round(int dp) {
		// Rescaling after rounding pads the result back to PRECISION digits. The value is
		// numerically rounded, but its scale may exceed dp: a value rounded to 12.3 is stored as
		// 12.3 followed by zeros.
		return rescaleAndSet(MathUtil.setDecimalPlaces(getValue(), dp),
				THROW_EXCEPTION);
	}

	/**
	 * Rounds the underlying BigDecimal, to the given number of decimal places, using the given rounding mode.
	 * 
	 * @param dp
	 *            the number of decimal places desired
	 * @param roundingMode
	 *            the rounding technique to apply when shortening the number
	 * @return this object, rounded (or not) as specified
	 */
	@Override
	public Q round(int dp, RoundingMode roundingMode) {
		return rescaleAndSet(
				MathUtil.setDecimalPlaces(getValue(), dp, roundingMode),
				THROW_EXCEPTION);
	}

	// ++++ Math start ++++++++++++++

	/**
	 * (OVERWRITES PARAMS) Adds 'other' to the value of 'this' quantity. An
	 * infinite quantity is left unchanged.
	 * 
	 * @param other
	 *            will be converted to the units of 'this' and then ADDED to
	 *            its value. A result that is not allowed is replaced by an
	 *            allowed one instead of throwing.
	 * @return DIRECT reference to this object (e.g. myNumber.add(otherNumber).add(anotherNumberObject)...)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Q add(final Q other) {

		// other is converted into this quantity's units and is not modified. A disallowed result
		// is replaced through approve instead of throwing, so with the base approve a negative sum
		// becomes 0.0.
		if (!isInfinite()) {
			rescaleAndSet(getValue().add(other.toUnits(this.getUnits())),
					FLOOR_AT_ZERO);
		}

		return (Q) this;
	}

	/**
	 * (OVERWRITES PARAMS) Subtracts 'other' from the value of 'this' quantity.
	 * An infinite quantity is left unchanged.
	 * 
	 * @param other
	 *            will be converted to the units of 'this' and then SUBTRACTED
	 *            from its value. A result that is not allowed is replaced by
	 *            an allowed one instead of throwing.
	 * @return direct reference to this object
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Q subtract(final Q other) {
		// As in add, a disallowed difference is replaced instead of throwing: subtracting 5 from 3
		// in a quantity that rejects negatives gives 0.0.
		if (!isInfinite()) {
			rescaleAndSet(getValue().subtract(other.toUnits(this.getUnits())),
					FLOOR_AT_ZERO);
		}
		return (Q) this;
	}

	/**
	 * Scratch quantity reused by the add and subtract overloads that take a number. It is created
	 * on first use, so quantities that never do such arithmetic don't allocate one.
	 */
	private Q mathHelper = null;

	/**
	 * Matches the first character that can't belong to a plain decimal number: anything but a
	 * sign, a point, a digit or whitespace. An exponent letter therefore starts the units, so
	 * "1e3m" reads as 1 with units "e3m".
	 */
	static final String VALUE_UNITS_SPLITTER = "[^\\+\\-\\.\\d\\s]";

	/**
	 * (OVERWRITES PARAMS) Convenience method for adding a number to this
	 * quantity without assigning a new quantity to store the result. This
	 * method relies internally on {@link #add(Qty)}.
	 * 
	 * @param amount
	 *            the amount (expressed in current units) to add to this
	 *            quantity.
	 * @return reference to this object
	 */
	@Override
	public Q add(final BigDecimal amount) {
		if (mathHelper == null) {
			mathHelper = newQuantity();
		}

		// The amount goes through the helper's set, so the helper's approve runs first. For a
		// quantity that rejects negatives, add(-5) throws there and this quantity is left
		// unchanged.
		mathHelper.set(amount, this.getUnits());
		return add(mathHelper);
	}

	/**
	 * (OVERWRITES PARAMS) Convenience method for adding a number to this
	 * quantity without assigning a new quantity to store the result. This
	 * method relies internally on {@link #add(Qty)}.
	 * 
	 * @param amount
	 *            the amount (expressed in current units) to add to this
	 *            quantity.
	 * @return reference to this object
	 */
	@Override
	public Q add(final String amount) {
		if (mathHelper == null) {
			mathHelper = newQuantity();
		}

		// Same helper rules as add(BigDecimal); the text is also parsed there, so bad text throws
		// before this quantity changes.
		mathHelper.set(amount, this.getUnits());
		return add(mathHelper);
	}

	/**
	 * (OVERWRITES PARAMS) Convenience method for subtracting a number from this
	 * quantity without assigning a new quantity to store the result. This
	 * method relies internally on {@link #subtract(Qty)}.
	 * 
	 * @param amount
	 *            the amount (expressed in current units) to subtract from this
	 *            quantity.
	 * @return reference to this object
	 */
	@Override
	public Q subtract(final String amount) {
		if (mathHelper == null) {
			mathHelper = newQuantity();
		}

		// Same helper rules as add(BigDecimal): a rejected amount throws in the helper before this
		// quantity changes.
		mathHelper.set(amount, getUnits());
		return subtract(mathHelper);
	}

	/**
	 * (OVERWRITES PARAMS) Convenience method for subtracting a number from this
	 * quantity without assigning a new quantity to store the result. This
	 * method relies internally on {@link #subtract(Qty)}.
	 * 
	 * @param amount
	 *            the amount (expressed in current units) to subtract from this
	 *            quantity.
	 * @return reference to this object.
	 */
	@Override
	public Q subtract(final BigDecimal amount) {
		if (mathHelper == null) {
			mathHelper = newQuantity();

		}

		// Same helper rules as add(BigDecimal).
		mathHelper.set(amount, getUnits());
		return subtract(mathHelper);
	}

	/**
	 * (OVERWRITES PARAMS) Multiplies 'this' quantity by the given number. An
	 * infinite quantity is left unchanged.
	 * 
	 * @param multiplier
	 *            E.g. '2.9'
	 * @return direct reference to this object
	 */
	@Override
	public Q multiplyBy(final String multiplier) {
		return multiplyBy(new BigDecimal(multiplier));

	}

	/**
	 * (OVERWRITES PARAMS) Multiplies 'this' quantity by the given number. An
	 * infinite quantity is left unchanged.
	 * 
	 * @param multiplier
	 *            E.g. -3932
	 * @return direct reference to this object
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Q multiplyBy(final BigDecimal multiplier) {
		// Unlike add and subtract, a disallowed product throws instead of being replaced.
		return !isInfinite()
				? rescaleAndSet(getValue().multiply(multiplier), THROW_EXCEPTION)
				: (Q) this;
	}

	/**
	 * (OVERWRITES PARAMS) Divides 'this' quantity by the given number. An
	 * infinite quantity is left unchanged.
	 * 
	 * @param divisor
	 *            E.g. '2.9'
	 * @return direct reference to this object
	 */
	@Override
	public Q divideBy(final String divisor) {
		return divideBy(new BigDecimal(divisor));
	}

	/**
	 * (OVERWRITES PARAMS) Divides 'this' quantity by the given number, using
	 * {@link MathUtil#MC_INTERM_CALCS}. An infinite quantity is left unchanged.
	 * 
	 * @param divisor
	 *            E.g. -3932
	 * @return direct reference to this object
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Q divideBy(final BigDecimal divisor) {
		// The quotient is rounded to MathUtil.MC_INTERM_CALCS, then rescaled. A zero divisor
		// throws ArithmeticException from BigDecimal.
		return !isInfinite()
				? rescaleAndSet(getValue().divide(divisor, MathUtil.MC_INTERM_CALCS), THROW_EXCEPTION)
				: (Q) this;
	}

	/**
	 * Performs <code>this/other</code>, with both quantities expressed in the
	 * standard units.
	 * 
	 * @param other
	 *            the quantity by which to divide this one
	 * @return the quotient, or the (infinite) value of this quantity if it is
	 *         infinite.
	 */
	@Override
	public BigDecimal dividedBy(final Q other) {
		if (isInfinite()) {
			return getValue(); // will send (+/-)INFINITY
		} else {
			// Both sides are expressed in this class's getStandardUnits(), so the quotient does
			// not depend on the units either quantity was stored in.
			return this.toUnits(getStandardUnits()).divide(
					other.toUnits(getStandardUnits()), MathUtil.MC_INTERM_CALCS);
		}
	}

	/**
	 * @see BigDecimal#remainder(BigDecimal)
	 */
	@Override
	public Q remainder(final String divisor) {
		return remainder(new BigDecimal(divisor));
	}

	/**
	 * @see BigDecimal#remainder(BigDecimal)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Q remainder(final BigDecimal divisor) { // return this % divisor;
		// The remainder takes the sign of the current value, as BigDecimal.remainder does, so
		// approve can still reject a negative result.
		return !isInfinite()
				? rescaleAndSet(getValue().remainder(divisor, MathUtil.MC_INTERM_CALCS), THROW_EXCEPTION)
				: (Q) this;
	}

	/**
	 * Returns the remainder of <code>this/other</code>, with both quantities
	 * expressed in the standard units. This quantity is not changed.
	 * 
	 * @return this value modulo the 'other', or the (infinite) value of this
	 *         quantity if it is infinite.
	 */
	@Override
	public BigDecimal remainder(final Q other) {
		if (isInfinite()) {
			return getValue(); // will send (+/-)INFINITY
		} else {
			return this.toUnits(getStandardUnits()).remainder(
					other.toUnits(getStandardUnits()), MathUtil.MC_INTERM_CALCS);
		}
	}

	// ++++ Math end ++++++++++++++

	/**
	 * Parses the passed-in text into the given quantity. If the text is null or
	 * empty, only the units are set (if defaultUnits is not null).
	 * 
	 * @param result
	 *            the object to MODIFY with the parsing results
	 * @param text
	 *            the quantity value to parse
	 * @param defaultUnits
	 *            the units used if the text has none; may be null.
	 * @return the passed-in result object, for quick handling as part of method
	 *         calls
	 */
	static <Q extends Qty<Q, U>, U extends UnitOfMeasure<U>> Q parse(Q result, String text, U defaultUnits) {

		// Empty text only sets units; the value of 'result' is left as it was.
		if (text == null || text.equals("")) {
			if (defaultUnits != null) {
				result.setUnits(defaultUnits);
			}
		} else {
			try {
				// Any failure, including a NumberFormatException from the value text, is wrapped
				// as an IllegalArgumentException.
				result.parseQuantity(text, defaultUnits);
			} catch (Exception ex) {
				throw new IllegalArgumentException("Could not parse " + text, ex);
			}
		}

		return result;
	}

	/**
	 * Parses a value followed by an optional units symbol and sets this
	 * quantity from it.
	 * 
	 * @param quantityString
	 *            parsed into units and number by splitting on
	 *            VALUE_UNITS_SPLITTER.
	 * @param defaultUnits
	 *            the units used if the string has none. null means
	 *            {@link #getDefaultUnits()}.
	 * @throws IllegalArgumentException
	 *             if the units can't be determined
	 */
	void parseQuantity(String quantityString, U defaultUnits) {

		// Infinity is checked first because splitting would treat its letters as units.
		if (parseInfiniteQuantity(quantityString, defaultUnits)) {
			// all done
			return;
		}

		// split at the first character that cannot be part of the number
		final String[] parts = quantityString
				.split(VALUE_UNITS_SPLITTER, 2);

		final String localValue;
		final U localUnits;

		if (parts.length == 1) {
			localValue = parts[0];
			localUnits = defaultUnits != null ? defaultUnits
					: getDefaultUnits();
		} else if (parts.length == 2) {
			// split drops the matched character, so the units text is taken from the original
			// string. "12.5kg" splits into "12.5" and "g", and substring(4) gives "kg".
			final String unitsText = quantityString.substring(parts[0].length());
			final U u = getDefaultUnits().getFromString(unitsText);

			if (u == null) {
				throw new IllegalArgumentException("Could not parse '"
						+ quantityString + "'. Software thinks your units are '"
						+ unitsText + "', but supports no such units.");
			}

			// parts[0] may end in whitespace, as in "12.5 kg"; textToValue trims it.
			localValue = parts[0];
			localUnits = u;
		} else {
			throw new IllegalArgumentException("Software split quantityString '"
					+ quantityString + "' into " + parts.length
					+ " parts.  Max expected is 2 parts -- value followed by symbol.");
		}

		set(localValue, localUnits);

	}

	/**
	 * Call before trying to parse using the simpler (non-INF) algorithm.
	 * 
	 * @param quantityText
	 *            the text to parse; must not be empty
	 * @param defaultUnits
	 *            the units that will be set if the user doesn't supply any
	 * @return true if quantityText appears to describe an infinite quantity.
	 *         False otherwise.
	 */
	private boolean parseInfiniteQuantity(String quantityText, U defaultUnits) {
		final String origText = quantityText;
		boolean isInfinite;
		final String INF_TEXT = "infinity";

		// Needs non-empty text; both callers in this class check for empty text first.
		final char signChar = quantityText.charAt(0);
		final boolean negate = signChar == '-';
		final boolean hasSignChar = negate || (signChar == '+');

		if (hasSignChar) {
			// remove the +/- sign
			quantityText = quantityText.substring(1);
		}

		final int testLength = INF_TEXT.length();
		final int actualLength = quantityText.length();
		// Exactly "infinity" after the sign means there is no units text, so the given units
		// apply, or the default units if none were given.
		if (actualLength == testLength) {
			// default units only
			final U myUnits = defaultUnits != null ? defaultUnits : getDefaultUnits();
			isInfinite = quantityText.equalsIgnoreCase(INF_TEXT);
			if (isInfinite) {
				set(MathUtil.getInfiniteValue(negate ? -1 : 1), myUnits);
			}
		} else if (actualLength > testLength) {
			// Longer text must start with "infinity". The rest, such as "K" in "-infinityK", is
			// passed to getFromString as it stands.
			final String testString = quantityText.substring(0, testLength);
			isInfinite = testString.equalsIgnoreCase(INF_TEXT);

			if (isInfinite) {
				final U myUnits = getDefaultUnits().getFromString(
						quantityText.substring(testLength, actualLength));

				if (myUnits == null) {
					throw new IllegalArgumentException("Could not parse '"
							+ origText
							+ "'. This looked like an infinite quantity but units could not be determined.");
				}

				set(MathUtil.getInfiniteValue(negate ? -1 : 1), myUnits);
			}
		} else {
			isInfinite = false;
		}

		return isInfinite;
	}

	@Override
	public String toString() {
		// The units symbol follows the number with no separator.
		return StringUtil.getInstance().formatNoScientificNotation(getValue())
				+ getUnits().getSymbol();
	}

	@Override
	public String toString(int minFracDigits, int maxFracDigits) {
		return StringUtil.getInstance().formatNoScientificNotation(getValue(),
				minFracDigits, maxFracDigits) + getUnits().getSymbol();

	}

	@Override
	public String toStringSigFigs(int sigFigs) {
		return StringUtil.getInstance().formatNoScientificNotation(getValue(), sigFigs)
				+ getUnits().getSymbol();
	}

	/**
	 * Public so that calling code can clone a quantity and get back its own
	 * type without a cast.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Q clone() {
		// Shallow copy. Cloneable is implemented, so the exception is not expected.
		try {
			// shallow copy of all fields, with event support of its own
			Qty<Q, U> copy = (Qty<Q, U>) super.clone();
			copy.pcs = new PropertyChangeSupport(copy);
			return (Q) copy;
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object o) {

		if (o == this) {
			return true;
		}

		// a null or different-class-o is never equal
		if (o == null || !o.getClass().equals(this.getClass())) {
			return false;
		}

		Qty<Q, U> other = (Qty<Q, U>) o;

		// otherwise it's only equal to another infinity of the same sign
		if (this.isInfinite() && other.isInfinite()) {
			// Two infinities are equal by sign alone. Otherwise equality comes from compareTo,
			// which converts units and ignores scale.
			return this.getValue().signum() == other.getValue().signum();
		}

		return compareTo((Q) (Qty) o) == 0;
	}

	/**
	 * Hash of the sign for infinite quantities; otherwise hash of the plain
	 * value text in standard units, without trailing zeros.
	 */
	@Override
	public int hashCode() {

		if (this.isInfinite()) {
			return getValue().signum() > 0
					? "+infinity".hashCode()
					: "-infinity".hashCode();
		}

		final String crude = toStandardUnits().stripTrailingZeros().toPlainString();

		return crude.hashCode();
	}

	/**
	 * Two infinities are compared by sign. Otherwise the other quantity is
	 * converted to the units of this one and the values are compared with
	 * BigDecimal.compareTo(). A null quantity is less than this one.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int compareTo(Q otherQuantity) {
		final Qty<Q, U> o = otherQuantity;

		// fast path for infinities
		if (this.isInfinite() && otherQuantity != null && otherQuantity.isInfinite()) {
			// Difference of signs: -2, 0 or 2 for two infinities.
			return getValue().signum() - o.getValue().signum();
		}

		// fast path like in java.util.Comparable
		if (o == null) {
			return 1;
		}

		// actual math
		return this.getValue().compareTo(o.toUnits(getUnits()));
	}

	@XmlAttribute(name = "value", required = true)
	private BigDecimal getStoredValue() {
		// Drops the trailing zeros added by rescale when writing XML. setStoredValue goes through
		// setValue, which rescales again on reading, so 12.5 padded with zeros is written as 12.5
		// and read back padded. JAXB pairs this annotated getter with the setter of the same
		// property name.
		return getValue().stripTrailingZeros();
	}

	private void setStoredValue(BigDecimal v) {
		setValue(v);
	}

}
