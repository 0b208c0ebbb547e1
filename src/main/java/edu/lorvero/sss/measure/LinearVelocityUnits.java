/*
 * Interns distance-per-time rate units in a symbol-keyed cache, so that each distance and time
 * pair maps to one instance. from() looks up a pair or creates it, fromString resolves text
 * through the cache or by parsing, and getAllUnits fills the cache with every pair once. The Z
 * unit is a subclass with its own multiplier, and toUnits routes any conversion involving Z to
 * UnitsHelper.convertZ. UNITS_CACHE must be declared before the constants, because static
 * initializers run in textual order.
 */
package edu.lorvero.sss.measure;

import edu.lorvero.sss.util.EnumerationUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class LinearVelocityUnits
	extends UnitOfRate<LinearVelocityUnits, DistanceUnits>
{

	/**
	 * A TreeMap, so getAllUnits returns units sorted by symbol.
	 */
	private static final SortedMap<String, LinearVelocityUnits>
		UNITS_CACHE = new TreeMap<String, LinearVelocityUnits>();
	private static boolean CACHE_CONTAINS_ALL_UNITS = false;

	/**
	 * Only STANDARD uses this constructor; it registers itself in the cache under its own symbol.
	 */
	private LinearVelocityUnits() {
		this(DistanceUnits.STANDARD, TimeUnits.STANDARD);
		UNITS_CACHE.put(getSymbol(), this);
	}

	private LinearVelocityUnits(DistanceUnits distanceUnits, TimeUnits timeUnits) {
		super(distanceUnits, timeUnits);
	}

	/**
	 * Calling from(METER, SECOND) twice returns the same instance.
	 */
	public static LinearVelocityUnits from(DistanceUnits distanceUnits, TimeUnits timeUnits) {
		String key = UnitOfRate.makeSymbol(distanceUnits, timeUnits);
		LinearVelocityUnits units = UNITS_CACHE.get(key);
		if (units == null) {
			units = new LinearVelocityUnits(distanceUnits, timeUnits);
			UNITS_CACHE.put(key, units);
		}
		return units;
	}

	@Override
	public List<LinearVelocityUnits> getAllUnits() {
		// The first call adds every distance and time pair, plus Z under the key "Z"; later calls
		// only copy the cache into a new list.
		if (!CACHE_CONTAINS_ALL_UNITS) {
			for (DistanceUnits qu : DistanceUnits.values()) {
				for (TimeUnits tu : TimeUnits.values()) {
					from(qu, tu);
				}
			}
			UNITS_CACHE.put("Z", Z);
			CACHE_CONTAINS_ALL_UNITS = true;
		}
		return new ArrayList<LinearVelocityUnits>(UNITS_CACHE.values());
	}

	/**
	 * Resets the flag so that the next getAllUnits call refills the cache.
	 */
	static void clearCache() {
		UNITS_CACHE.clear();
		CACHE_CONTAINS_ALL_UNITS = false;
	}

	public static final LinearVelocityUnits STANDARD =
		new LinearVelocityUnits();
	@Override
	public LinearVelocityUnits getStandardUnits() { return STANDARD; }

	public static final LinearVelocityUnits METERS_PER_SECOND =
		from(DistanceUnits.METER, TimeUnits.SECOND);
	public static final LinearVelocityUnits KILOMETERS_PER_SECOND =
		from(DistanceUnits.KILOMETER, TimeUnits.SECOND);
	/**
	 * Built directly rather than through from(), so Z enters the cache only through getAllUnits.
	 */
	public static final LinearVelocityUnits Z =
		new LVU_Z();

	public static List<LinearVelocityUnits> getFrequentlyUsedUnits() {
		List<LinearVelocityUnits> list = new ArrayList<LinearVelocityUnits>();
		list.add(METERS_PER_SECOND);
		list.add(KILOMETERS_PER_SECOND);
		list.add(Z);
		return list;
	}

	@Override
	public BigDecimal toUnits(LinearVelocityUnits otherUnits) {
		return toUnits(otherUnits, BigDecimal.ONE);
	}

	@Override
	public BigDecimal toUnits(LinearVelocityUnits thoseUnits, BigDecimal amountInTheseUnits) {
		// Conversion goes through the base class only when neither side is Z.
		if (this != Z && thoseUnits != Z) {
			return super.toUnits(thoseUnits, amountInTheseUnits);
		}
		return UnitsHelper.convertZ(amountInTheseUnits, this, thoseUnits);
	}

	BigDecimal getMultiplier() { return BigDecimal.ONE; }

	@Override
	public LinearVelocityUnits getFromString(String unitsText) {
		return fromString(unitsText);
	}

	/**
	 * Trims the text and matches "Z" in any case. Otherwise it tries an exact cache key, then
	 * splits the text into a distance token and a time token. If the distance token fails to
	 * resolve and ends in s, it retries without the s, so "meters/sec" resolves through "meter".
	 * If either token still fails to resolve, throwBadUnitsText is called.
	 */
	public static LinearVelocityUnits fromString(String text) {
		text = text.trim();

		LinearVelocityUnits units = null;
		if (text.toUpperCase().equals("Z")) {
			units = Z;
		} else {
			if (UNITS_CACHE.containsKey(text)) {
				units = UNITS_CACHE.get(text);
			} else {
				String[] tokens = UnitOfRate.helpFromString(text);

				EnumerationUtility eu = EnumerationUtility.getSharedInstance();
				TimeUnits tu = eu.enumFromString(TimeUnits.class, tokens[1]);
				DistanceUnits qu = eu.enumFromString(DistanceUnits.class, tokens[0]);

				if (qu == null) {
					// Units like "meters/sec" are allowed, so if the first
					// quantity units end in 's', try stripping it.
					int indexLast = tokens[0].length() - 1;
					if (tokens[0].toUpperCase().charAt(indexLast) == 'S') {
						tokens[0] = tokens[0].substring(0, indexLast); // strip last 's'
						qu = eu.enumFromString(DistanceUnits.class, tokens[0]);
					}
				}

				if (qu == null || tu == null) {
					UnitOfRate.throwBadUnitsText(text, qu, tu);
				}
				units = from(qu, tu);
			}
		}
		return units;
	}

	/**
	 * Built on kilometers per second, but reports "Z" as its symbol, name and string form, and
	 * uses Wave.LIGHT_SPEED_VACUUM_KM_PER_SEC as its multiplier.
	 */
	private static class LVU_Z extends LinearVelocityUnits {
		private LVU_Z() { super(DistanceUnits.KILOMETER, TimeUnits.SECOND); }
		@Override
		public BigDecimal getMultiplier() {
			return Wave.LIGHT_SPEED_VACUUM_KM_PER_SEC;
		}
		@Override
		public String getSymbol() { return "Z"; }
		@Override
		public String name() { return "Z"; }
		@Override
		public String toString() { return "Z"; }
	}
	
}
