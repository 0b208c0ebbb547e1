package edu.lorvero.sss.measure;

import java.math.BigDecimal;

/**
 * Units of temperature. Unlike other units these have different zeros, so a temperature converts
 * differently from a temperature interval: 0 C is 273.15 K, but a rise of 1 C is a rise of 1 K.
 * Each unit has a minimum value, absolute zero.
 */
public enum TemperatureUnits implements UnitOfMeasure<TemperatureUnits> {

	KELVIN("K", "0", "1", "1"),
	CELSIUS("C", "273.15", "1", "1"),
	/**
	 * The Fahrenheit offset is in Fahrenheit degrees, and a kelvin is 9/5 of one: 32 F is (32 +
	 * 459.67) × 5/9 = 273.15 K.
	 */
	FAHRENHEIT("F", "459.67", "5", "9");

	/**
	 * The units in which temperatures are compared and divided.
	 */
	public static final TemperatureUnits STANDARD = KELVIN;

	private final String symbol;
	/**
	 * kelvin = (value + zeroOffset) * kelvinPerDegree / degreesPerKelvin
	 */
	private final BigDecimal zeroOffset;
	private final BigDecimal kelvinPerDegree;
	private final BigDecimal degreesPerKelvin;

	private TemperatureUnits(String symbol, String zeroOffset, String kelvinPerDegree, String degreesPerKelvin) {
		this.symbol = symbol;
		this.zeroOffset = new BigDecimal(zeroOffset);
		this.kelvinPerDegree = new BigDecimal(kelvinPerDegree);
		this.degreesPerKelvin = new BigDecimal(degreesPerKelvin);
	}

	@Override
	public String getSymbol() {
		return symbol;
	}

	@Override
	public boolean symbolsAreCaseSensitive() {
		// K, C and F differ by letter, so case can be ignored.
		return false;
	}

	@Override
	public TemperatureUnits getStandardUnits() {
		return STANDARD;
	}

	@Override
	public TemperatureUnits getFromString(String unitsText) {
		return UnitsHelper.enumFromString(TemperatureUnits.class, unitsText);
	}

	/**
	 * @return absolute zero in these units, e.g. -273.15 for Celsius
	 */
	public BigDecimal getMinimumValue() {
		// Absolute zero is where value + zeroOffset is zero: -459.67 for Fahrenheit and 0 for
		// Kelvin.
		return zeroOffset.negate();
	}

	/**
	 * @return the value in the other units of a temperature of one of these units
	 */
	@Override
	public BigDecimal toUnits(TemperatureUnits otherUnits) {
		return toUnits(otherUnits, BigDecimal.ONE);
	}

	/**
	 * Converts a temperature, e.g. 0 C into 273.15 K.
	 */
	@Override
	public BigDecimal toUnits(TemperatureUnits otherUnits, BigDecimal amountInTheseUnits) {
		// The value is shifted to an absolute scale, scaled, and shifted back. 100 C is 373.15 K,
		// which times 9/5 is 671.67, and less 459.67 gives 212 F.
		return toInterval(otherUnits, amountInTheseUnits.add(zeroOffset)).subtract(otherUnits.zeroOffset);
	}

	/**
	 * Converts a temperature interval, e.g. a rise of 9 F into a rise of 5 K.
	 */
	public BigDecimal toInterval(TemperatureUnits otherUnits, BigDecimal intervalInTheseUnits) {
		// Both products are formed before the one division, so no rounded 5/9 is made along the
		// way: 9 F gives 9 × 5 / 9 = 5 K.
		return UnitsHelper.divide(
				intervalInTheseUnits.multiply(kelvinPerDegree).multiply(otherUnits.degreesPerKelvin),
				degreesPerKelvin.multiply(otherUnits.kelvinPerDegree));
	}

	/**
	 * @return the size of one of these units as an interval in the standard units, e.g. 5/9 for
	 *         Fahrenheit
	 */
	public BigDecimal toStandardInterval() {
		return toInterval(STANDARD, BigDecimal.ONE);
	}
}
