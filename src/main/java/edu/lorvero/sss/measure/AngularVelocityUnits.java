/*
 * Supplies angular velocity units as shared instances, one per pair of ArcUnits and TimeUnits,
 * held in a static SortedMap keyed by the rate symbol that UnitOfRate.makeSymbol builds. Instances
 * come from from(), which looks in the cache before constructing, and from fromString, which
 * resolves text through the cache or by splitting it into an angle token and a time token.
 * getAllUnits fills the cache with every pair once, and clearCache resets it.
 */
package edu.lorvero.sss.measure;

import edu.lorvero.sss.util.EnumerationUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class AngularVelocityUnits extends UnitOfRate<AngularVelocityUnits, ArcUnits> {
    /**
     * Must be initialized before STANDARD below, because the no-argument constructor writes into
     * it during static initialization.
     */
    private final static SortedMap<String, AngularVelocityUnits> UNITS_CACHE = new TreeMap<String, AngularVelocityUnits>();
    /**
     * Set once getAllUnits has loaded every pair, so later calls skip the nested loops; cleared by
     * clearCache.
     */
    private static boolean CACHE_CONTAINS_ALL_UNITS = false;

    /**
     * Builds the standard units from the STANDARD arc units and the STANDARD time units, then adds them to the
     * units cache.
     */
    private AngularVelocityUnits() {
        this(ArcUnits.STANDARD, TimeUnits.STANDARD);
        UNITS_CACHE.put(getSymbol(), this);
    }

    private AngularVelocityUnits(ArcUnits angleUnits, TimeUnits timeUnits) {
        super(angleUnits, timeUnits);
    }

    public static AngularVelocityUnits from(ArcUnits angleUnits, TimeUnits timeUnits) {
        String key = UnitOfRate.makeSymbol(angleUnits, timeUnits);
        AngularVelocityUnits units = UNITS_CACHE.get(key);
        // Only a missing symbol creates an instance, so repeated calls with the same pair return
        // the same object.
        if (units == null) {
            units = new AngularVelocityUnits(angleUnits, timeUnits);
            UNITS_CACHE.put(key, units);
        }
        return units;
    }

    /**
     * Returns every combination of ArcUnits and TimeUnits. The first call loads all of these combinations into the
     * units cache, which is a SortedMap keyed by symbol.
     * 
     * @return the list of all possible AngularVelocityUnits.
     */
    public List<AngularVelocityUnits> getAllUnits() {
        if (!CACHE_CONTAINS_ALL_UNITS) {
            for (ArcUnits qu : ArcUnits.values()) {
                for (TimeUnits tu : TimeUnits.values()) {
                    from(qu, tu);
                }
            }
            CACHE_CONTAINS_ALL_UNITS = true;
        }
        // The list is a fresh copy in the map's symbol order, so changing it leaves the cache
        // intact.
        return new ArrayList<AngularVelocityUnits>(UNITS_CACHE.values());
    }

    /**
     * Empties the units cache so that it will be reloaded on demand.
     */
    static void clearCache() {
        // Later lookups through from() then construct new instances, even for the pair that
        // STANDARD represents.
        UNITS_CACHE.clear();
        CACHE_CONTAINS_ALL_UNITS = false;
    }

    public static final AngularVelocityUnits STANDARD = new AngularVelocityUnits();

    @Override
    public AngularVelocityUnits getStandardUnits() {
        return STANDARD;
    }

    // Frequently used angular velocity units.
    public static final AngularVelocityUnits ARC_SECONDS_PER_DAY = AngularVelocityUnits.from(ArcUnits.ARC_SECOND,
            TimeUnits.DAY);
    public static final AngularVelocityUnits MILLI_ARC_SECONDS_PER_YEAR = AngularVelocityUnits.from(
            ArcUnits.MILLI_ARC_SECOND, TimeUnits.YEAR);

    public static List<AngularVelocityUnits> getFrequentlyUsedUnits() {
        List<AngularVelocityUnits> list = new ArrayList<AngularVelocityUnits>();
        list.add(ARC_SECONDS_PER_DAY);
        list.add(MILLI_ARC_SECONDS_PER_YEAR);
        return list;
    }

    @Override
    public AngularVelocityUnits getFromString(String unitsText) {
        return AngularVelocityUnits.fromString(unitsText);
    }

    public static AngularVelocityUnits fromString(String text) {
        text = text.trim();
        AngularVelocityUnits units = null;
        // An exact symbol match, after trimming, skips parsing.
        if (UNITS_CACHE.containsKey(text)) {
            units = UNITS_CACHE.get(text);
        } else {
            String[] tokens = UnitOfRate.helpFromString(text);
            EnumerationUtility eu = EnumerationUtility.getSharedInstance();
            TimeUnits tu = eu.enumFromString(TimeUnits.class, tokens[1]);
            ArcUnits qu = eu.enumFromString(ArcUnits.class, tokens[0]);
            // An unresolved angle token ending in s or S is retried without that last letter, so a
            // plural spelling resolves to the same ArcUnits.
            if (qu == null) {
                int indexLast = tokens[0].length() - 1;
                if (tokens[0].toUpperCase().charAt(indexLast) == 'S') {
                    tokens[0] = tokens[0].substring(0, indexLast);
                    qu = eu.enumFromString(ArcUnits.class, tokens[0]);
                }
            }
            if (qu == null || tu == null) {
                UnitOfRate.throwBadUnitsText(text, qu, tu);
            }
            units = AngularVelocityUnits.from(qu, tu);
        }
        return units;
    }
}
