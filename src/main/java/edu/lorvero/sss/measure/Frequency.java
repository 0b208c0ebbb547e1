package edu.lorvero.sss.measure;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A frequency whose default units are gigahertz. Negative values are refused unless they have been
 * allowed with {@link #setAllowNegativeValues(boolean)}, e.g. for a signed offset or a gap.
 */
public class Frequency extends Qty<Frequency, FrequencyUnits> {
    private static final long serialVersionUID = 1L;

    /**
     * Not initialized here: the constructors of Qty approve their value before the field
     * initializers of this class would run.
     */
    private boolean allowNegativeValues;

    /**
     * Zero-argument form, used by newQuantity and by JAXB when reading.
     */
    public Frequency() {
    }

    /**
     * Qty checks the value while allowNegativeValues is still false, so any constructor refuses a
     * negative value. To hold one, allow negatives first and then set or subtract.
     */
    public Frequency(BigDecimal gigahertz) {
        super(gigahertz);
    }

    public Frequency(String gigahertz) {
        super(gigahertz);
    }

    public Frequency(BigDecimal value, FrequencyUnits units) {
        super(value, units);
    }

    public Frequency(String value, FrequencyUnits units) {
        super(value, units);
    }

    @Override
    Frequency newQuantity() {
        return new Frequency();
    }

    @Override
    FrequencyUnits getDefaultUnits() {
        return FrequencyUnits.GIGAHERTZ;
    }

    @Override
    FrequencyUnits getStandardUnits() {
        return FrequencyUnits.STANDARD;
    }

    /**
     * @return false unless negative values have been allowed
     */
    @Override
    public boolean allowsNegativeValues() {
        return allowNegativeValues;
    }

    /**
     * Allows or refuses negative values from now on. Clones keep the setting.
     */
    public void setAllowNegativeValues(boolean allow) {
        this.allowNegativeValues = allow;
    }

    /**
     * Converts this frequency into the units that show it with one to three digits before the
     * decimal point, e.g. 0.128 GHz into 128 MHz.
     * 
     * @return this frequency
     */
    public Frequency normalize() {
        // For example, 1500 MHz becomes 1.5 GHz.
        return UnitsHelper.normalize(this, FrequencyUnits.values());
    }

    /**
     * Parses the text into a new frequency, using the default units if the text has none.
     */
    public static Frequency parse(String frequencyString) {
        return parse(frequencyString, null);
    }

    /**
     * Parses the text into a new frequency, using the given units if the text has none.
     */
    public static Frequency parse(String frequencyString, FrequencyUnits defaultUnits) {
        return Qty.parse(new Frequency(), frequencyString, defaultUnits);
    }

    /**
     * JAXB writes the units as a required "units" attribute through this private getter and setter
     * pair.
     */
    @XmlAttribute(name = "units", required = true)
    private FrequencyUnits getStoredUnits() {
        return getUnits();
    }

    /**
     * JAXB calls this while reading the "units" attribute.
     */
    private void setStoredUnits(FrequencyUnits u) {
        setUnits(u);
    }
}
