/*
 * Defines a signed linear velocity quantity on top of Qty, with LinearVelocityUnits as its units
 * type. Kilometers per second are the default, and the units are written to XML as their symbol.
 */
package edu.lorvero.sss.measure;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAttribute;

public class LinearVelocity
		extends Qty<LinearVelocity, LinearVelocityUnits> {
			
	private static final long serialVersionUID = 1L;
	
	public LinearVelocity() { }

	public LinearVelocity(BigDecimal kms) { super(kms); }

	public LinearVelocity(String kms) { super(kms); }

	public LinearVelocity(BigDecimal value, LinearVelocityUnits units) {
		super(value, units);
	}

	public LinearVelocity(String value, LinearVelocityUnits units) {
		super(value, units);
	}

	@Override
	LinearVelocity newQuantity() { return new LinearVelocity(); }

	@Override
	LinearVelocityUnits getDefaultUnits() {
		return LinearVelocityUnits.KILOMETERS_PER_SECOND;
	}

	@Override
	LinearVelocityUnits getStandardUnits() {
		return LinearVelocityUnits.STANDARD;
	}

	@Override
	public boolean allowsNegativeValues() { return true; }

	public static LinearVelocity parse(String velocityString) {
		// Passes null for the default units.
		return parse(velocityString, null);
	}

	public static LinearVelocity parse(String velocityString, LinearVelocityUnits defaultUnits) {
		return Qty.parse(new LinearVelocity(), velocityString, defaultUnits);
	}

	/**
	 * XML stores the units by symbol; the matching setter turns the symbol back into units through
	 * fromString, which also accepts Z.
	 */
	@XmlAttribute(name = "units", required = true)
	private String getStoredUnitsSymbol() { return getUnits().getSymbol(); }

	private void setStoredUnitsSymbol(String u) {
		setUnits(LinearVelocityUnits.fromString(u));
	}

}
