package edu.lorvero.sss.measure;

import edu.lorvero.sss.util.EnumerationUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Units of a data rate, an amount of data per unit of time, e.g. "MB/s".
 */
public class DataRateUnits extends UnitOfRate<DataRateUnits, DataSizeUnits> {

    private static final long serialVersionUID = 1L;

    /**
     * Must be declared before STANDARD, whose constructor puts itself into this map.
     */
    private final static SortedMap<String, DataRateUnits> UNITS_CACHE = new TreeMap<String, DataRateUnits>();
    /**
     * Set once getAllUnits has put every size and time pair into the cache, so later calls skip
     * the loops.
     */
    private static boolean CACHE_CONTAINS_ALL_UNITS = false;

    /**
     * Builds the standard units from the STANDARD data size units and the STANDARD time units, then adds them to
     * the units cache.
     */
    private DataRateUnits() {
        this(DataSizeUnits.STANDARD, TimeUnits.STANDARD);
        // Stored under its own symbol, so fromString finds the standard units by an exact match.
        UNITS_CACHE.put(getSymbol(), this);
    }

    private DataRateUnits(DataSizeUnits sizeUnits, TimeUnits timeUnits) {
        super(sizeUnits, timeUnits);
    }

    /**
     * Units are interned by symbol: the same size and time pair returns the same instance.
     */
    public static DataRateUnits from(DataSizeUnits sizeUnits, TimeUnits timeUnits) {
        String key = UnitOfRate.makeSymbol(sizeUnits, timeUnits);
        DataRateUnits units = UNITS_CACHE.get(key);
        if (units == null) {
            // Built only when the pair is not yet cached. The new units are then shared by every
            // later call with this pair.
            units = new DataRateUnits(sizeUnits, timeUnits);
            UNITS_CACHE.put(key, units);
        }
        return units;
    }

    /**
     * Returns every combination of DataSizeUnits and TimeUnits, in symbol order.
     */
    @Override
    public List<DataRateUnits> getAllUnits() {
        if (!CACHE_CONTAINS_ALL_UNITS) {
            for (DataSizeUnits su : DataSizeUnits.values()) {
                for (TimeUnits tu : TimeUnits.values()) {
                    from(su, tu);
                }
            }
            CACHE_CONTAINS_ALL_UNITS = true;
        }
        // A new list on each call, so callers cannot change the cache. TreeMap values come in
        // symbol order.
        return new ArrayList<DataRateUnits>(UNITS_CACHE.values());
    }

    public static final DataRateUnits STANDARD = new DataRateUnits();

    @Override
    public DataRateUnits getStandardUnits() {
        return STANDARD;
    }

    public static final DataRateUnits MEGABYTES_PER_SECOND = from(DataSizeUnits.MEGABYTE, TimeUnits.SECOND);
    public static final DataRateUnits GIGABYTES_PER_HOUR = from(DataSizeUnits.GIGABYTE, TimeUnits.HOUR);
    public static final DataRateUnits GIGABITS_PER_SECOND = from(DataSizeUnits.GIGABIT, TimeUnits.SECOND);

    @Override
    public DataRateUnits getFromString(String unitsText) {
        return DataRateUnits.fromString(unitsText);
    }

    public static DataRateUnits fromString(String text) {
        // Surrounding blanks are ignored; null text is not accepted.
        text = text.trim();
        DataRateUnits units = null;
        // An exact symbol match wins; otherwise the text is split into size and time tokens.
        if (UNITS_CACHE.containsKey(text)) {
            units = UNITS_CACHE.get(text);
        } else {
            // tokens[0] holds the size part and tokens[1] the time part.
            String[] tokens = UnitOfRate.helpFromString(text);
            EnumerationUtility eu = EnumerationUtility.getSharedInstance();
            DataSizeUnits su = eu.enumFromString(DataSizeUnits.class, tokens[0]);
            TimeUnits tu = eu.enumFromString(TimeUnits.class, tokens[1]);
            if (su == null) {
                // Retry with a trailing S removed to accept plural names, e.g. "megabytes/sec".
                int indexLast = tokens[0].length() - 1;
                if (tokens[0].toUpperCase().charAt(indexLast) == 'S') {
                    su = eu.enumFromString(DataSizeUnits.class, tokens[0].substring(0, indexLast));
                }
            }
            if (su == null || tu == null) {
                UnitOfRate.throwBadUnitsText(text, su, tu);
            }
            // Interned, so a parsed unit is the same instance as a constant with the same pair,
            // such as MEGABYTES_PER_SECOND.
            units = DataRateUnits.from(su, tu);
        }
        return units;
    }
}
