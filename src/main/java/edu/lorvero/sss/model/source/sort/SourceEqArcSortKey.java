package edu.lorvero.sss.model.source.sort;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.EquatorialArc;
import edu.lorvero.sss.measure.EquatorialArcSortKey;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.model.resource.TelescopeType;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceCatalogEntry;
import edu.lorvero.sss.sort.Orderable;
import edu.lorvero.sss.sort.SortOrder;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides comparison logic necessary for sorting SourceCatalogEntries
 * based on either Right Ascension or Declination values.  RA, Dec, L, and B values
 * for a source can vary significantly between celestial coordinate systems and
 * precession epochs.  This class provides mechanisms for specifying the desired
 * comparison parameters.
 *
 */
abstract class SourceEqArcSortKey<A extends EquatorialArc<A>> implements Orderable, Comparator<SourceCatalogEntry>, Serializable {
	private static final long 			serialVersionUID = 1L;

	/** Logger for this class. */
	private static final Logger	log = LoggerFactory.getLogger(SourceEqArcSortKey.class);

	/** The default observer location as defined by the VLA. */
	private static final EarthPosition VLA_LOCATION = TelescopeType.EVLA.getLocation();

	/** The default observer time zone as defined by the VLA. */
	private static final TimeZone VLA_TIME_ZONE = TimeZone.getTimeZone("US/Mountain");

	/** Magic value indicating this sorter should default itself to the current moment. */
	public final static Date NOW = null;

	/** The comparator that actually sorts RA/Dec/L/B values. */
	private EquatorialArcSortKey<A> arcSorter;

	/** The celestial coordinate system into which to convert sources. */
	private CelestialCoordinateSystem toSystem;

	/** The precession epoch into which to convert sources. */
	private Epoch toEpoch;

	/** Flag to control conversion of source positions to a different coordinate system. */
	private boolean	convert;

	/** The location of the observer from which source RA/Dec/L/B values
	 * should be calculated. */
	private EarthPosition 	observerLocation;

	/** The time zone in which the observer resides. */
	private TimeZone		observerTimeZone;

	/** The requested time at which sources should be calculated, or {@link #NOW}. */
	private Date			requestedTime;

	/** The time at which sources are actually calculated. */
	Date queryTime;

	/** The observer's local sidereal time at the query time. */
	private LocalSiderealTime queryLst;

	/** The internal cache mapping source instances to precalculated RA/Dec values. */
	private Map<SourceCatalogEntry, A> arcsSlow;

	/** The internal cache mapping source names to precalculated RA/Dec values. */
	private Map<String, A> arcsFast;

	/** The internal cache mapping source names to source instances. */
	private Map<String, SourceCatalogEntry> fastMapEntries;

	/**
	 * Empty no-arg constructor.
	 */
	public SourceEqArcSortKey() {
		// Entries are cached in two tiers: the first entry seen under a name goes in the fast
		// name-keyed maps, and any other entry sharing that name goes in arcsSlow, keyed by the
		// entry itself.
		arcsSlow = new HashMap<SourceCatalogEntry, A>();
		arcsFast = new HashMap<String, A>();
		fastMapEntries = new HashMap<String, SourceCatalogEntry>();
		arcSorter = new EquatorialArcSortKey<A>();
		toSystem = CelestialCoordinateSystem.EQUATORIAL;
		toEpoch = Epoch.J2000;
		convert = true;
		observerLocation = VLA_LOCATION;
		observerTimeZone = VLA_TIME_ZONE;
		requestedTime = NOW;
		// queryTime and queryLst start at construction time. With requestedTime left as NOW,
		// compare refreshes them once more than a second has passed since the last comparison.
		queryTime = new Date();
		queryLst =
			new LocalSiderealTime(queryTime, VLA_LOCATION.getLongitude(), VLA_TIME_ZONE);
	}

