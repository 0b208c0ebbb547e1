package edu.lorvero.sss.model.source.sort;

import edu.lorvero.sss.measure.FluxDensity;
import edu.lorvero.sss.measure.FluxDensityUnits;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceBrightness;
import edu.lorvero.sss.model.source.SourceBrightnessFilter;
import edu.lorvero.sss.model.source.SourceCatalogEntry;
import edu.lorvero.sss.model.source.Subsource;
import edu.lorvero.sss.sort.DoubleSortKey;
import edu.lorvero.sss.sort.Orderable;
import edu.lorvero.sss.sort.SortOrder;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Sorts SourceCatalogEntries by their peak flux density within a receiver band.
 */
public class SourceFluxSortKey implements Orderable, Comparator<SourceCatalogEntry>, Serializable {
	private static final long 			serialVersionUID = 1L;

	/** The ReceiverBand for which peak flux density should be derived. */
	private ReceiverBand receiverBand;

	/** The time at which sources are actually queried. */
	private Date queryTime;

	/** The SourceBrightnessFilter controlling which source brightness entities
	 * should be compared. */
	private SourceBrightnessFilter sbFilter;

	/** The comparator that actually sorts peak flux density values. */
	private JanskySorter sorter;

	/** The internal cache mapping source instances to precalculated peak flux densities. */
	private Map<SourceCatalogEntry, Double> janskiesSlow;

	/** The internal cache mapping source names to precalculated peak flux densities. */
	private Map<String, Double> janskiesFast;

	/** The internal cache mapping source names to source instances. */
	private Map<String, SourceCatalogEntry> fastMapEntries;

	/**
	 * Empty no-arg constructor.
	 */
	public SourceFluxSortKey() {
		janskiesSlow = new HashMap<SourceCatalogEntry, Double>();
		janskiesFast = new HashMap<String, Double>();
		fastMapEntries = new HashMap<String, SourceCatalogEntry>();
		sorter = new JanskySorter();
		// The defaults are the EVLA X band, the current time, and a filter limited to that band's
		// widest frequency range.
		receiverBand = ReceiverBand.EVLA_X;
		queryTime = new Date();
		sbFilter = new SourceBrightnessFilter();
		sbFilter.setTime(queryTime);
		sbFilter.setFrequency(receiverBand.getWidestRange());
	}

	/**
	 * This method coordinates the retrieval (possibly via database) of the source,
	 * the calculation of the source's peak flux density.
	 *
	 * @param sce the source catalog entry for which the peak flux density should be calculated.
	 *
	 * @return the normalized peak flux density of the source.
	 */
	public FluxDensity getFluxDensity(SourceCatalogEntry sce) {
		Double janskies = getPrefetchedJanksies(sce);
		if (janskies == null) {
			janskies = fetchAndUpdateFlux(sce);
		}
		// A missing flux becomes 0.0 Jy before normalization. In practice fetchAndUpdateFlux
		// already returns at least 0.0, never null.
		FluxDensity answer = new FluxDensity(janskies == null ? "0.0" : janskies.toString());
		return answer.normalize();
	}

	private Double getPrefetchedJanksies(SourceCatalogEntry sce) {
		Double janskies = null;
		String name = sce.getName();
		SourceCatalogEntry fastMapEntry = fastMapEntries.get(name);
		if (fastMapEntry != null) {
			// Same two-tier lookup as the other sort keys: equals tells the entry that owns the
			// name from another entry sharing it.
			janskies = fastMapEntry.equals(sce) ? janskiesFast.get(name) : janskiesSlow.get(sce);
		}
		return janskies;
	}

	/**
	 * Set the receiver band for which peak flux densities should be derived.
	 *
	 * @param newBand a non-null ReceiverBand.
	 */
	public void setReceiverBand(ReceiverBand newBand) {
		if (newBand == null) {
			throw new IllegalArgumentException("Receiver band may not be null.");
		}
		this.receiverBand = newBand;

		// Changing the band resets the time, the filter and all caches. compareTime = 0 makes the
		// next compare reset them again.
		queryTime = new Date();
		sbFilter.setTime(queryTime);
		sbFilter.setFrequency(receiverBand.getWidestRange());
		compareTime = 0;

		janskiesFast.clear();
		janskiesSlow.clear();
		fastMapEntries.clear();
	}

