package edu.lorvero.sss.measure;

import java.math.BigDecimal;

/**
 * Units of flux density: the jansky (10<sup>-26</sup> W m<sup>-2</sup> Hz<sup>-1</sup>) and its parts.
 * The symbols tell milli from mega by case, so they are case sensitive.
 */
public enum FluxDensityUnits implements UnitOfMeasure<FluxDensityUnits> {

	/**
	 * The second argument is janskys in one unit, so 1 mJy is 0.001 / 0.000001 = 1000 uJy. The "u"
	 * keeps the micro symbol plain text.
	 */
	MICROJANSKY("uJy", "0.000001"),
	MILLIJANSKY("mJy", "0.001"),
	JANSKY("Jy", "1");

	/**
	 * The units in which flux densities are compared and divided.
	 */
	public static final FluxDensityUnits STANDARD = JANSKY;

	private final String symbol;
	/**
	 * Janskys in one of these units.
	 */
	private final BigDecimal size;

	private FluxDensityUnits(String symbol, String size) {
		this.symbol = symbol;
		this.size = new BigDecimal(size);
	}

	@Override
	public String getSymbol() {
		return symbol;
	}

	@Override
	public boolean symbolsAreCaseSensitive() {
		return true;
	}

	@Override
	public FluxDensityUnits getStandardUnits() {
		return STANDARD;
	}

	@Override
	public FluxDensityUnits getFromString(String unitsText) {
		return UnitsHelper.enumFromString(FluxDensityUnits.class, unitsText);
	}

	@Override
	public BigDecimal toUnits(FluxDensityUnits otherUnits) {
		return toUnits(otherUnits, BigDecimal.ONE);
	}

	@Override
	public BigDecimal toUnits(FluxDensityUnits otherUnits, BigDecimal amountInTheseUnits) {
		return UnitsHelper.convert(amountInTheseUnits, size, otherUnits.size);
	}
}