	/**
	 * Set the coordinate system and precession epoch into which calculated
	 * source positions should be converted.
	 *
	 * @param coordSys the skyposition coordinate system into which source
	 * positions should be converted prior to calculating RA/Dec/L/B values.
	 *
	 * @param epoch the sky position precession epoch into which source
	 * positions should be converted prior to calculating RA/Dec/L/B values.
	 */
	public void setConversionParameters(
		CelestialCoordinateSystem coordSys,
		Epoch epoch) {
		if (coordSys == null || epoch == null) {
			throw new IllegalArgumentException
				("Neither the coordinate system nor the epoch may be null.  epoch="
				+ epoch + ", coordSys=" + coordSys);
		}
		else {
			this.toSystem = coordSys;
			this.toEpoch = epoch;
			this.convert = true;
			clearCaches();
			return;
		}
	}

	/**
	 * This method turns off any conversions of sky position coordinate
	 * systems or epochs prior to calculating ra/dec/l/b values.  A
	 * new call to {@link #setConversionParameters(CelestialCoordinateSystem, Epoch)
	 * setConversionParameters} is required before sky position values may
	 * again be converted.
	 */
	public void turnOffConversion() {
		this.convert = false;
		clearCaches();
	}

	/**
	 * This method sets the observer parameters that influence the RA/Dec/L/B
	 * values calculated for source.
	 *
	 * @param location the observer's Earth location for calculating altitude
	 * and azimuth positions.
	 *
	 * @param timeZone the observer's time zone for calculating local sidereal time.
	 */
	public void setObserverParameters(
		EarthPosition location,
		TimeZone timeZone) {
		// A null location or time zone falls back to the VLA default rather than being rejected.
		this.observerLocation = location == null ? VLA_LOCATION : location;
		this.observerTimeZone = timeZone == null ? VLA_TIME_ZONE : timeZone;
		// The caches are cleared here so arcs are recalculated for the new observer values.
		queryLst.setLocationAndTimeZone(
			observerLocation.getLongitude(), observerTimeZone);
		clearCaches();
	}

	/**
	 * This method sets the time at which source RA/Dec/L/B values should be calculated.
	 *
	 * @param newTime a Date containing the time for RA/Dec/L/B calculations.
	 * Setting this parameter to {@link #NOW} indicates the systems should use
	 * the current system clock time value.  If this parameter is set to a locked
	 * non-NOW value, the RA/Dec/L/B values of the affected sources will not
	 * change over time.
	 */
	public void setQueryTime(Date newTime) {
		requestedTime = newTime;
		// Because NOW is null, passing null here selects the live clock. Any non-null Date fixes
		// the time, and compare then never refreshes it or clears the caches.
		queryTime = (requestedTime == NOW ? new Date() : requestedTime);
		queryLst.setSolarTime(queryTime);
		clearCaches();
	}

	/** Discards all cached arcs so they are recalculated with the current parameters. */
	private void clearCaches() {
		arcsFast.clear();
		arcsSlow.clear();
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
		arcSorter.setOrder(newOrder);
	}

	/**
	 * Get the sorting order of this instance.
	 *
	 * @return the current sorting order.
	 *
	 * @see SortOrder
	 */
	public SortOrder getOrder() {
		return arcSorter.getOrder();
	}

	/** Time of the last comparison, used to expire the caches. */
	private long compareTime = 0;

