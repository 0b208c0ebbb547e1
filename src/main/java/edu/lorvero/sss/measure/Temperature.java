/*
 * Temperature quantity whose floor comes from its units rather than from zero: a value below the
 * units' minimum is clamped to that minimum, not rejected. Adding another temperature treats it as
 * an interval converted between units. Qty handles construction, parsing and arithmetic, calling
 * back here for the KELVIN default, the STANDARD units for division, and the clamping approve.
 */
package edu.lorvero.sss.measure;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Represents a temperature quantity with default units of KELVIN. Units can be set
 * to any of the {@link TemperatureUnits}.
 * 
 */
public class Temperature extends Qty<Temperature, TemperatureUnits> {
    private static final long serialVersionUID = 1L;

    public Temperature() {
        super();
    }

    public Temperature(BigDecimal kelvin) {
        super(kelvin);
    }

    public Temperature(String kelvin) {
        super(kelvin);
    }

    public Temperature(BigDecimal value, TemperatureUnits units) {
        super(value, units);
    }

    public Temperature(String value, TemperatureUnits units) {
        super(value, units);
    }

    @Override
    Temperature newQuantity() {
        return new Temperature();
    }

    @Override
    TemperatureUnits getDefaultUnits() {
        return TemperatureUnits.KELVIN;
    }

    @Override
    TemperatureUnits getStandardUnits() {
        return TemperatureUnits.STANDARD;
    }

    @Override
    public boolean allowsNegativeValues() {
        TemperatureUnits units = getUnits();
        // With no units set, negatives are allowed; otherwise only units whose minimum is below
        // zero allow them.
        return units == null ? true : getUnits().getMinimumValue().signum() < 0;
    }

    @Override
    BigDecimal approve(BigDecimal v, TemperatureUnits u, boolean throwException) {
        BigDecimal approved = v;

        // Because u is the proposed unit, set(value, units) checks against the new units' minimum.
        // throwException is ignored.
        if (v.compareTo(u.getMinimumValue()) < 0) {
            approved = rescale(u.getMinimumValue());
        }

        return approved;
    }

    @Override
    public Temperature negate() {

        if (getValue().signum() != 0) {
            try {
                super.negate();
            } catch (IllegalArgumentException ex) {
                // NumberFormatException is an IllegalArgumentException, so a refused negation
                // leaves the value at the units' minimum.
                setValue(getUnits().getMinimumValue());
            }
        }

        return this;
    }

    public BigDecimal toStandardInterval() {
        // Scales the value as a difference by the units' interval factor; it is not an absolute
        // reading.
        return getValue().multiply(getUnits().toStandardInterval());
    }

    @Override
    public Temperature add(Temperature otherInterval) {
        if (!isInfinite()) {
            // With a minimum of 0, a value of 3 plus an interval of -5 gives -2, which is then
            // clamped to 0.
            BigDecimal otherIntervalValue = otherInterval.getUnits().toInterval(getUnits(), otherInterval.getValue());
            BigDecimal newValue = getValue().add(otherIntervalValue);

            if (newValue.compareTo(getUnits().getMinimumValue()) < 0) {
                setValue(getUnits().getMinimumValue());
            } else {
                setValue(newValue);
            }
        }

        return this;
    }

    /**
     * Parses the text into a new temperature, using the default units if the text has none.
     * 
     * @see #getDefaultUnits()
     */
    public static Temperature parse(String temperatureString) {
        return parse(temperatureString, null);
    }

    /**
     * Parses the text into a new temperature, using the given units if the text has none.
     */
    public static Temperature parse(String temperatureString, TemperatureUnits defaultUnits) {
        // Null defaultUnits makes parseQuantity fall back to KELVIN. Null or empty text leaves the
        // new instance at zero.
        return Qty.parse(new Temperature(), temperatureString, defaultUnits);
    }

    @XmlAttribute(name = "units", required = true)
    private TemperatureUnits getStoredUnits() {
        return getUnits();
    }

    private void setStoredUnits(TemperatureUnits u) {
        setUnits(u);
    }

}
