package edu.lorvero.sss.measure;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A distance whose default units are kilometers. Negative values are allowed, e.g. for an offset
 * along an axis.
 */
public class Distance extends Qty<Distance, DistanceUnits> {
    private static final long serialVersionUID = 1L;

    /**
     * Zero-argument form, used by newQuantity and by JAXB when reading.
     */
    public Distance() {
    }

    /**
     * The value is in kilometers, the default units.
     */
    public Distance(BigDecimal kilometers) {
        super(kilometers);
    }

    public Distance(String kilometers) {
        super(kilometers);
    }

    public Distance(BigDecimal value, DistanceUnits units) {
        super(value, units);
    }

    public Distance(String value, DistanceUnits units) {
        super(value, units);
    }

    @Override
    Distance newQuantity() {
        return new Distance();
    }

    @Override
    DistanceUnits getDefaultUnits() {
        return DistanceUnits.KILOMETER;
    }

    @Override
    DistanceUnits getStandardUnits() {
        return DistanceUnits.STANDARD;
    }

    @Override
    public boolean allowsNegativeValues() {
        return true;
    }

    /**
     * Parses the text into a new distance, using the default units if the text has none.
     */
    public static Distance parse(String distanceString) {
        return parse(distanceString, null);
    }

    /**
     * Parses the text into a new distance, using the given units if the text has none.
     */
    public static Distance parse(String distanceString, DistanceUnits defaultUnits) {
        return Qty.parse(new Distance(), distanceString, defaultUnits);
    }

    /**
     * JAXB writes the units as a required "units" attribute through this private getter and setter
     * pair.
     */
    @XmlAttribute(name = "units", required = true)
    private DistanceUnits getStoredUnits() {
        return getUnits();
    }

    /**
     * JAXB calls this while reading the "units" attribute.
     */
    private void setStoredUnits(DistanceUnits u) {
        setUnits(u);
    }
}
