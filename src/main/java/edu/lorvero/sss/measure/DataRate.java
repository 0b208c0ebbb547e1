package edu.lorvero.sss.measure;

import java.math.BigDecimal;

/**
 * An amount of data per unit of time, whose default units are megabytes per second. Negative
 * values are not allowed.
 */
public class DataRate extends Qty<DataRate, DataRateUnits> {
    private static final long serialVersionUID = 1L;

    /**
     * Zero-argument form, used by newQuantity.
     */
    public DataRate() {
    }

    /**
     * The text is a number in megabytes per second, the default units.
     */
    public DataRate(String megabytesPerSecond) {
        super(megabytesPerSecond);
    }

    public DataRate(BigDecimal value, DataRateUnits units) {
        super(value, units);
    }

    public DataRate(String value, DataRateUnits units) {
        super(value, units);
    }

    @Override
    DataRate newQuantity() {
        return new DataRate();
    }

    @Override
    DataRateUnits getDefaultUnits() {
        return DataRateUnits.MEGABYTES_PER_SECOND;
    }

    @Override
    DataRateUnits getStandardUnits() {
        return DataRateUnits.STANDARD;
    }

    @Override
    public boolean allowsNegativeValues() {
        return false;
    }

}
