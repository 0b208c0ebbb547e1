package edu.lorvero.sss.measure;

import java.math.BigDecimal;

/**
 * Units of frequency, from millihertz to yottahertz. The symbols tell milli from mega by case
 * ("mHz", "MHz"), so they are case sensitive.
 */
public enum FrequencyUnits implements UnitOfMeasure<FrequencyUnits> {

	/**
	 * Sizes are given as text so BigDecimal holds them exactly, since 0.001 has no exact double.
	 */
	MILLIHERTZ("mHz", "0.001"),
	HERTZ("Hz", "1"),
	KILOHERTZ("kHz", "1E3"),
	MEGAHERTZ("MHz", "1E6"),
	GIGAHERTZ("GHz", "1E9"),
	TERAHERTZ("THz", "1E12"),
	PETAHERTZ("PHz", "1E15"),
	EXAHERTZ("EHz", "1E18"),
	ZETTAHERTZ("ZHz", "1E21"),
	YOTTAHERTZ("YHz", "1E24");

	/**
	 * The units in which frequencies are compared and divided.
	 */
	public static final FrequencyUnits STANDARD = HERTZ;

	private final String symbol;
	/**
	 * Hertz in one of these units.
	 */
	private final BigDecimal size;

	private FrequencyUnits(String symbol, String size) {
		this.symbol = symbol;
		this.size = new BigDecimal(size);
	}

	@Override
	public String getSymbol() {
		return symbol;
	}

	@Override
	public boolean symbolsAreCaseSensitive() {
		// Case matters because "mHz" and "MHz" differ only in case.
		return true;
	}

	@Override
	public FrequencyUnits getStandardUnits() {
		return STANDARD;
	}

	@Override
	public FrequencyUnits getFromString(String unitsText) {
		return UnitsHelper.enumFromString(FrequencyUnits.class, unitsText);
	}

	@Override
	public BigDecimal toUnits(FrequencyUnits otherUnits) {
		return toUnits(otherUnits, BigDecimal.ONE);
	}

	@Override
	public BigDecimal toUnits(FrequencyUnits otherUnits, BigDecimal amountInTheseUnits) {
		// Each size is hertz per unit, so 2 GHz is 2 × 1E9 Hz, or 2000 MHz.
		return UnitsHelper.convert(amountInTheseUnits, size, otherUnits.size);
	}
}
