package edu.lorvero.sss.model.source.sort;

import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.measure.Latitude;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides comparison logic necessary for sorting SourceCatalogEntries
 * based on either Latitude values.  Latitude value for a source can
 * vary significantly between celestial coordinate systems and
 * precession epochs.  This class provides mechanisms for specifying the desired
 * comparison parameters.
 *
 */
public class SourceLatitudeSortKey extends SourceEqArcSortKey<Latitude> implements Serializable {
	private static final long 			serialVersionUID = 1L;

	/** Logger for this class. */
	private static final Logger	LOG = LoggerFactory.getLogger(SourceLatitudeSortKey.class);

	/**
	 * Calculates the correct latitude at a specific time.
	 *
	 * @param position the sky position for which we need to get a
	 * latitude at a specific time.
	 *
	 * @return the latitude value at {@link #queryTime}, or null if the
	 * position is null or not valid at that time.
	 */
	Latitude getArc(SkyPosition position) {
		Latitude arc = null;
		if (position != null) {
			// A position that is not valid at queryTime yields null and a warning instead of a
			// latitude. The null is cached and sorted like any other value.
			if (position.isValidFor(queryTime)) {
				arc = position.getLatitude(queryTime);
			}
			else {
				LOG.warn("Sky position '" + position + "' is not valid for time " + queryTime);
			}
		}
		return arc;
	}
}
