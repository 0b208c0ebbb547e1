package edu.lorvero.sss.measure;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A flux density whose default units are janskys. Negative values are not allowed.
 */
public class FluxDensity extends Qty<FluxDensity, FluxDensityUnits> {
    private static final long serialVersionUID = 1L;

    /**
     * Zero-argument form, used by newQuantity and by JAXB when reading.
     */
    public FluxDensity() {
    }

    /**
     * The value is in janskys, the default units.
     */
    public FluxDensity(BigDecimal janskys) {
        super(janskys);
    }

    public FluxDensity(String janskys) {
        super(janskys);
    }

    @Override
    FluxDensity newQuantity() {
        return new FluxDensity();
    }

    @Override
    FluxDensityUnits getDefaultUnits() {
        return FluxDensityUnits.JANSKY;
    }

    @Override
    FluxDensityUnits getStandardUnits() {
        return FluxDensityUnits.STANDARD;
    }

    @Override
    public boolean allowsNegativeValues() {
        return false;
    }

    /**
     * Converts this flux density into the largest units in which it is at least one, e.g. 0.005
     * Jy into 5 mJy.
     * 
     * @return this flux density
     */
    public FluxDensity normalize() {
        // For example, 2500 uJy becomes 2.5 mJy, since 0.0025 Jy is below one.
        return UnitsHelper.normalize(this, FluxDensityUnits.values());
    }

    /**
     * Parses the text into a new fluxDensity, using the default units if the text has none.
     */
    public static FluxDensity parse(String fluxDensityString) {
        return parse(fluxDensityString, null);
    }

    /**
     * Parses the text into a new fluxDensity, using the given units if the text has none.
     */
    public static FluxDensity parse(String fluxDensityString, FluxDensityUnits defaultUnits) {
        return Qty.parse(new FluxDensity(), fluxDensityString, defaultUnits);
    }

    /**
     * JAXB writes the units as a required "units" attribute through this private getter and setter
     * pair.
     */
    @XmlAttribute(name = "units", required = true)
    private FluxDensityUnits getStoredUnits() {
        return getUnits();
    }

    /**
     * JAXB calls this while reading the "units" attribute.
     */
    private void setStoredUnits(FluxDensityUnits u) {
        setUnits(u);
    }
}
