package edu.lorvero.sss.measure;

import java.math.BigDecimal;

/**
 * Units of distance. The astronomical unit is the IAU (2012) value of 149597870700 meters.
 */
public enum DistanceUnits implements UnitOfMeasure<DistanceUnits> {

	/**
	 * The second argument is meters in one unit, so 1 AU is 149597870700 / 1000 = 149597870.7 km.
	 */
	MILLIMETER("mm", "0.001"),
	METER("m", "1"),
	KILOMETER("km", "1000"),
	ASTRONOMICAL_UNIT("AU", "149597870700");

	/**
	 * The units in which distances are compared and divided.
	 */
	public static final DistanceUnits STANDARD = METER;

	private final String symbol;
	/**
	 * Meters in one of these units.
	 */
	private final BigDecimal size;

	private DistanceUnits(String symbol, String size) {
		this.symbol = symbol;
		this.size = new BigDecimal(size);
	}

	@Override
	public String getSymbol() {
		return symbol;
	}

	@Override
	public boolean symbolsAreCaseSensitive() {
		// Matching ignores case, so "KM" and "au" are read too. No two symbols differ only in
		// case.
		return false;
	}

	@Override
	public DistanceUnits getStandardUnits() {
		return STANDARD;
	}

	@Override
	public DistanceUnits getFromString(String unitsText) {
		return UnitsHelper.enumFromString(DistanceUnits.class, unitsText);
	}

	@Override
	public BigDecimal toUnits(DistanceUnits otherUnits) {
		return toUnits(otherUnits, BigDecimal.ONE);
	}

	@Override
	public BigDecimal toUnits(DistanceUnits otherUnits, BigDecimal amountInTheseUnits) {
		return UnitsHelper.convert(amountInTheseUnits, size, otherUnits.size);
	}
}
