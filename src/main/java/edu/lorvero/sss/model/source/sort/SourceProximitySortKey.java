package edu.lorvero.sss.model.source.sort;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.SimpleSkyPosition;
import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.model.resource.TelescopeType;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceCatalogEntry;
import edu.lorvero.sss.sort.DoubleSortKey;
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
 * Sorts SourceCatalogEntries by their angular separation from a central sky position.
 */
public class SourceProximitySortKey implements Orderable, Comparator<SourceCatalogEntry>, Serializable {
	private static final long 			serialVersionUID = 1L;

	/** Logger for this class. */
	private static final Logger	log = LoggerFactory.getLogger(SourceProximitySortKey.class);

	/** The default observer location as defined by the VLA. */
	private static final EarthPosition VLA_LOCATION = TelescopeType.EVLA.getLocation();

	/** The default observer time zone as defined by the VLA. */
	private static final TimeZone VLA_TIME_ZONE = TimeZone.getTimeZone("US/Mountain");

	/** The central SkyPosition from which distances are measured. */
	private SkyPosition centralPosition;

	/** The location of the observer used when converting source positions. */
	private EarthPosition 	observerLocation;

	/** The time zone in which the observer resides. */
	private TimeZone observerTimeZone;

	/** The requested time at which sources should be calculated, or {@link #NOW}. */
	private Date requestedTime;

	/** The time at which sources are actually calculated. */
	private Date queryTime;

	/** The observer's local sidereal time at the query time. */
	private LocalSiderealTime queryLst;

	/** The CelestialCoordinateSystem used by the central position. */
	private CelestialCoordinateSystem cpCoordSys;

	/** The Epoch used by the central position. */
	private Epoch cpEpoch;

	/** The Latitude used by the central position for the current queryTime. */
	private Latitude cpLatitude;

	/** The Longitude used by the central position for the current queryTime. */
	private Longitude cpLongitude;

	/** The comparator that actually sorts degrees. */
	private DegreesSorter sorter;

	/** The internal cache mapping source instances to precalculated degree offsets. */
	private Map<SourceCatalogEntry, Double> proximitiesSlow;

	/** The internal cache mapping source names to precalculated degree offsets. */
	private Map<String, Double> proximitiesFast;

	/** The internal cache mapping source names to source instances. */
	private Map<String, SourceCatalogEntry> fastMapEntries;

	/** Magic value indicating this sorter should default itself to the current moment. */
	public final static Date NOW = null;

	/**
	 * Empty no-arg constructor.
	 */
	public SourceProximitySortKey() {
		proximitiesSlow = new HashMap<SourceCatalogEntry, Double>();
		proximitiesFast = new HashMap<String, Double>();
		fastMapEntries = new HashMap<String, SourceCatalogEntry>();
		sorter = new DegreesSorter();
		// The default centre is a new SimpleSkyPosition. Its system, epoch and coordinates are
		// captured once below.
		centralPosition = new SimpleSkyPosition();
		observerLocation = VLA_LOCATION;
		observerTimeZone = VLA_TIME_ZONE;
		requestedTime = NOW;
		queryTime = new Date();
		queryLst =
			new LocalSiderealTime(queryTime, VLA_LOCATION.getLongitude(), VLA_TIME_ZONE);
		// This must run after queryTime is set, because the cached central latitude and longitude
		// are taken at queryTime.
		updateCentralPositionVariables();
	}

	/**
	 * This method coordinates the retrieval (possibly via database) of the source,
	 * the conversion of source sky coordinates into the correct system and
	 * precession epoch (if necessary), the calculation of the spherical
	 * distance between the two coordinates.
	 *
	 * @param sce the source catalog entry for which the separation should be calculated.
	 *
	 * @return the angular separation from the central position, in degrees.
	 */
	public double getSeparationInDegrees(SourceCatalogEntry sce) {
		Double degrees = getPrecalculatedDegrees(sce);
		if (degrees == null) {
			degrees = calculateAndUpdateSeparation(sce);
		}
		// A null separation is reported as 180 degrees, the largest possible angle, the same value
		// used for missing sources.
		return degrees == null ? 180D : degrees.doubleValue();
	}

	private Double getPrecalculatedDegrees(SourceCatalogEntry sce) {
		Double degrees = null;
		String name = sce.getName();
		SourceCatalogEntry fastMapEntry = fastMapEntries.get(name);
		if (fastMapEntry != null) {
			// equals separates the entry that owns the name's fast slot from a different entry
			// with the same name, which goes to proximitiesSlow.
			degrees = fastMapEntry.equals(sce) ? proximitiesFast.get(name) : proximitiesSlow.get(sce);
		}
		return degrees;
	}

	/**
	 * Set the sky position from which sources' spherical distance should be measured.
	 *
	 * @param newPoint a non-null SkyPosition instance.
	 */
	public void setCentralPosition(SkyPosition newPoint) {
		if (newPoint == null) {
			throw new IllegalArgumentException("Central sky position may not be null.");
		}
		this.centralPosition = newPoint;
		// The central system, epoch and coordinates are cached, so they must be refreshed whenever
		// the centre changes, before any separation is computed.
		updateCentralPositionVariables();
		// compareTime = 0 guarantees that a live-time compare after this will also refresh
		// queryTime.
		compareTime = 0;
		proximitiesFast.clear();
		proximitiesSlow.clear();
		fastMapEntries.clear();
	}

	private void updateCentralPositionVariables() {
		cpCoordSys = centralPosition.getCoordinateSystem();
		cpEpoch = centralPosition.getEpoch();
		// The centre's coordinates are taken at queryTime. compare refreshes queryTime without
		// calling this method, so the centre stays at the time of the last set call.
		cpLatitude = centralPosition.getLatitude(queryTime);
		cpLongitude = centralPosition.getLongitude(queryTime);
	}

