package edu.lorvero.sss.measure;

import java.math.BigDecimal;

/**
 * Units of an amount of data. A byte is eight bits, and the prefixes are decimal: a megabyte is
 * 10<sup>6</sup> bytes. The symbols tell bits ("b") from bytes ("B") by case, so they are case
 * sensitive.
 */
public enum DataSizeUnits implements UnitOfMeasure<DataSizeUnits> {

	/**
	 * The second argument is bytes in one unit. A bit is 1/8 byte, so a gigabit is 125E6 bytes,
	 * one eighth of a gigabyte.
	 */
	BIT("b", "0.125"),
	KILOBIT("kb", "125"),
	MEGABIT("Mb", "125E3"),
	GIGABIT("Gb", "125E6"),
	BYTE("B", "1"),
	KILOBYTE("kB", "1E3"),
	MEGABYTE("MB", "1E6"),
	GIGABYTE("GB", "1E9");

	/**
	 * The units in which amounts of data are compared and divided.
	 */
	public static final DataSizeUnits STANDARD = BYTE;

	private final String symbol;
	/**
	 * Bytes in one of these units.
	 */
	private final BigDecimal size;

	private DataSizeUnits(String symbol, String size) {
		this.symbol = symbol;
		this.size = new BigDecimal(size);
	}

	@Override
	public String getSymbol() {
		return symbol;
	}

	@Override
	public boolean symbolsAreCaseSensitive() {
		// "MB" is a megabyte and "Mb" a megabit, which is eight times smaller.
		return true;
	}

	@Override
	public DataSizeUnits getStandardUnits() {
		return STANDARD;
	}

	@Override
	public DataSizeUnits getFromString(String unitsText) {
		return UnitsHelper.enumFromString(DataSizeUnits.class, unitsText);
	}

	@Override
	public BigDecimal toUnits(DataSizeUnits otherUnits) {
		return toUnits(otherUnits, BigDecimal.ONE);
	}

	@Override
	public BigDecimal toUnits(DataSizeUnits otherUnits, BigDecimal amountInTheseUnits) {
		// For example, 1 GB in Mb is 1E9 / 125E3 = 8000.
		return UnitsHelper.convert(amountInTheseUnits, size, otherUnits.size);
	}
}