	/**
	 * Compare two source catalog entries against each other according to the
	 * specified RA/Dec/L/B comparison parameters.  This method does some internal
	 * caching to speed up comparisons during sorts.
	 *
	 * @param sce1 the first SourceCatalogEntry for comparison.
	 *
	 * @param sce2 the second SourceCatalogEntry for comparison.
	 *
	 * @return the results of comparing the RA/Dec/L/B values of the first source
	 * to the RA/Dec/L/B values of the second source:
	 * <ul>
	 * <li><b>-1</b> if the first source's value is <em>before</em> the second.
	 * <li><b> 0</b> if the first source's value is <em>equal to</em> the second.
	 * <li><b> 1</b> if the first source's value is <em>after</em> the second.
	 * </ul>
	 */
	public int compare(
		SourceCatalogEntry sce1,
		SourceCatalogEntry sce2) {
		// With a fixed requested time the caches never expire on their own; the parameter setters
		// clear them when the conversion, observer or time parameters change.
		if (requestedTime == NOW) {
			long now = System.currentTimeMillis();
			// Caches expire only after a gap of more than one second between comparisons.
			// compareTime is updated on every call, so a long sort with steady calls keeps one
			// snapshot of time and arcs throughout.
			if (now - compareTime > 1000L) {
				queryTime = new Date();
				queryLst.setSolarTime(queryTime);
				arcsFast.clear();
				arcsSlow.clear();
				fastMapEntries.clear();
			}
			compareTime = now;
		}
		A arc1 = getPrecalculatedArc(sce1);
		A arc2 = getPrecalculatedArc(sce2);
		if (arc1 == null) {
			arc1 = calculateAndUpdateArc(sce1);
		}
		if (arc2 == null) {
			arc2 = calculateAndUpdateArc(sce2);
		}
		// Either arc may be null when the source or its position is unavailable, so arcSorter must
		// accept nulls.
		return arcSorter.compare(arc1, arc2);
	}

	/**
	 * Returns null both for a cache miss and for a cached null arc, so a source whose arc is null
	 * is recalculated on every lookup.
	 */
	private A getPrecalculatedArc(SourceCatalogEntry sce) {
		A arc = null;
		String name = sce.getName();
		SourceCatalogEntry fastMapEntry = fastMapEntries.get(name);
		if (fastMapEntry != null) {
			// The name lookup finds a candidate, and equals decides whether that candidate is this
			// very entry (fast map) or a different entry with the same name (slow map).
			arc = fastMapEntry.equals(sce) ? arcsFast.get(name) : arcsSlow.get(sce);
		}
		return arc;
	}

	/**
	 * This method coordinates the retrieval (possibly via database) of the source,
	 * the conversion of source sky coordinates into the correct system and
	 * precession epoch (if necessary), the lookup (or retrieval) of local sidereal
	 * time for the source at the observer's location, and the calculation of a
	 * single RA/Dec/L/B value.
	 * <p>
	 * This method also caches all calculation results before returning for
	 * optimized sorting performance.
	 * </p>
	 *
	 * @param sce the source catalog entry for which RA/Dec/L/B values should be calculated.
	 *
	 * @return the RA/Dec/L/B value result of the calculations.
	 */
	private A calculateAndUpdateArc(SourceCatalogEntry sce) {
		A arc = null;
		Source source = sce.get(queryTime);
		if (source != null) {
			SkyPosition srcPos = source.getCentralSubsource().getPosition();
			if (convert) {
				try {
					// If conversion fails, srcPos keeps its unconverted position, so this entry is
					// sorted in its raw system while others may be converted.
					srcPos = srcPos.toPosition(toSystem, toEpoch, observerLocation, queryLst);
				} catch (CoordinateConversionException ex) {
					log.warn("Source position conversion failed. Sorting raw positions.", ex);
				}
			}
			arc = getArc(srcPos);
		}

		String name = sce.getName();
		// The first entry to claim a name owns the fast slot. Later distinct entries with that
		// name, or a re-stored entry whose arc was null, go to arcsSlow.
		if (!fastMapEntries.containsKey(name)) {
			fastMapEntries.put(name, sce);
			arcsFast.put(name, arc);
		}
		else {
			arcsSlow.put(sce, arc);
		}
		return arc;
	}

	/**
	 * Returns the sorted arc for a position at queryTime. Subclasses may return null, which is
	 * cached like any other result.
	 */
	abstract A getArc(SkyPosition sp);
}