	/**
	 * This method sets the observer parameters that influence the positions
	 * calculated for sources.
	 *
	 * @param location the observer's Earth location for calculating altitude
	 * and azimuth positions.
	 *
	 * @param timeZone the observer's time zone for calculating local sidereal time.
	 */
	public void setObserverParameters(
		EarthPosition location,
		TimeZone timeZone) {
		this.observerLocation = location == null ? VLA_LOCATION : location;
		this.observerTimeZone = timeZone == null ? VLA_TIME_ZONE : timeZone;
		queryLst.setLocationAndTimeZone(
			observerLocation.getLongitude(), observerTimeZone);
		compareTime = 0;
		proximitiesFast.clear();
		proximitiesSlow.clear();
		fastMapEntries.clear();
	}

	/**
	 * This method sets the time at which source positions should be calculated.
	 *
	 * @param newTime a Date containing the time for position calculations.
	 * Setting this parameter to {@link #NOW} indicates the systems should use
	 * the current system clock time value.  If this parameter is set to a locked
	 * non-NOW value, the positions of the affected sources will not
	 * change over time.
	 */
	public void setQueryTime(Date newTime) {
		requestedTime = newTime;
		queryTime = (requestedTime == NOW ? new Date() : requestedTime);
		queryLst.setSolarTime(queryTime);
		updateCentralPositionVariables();
		compareTime = 0;
		proximitiesFast.clear();
		proximitiesSlow.clear();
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
		// Cached separations do not depend on order, so only the expiry timer is reset here.
		compareTime = 0;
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
	 * <b><em>greater-lesser</em></b> order based on their angular separation
	 * from the central position.
	 * This method does some internal caching to speed up comparisons during sorts.
	 *
	 * @param sce1 the first SourceCatalogEntry for comparison.
	 *
	 * @param sce2 the second SourceCatalogEntry for comparison.
	 *
	 * @return the results of comparing the separation of the first source
	 * to the separation of the second source:
	 * <ul>
	 * <li><b>-1</b> if the first source's value is <em>before</em> the second.
	 * <li><b> 0</b> if the first source's value is <em>equal to</em> the second.
	 * <li><b> 1</b> if the first source's value is <em>after</em> the second.
	 * </ul>
	 */
	public int compare(
		SourceCatalogEntry sce1,
		SourceCatalogEntry sce2) {
		if (requestedTime == NOW) {
			long now = System.currentTimeMillis();
			if (now - compareTime > 1000L) {
				// The live-time refresh updates queryTime and the LST but not cpLatitude and
				// cpLongitude, so the centre keeps its coordinates from the last update.
				queryTime = new Date();
				queryLst.setSolarTime(queryTime);
				proximitiesFast.clear();
				proximitiesSlow.clear();
				fastMapEntries.clear();
			}
			compareTime = now;
		}
		Double degrees1 = getPrecalculatedDegrees(sce1);
		Double degrees2 = getPrecalculatedDegrees(sce2);
		if (degrees1 == null) {
			degrees1 = calculateAndUpdateSeparation(sce1);
		}
		if (degrees2 == null) {
			degrees2 = calculateAndUpdateSeparation(sce2);
		}
		return sorter.compare(degrees1, degrees2);
	}

	/**
	 * This method coordinates the retrieval (possibly via database) of the source,
	 * the conversion of source sky coordinates into the correct system and
	 * precession epoch (if necessary), the calculation of the spherical
	 * distance between the two coordinates.
	 * <p>
	 * This method also caches all calculation results before returning for
	 * optimized sorting performance.
	 * </p>
	 *
	 * @param sce the source catalog entry for which the separation should be calculated.
	 *
	 * @return the angular separation in degrees, or 180 if the source was not found.
	 */
	private Double calculateAndUpdateSeparation(SourceCatalogEntry sce) {
		Double degrees;
		Source source = sce.get(queryTime);
		if (source == null) {
			// A missing source is given 180 degrees, the farthest possible separation, so it sorts
			// as the most distant.
			degrees = 180D;
		}
		else {
			SkyPosition srcPos = source.getCentralSubsource().getPosition();
			try {
				// Each source is converted into the centre's own system and epoch so that both
				// coordinates are in the same frame. If conversion fails, the raw position is used
				// with a warning.
				srcPos = srcPos.toPosition(cpCoordSys, cpEpoch, observerLocation, queryLst);
			} catch (CoordinateConversionException ex) {
				log.warn("Source position conversion failed for source '" + source.getName() + "'.  Using unconverted position.", ex);
			}
			// The separation is computed from latitude and longitude pairs. The arguments are
			// ordered source latitude, centre latitude, source longitude, centre longitude.
			Angle separation = EarthPosition.calculateAngularSeparation(
					srcPos.getLatitude(queryTime), cpLatitude,
					srcPos.getLongitude(queryTime), cpLongitude);
			degrees = separation.toUnits(ArcUnits.DEGREE).doubleValue();
		}

		String name = sce.getName();
		// The first entry under a name takes the fast slot, and later distinct entries with the
		// same name go to proximitiesSlow.
		if (!fastMapEntries.containsKey(name)) {
			fastMapEntries.put(name, sce);
			proximitiesFast.put(name, degrees);
		}
		else {
			proximitiesSlow.put(sce, degrees);
		}
		return degrees;
	}

	private class DegreesSorter extends DoubleSortKey<Double> {
		@Override
		public int compare(Double d1, Double d2) {
			return compareObjects(d1, d2);
		}
	}
}