	/**
	 * Set the sorting order of this instance.
	 *
	 * @param newOrder the new sorting order.
	 *
	 * @see SortOrder
	 */
	public void setOrder(SortOrder newOrder) {
		sorter.setOrder(newOrder);
	}

	/**
	 * Get the sorting order of this instance.
	 *
	 * @return the current sorting order.
	 *
	 * @see SortOrder
	 */
	public SortOrder getOrder() {
		return sorter.getOrder();
	}

	/** Time of the last comparison, used to expire the caches. */
	private long compareTime = 0;

	/**
	 * Compare two source catalog entries to determine their relative
	 * <b><em>greater-lesser</em></b> order based on their peak flux densities.
	 * This method does some internal caching to speed up comparisons during sorts.
	 *
	 * @param sce1 the first SourceCatalogEntry for comparison.
	 *
	 * @param sce2 the second SourceCatalogEntry for comparison.
	 *
	 * @return the results of comparing the peak flux density of the first source
	 * to the peak flux density of the second source:
	 * <ul>
	 * <li><b>-1</b> if the first source's value is <em>before</em> the second.
	 * <li><b> 0</b> if the first source's value is <em>equal to</em> the second.
	 * <li><b> 1</b> if the first source's value is <em>after</em> the second.
	 * </ul>
	 */
	public int compare(
		SourceCatalogEntry sce1,
		SourceCatalogEntry sce2) {
		// Unlike the arc and proximity keys, there is no fixed-time mode here: queryTime always
		// follows the clock once a comparison comes more than one second after the previous one.
		long now = System.currentTimeMillis();
		if (now - compareTime > 1000L) {
			queryTime = new Date();
			sbFilter.setTime(queryTime);
			janskiesFast.clear();
			janskiesSlow.clear();
			fastMapEntries.clear();
		}
		compareTime = now;
		Double janskies1 = getPrefetchedJanksies(sce1);
		Double janskies2 = getPrefetchedJanksies(sce2);
		if (janskies1 == null) {
			janskies1 = fetchAndUpdateFlux(sce1);
		}
		if (janskies2 == null) {
			janskies2 = fetchAndUpdateFlux(sce2);
		}
		return sorter.compare(janskies1, janskies2);
	}

	/**
	 * This method coordinates the retrieval (possibly via database) of the source
	 * and the calculation of its peak flux density, in janskies, over all
	 * brightnesses allowed by the brightness filter.
	 * <p>
	 * This method also caches all calculation results before returning for
	 * optimized sorting performance.
	 * </p>
	 *
	 * @param sce the source catalog entry for which the peak flux density should be calculated.
	 *
	 * @return the peak flux density in janskies, or 0.0 if none was found.
	 */
	private Double fetchAndUpdateFlux(SourceCatalogEntry sce) {
		// Starts at 0.0, so sources with no allowed brightness, or only non-positive ones, all tie
		// at 0.0 Jy.
		Double answer = 0.0;
		Source source = sce.get(queryTime);
		if (source != null) {
			for (Subsource ss : source.getSubsources()) {
				for (SourceBrightness sb : ss.getBrightnesses()) {
					if (sbFilter.allows(sb)) {
						double sbJanskies = sb.getPeakFluxDensity().toUnits(FluxDensityUnits.JANSKY).doubleValue();
						// Keeps the largest peak across every subsource and every brightness the
						// filter allows, after converting each to janskies.
						if (sbJanskies > answer) {
							answer = sbJanskies;
						}
					}
				}
			}
		}

		String name = sce.getName();
		// The first entry under a name takes the fast slot, and other entries with the same name
		// go to janskiesSlow.
		if (!fastMapEntries.containsKey(name)) {
			fastMapEntries.put(name, sce);
			janskiesFast.put(name, answer);
		}
		else {
			janskiesSlow.put(sce, answer);
		}
		return answer;
	}

	/**
	 * Compares the cached Double jansky values using the configured sort order.
	 */
	private class JanskySorter extends DoubleSortKey<Double> {
		@Override
		public int compare(Double d1, Double d2) {
			return compareObjects(d1, d2);
		}
	}
}
