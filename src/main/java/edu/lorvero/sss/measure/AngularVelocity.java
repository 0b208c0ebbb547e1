package edu.lorvero.sss.measure;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A rate of angle over time whose default units are milliarcseconds per year. Negative values are
 * allowed.
 */
public class AngularVelocity extends Qty<AngularVelocity, AngularVelocityUnits> {
    private static final long serialVersionUID = 1L;

    public AngularVelocity() {
    }

    public AngularVelocity(BigDecimal masPerYear) {
        super(masPerYear);
    }

    public AngularVelocity(String masPerYear) {
        super(masPerYear);
    }

    public AngularVelocity(BigDecimal magnitude, AngularVelocityUnits units) {
        super(magnitude, units);
    }

    public AngularVelocity(String magnitude, AngularVelocityUnits units) {
        super(magnitude, units);
    }

    /**
     * Construct a new velocity using the no-argument constructor.
     * 
     * @return a new velocity instance
     */
    AngularVelocity newQuantity() {
        return new AngularVelocity();
    }

    @Override
    AngularVelocityUnits getDefaultUnits() {
        return AngularVelocityUnits.MILLI_ARC_SECONDS_PER_YEAR;
    }

    @Override
    AngularVelocityUnits getStandardUnits() {
        return AngularVelocityUnits.STANDARD;
    }

    /**
     * Always returns true.
     * 
     * @return true
     */
    public boolean allowsNegativeValues() {
        return true;
    }

    /**
     * Create a velocity from a unit-qualified velocity value.
     * 
     * @param velocityString
     *            a velocity value qualified by the units
     * @return an AngularVelocity instance
     */
    public static AngularVelocity parse(String velocityString) {
        return parse(velocityString, null);
    }

    /**
     * Create a velocity from a unit-qualified velocity value.
     * 
     * @param velocityString
     *            a velocity value qualified by the units
     * @param defaultUnits
     *            the units of the value if not explicitly provided in the input string
     * @return an AngularVelocity instance
     */
    public static AngularVelocity parse(String velocityString, AngularVelocityUnits defaultUnits) {
        return Qty.parse(new AngularVelocity(), velocityString, defaultUnits);
    }

    /**
     * Units are stored as their symbol text and read back through fromString, so every symbol
     * written here must parse there.
     */
    @XmlAttribute(name = "units", required = true)
    private String getStoredUnitsSymbol() {
        return getUnits().getSymbol();
    }

    private void setStoredUnitsSymbol(String u) {
        setUnits(AngularVelocityUnits.fromString(u));
    }
}
