package edu.lorvero.sss.model.source.sort;

import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.measure.Longitude;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides comparison logic necessary for sorting SourceCatalogEntries
 * based on either Longitude values.  Longitude value for a source can
 * vary significantly between celestial coordinate systems and
 * precession epochs.  This class provides mechanisms for specifying the desired
 * comparison parameters.
 *
 */
public class SourceLongitudeSortKey extends SourceEqArcSortKey<Longitude> implements Serializable {
	private static final long 			serialVersionUID = 1L;

	/** Logger for this class. */
	private static final Logger	LOG = LoggerFactory.getLogger(SourceLongitudeSortKey.class);

	/**
	 * Calculates the correct longitude at a specific time.
	 *
	 * @param sp the sky position for which we need to get a
	 * longitude at a specific time.
	 *
	 * @return the longitude value at {@link #queryTime}, or null if the
	 * position is null or not valid at that time.
	 */
	Longitude getArc(SkyPosition sp) {
		Longitude arc = null;
		if (sp != null) {
			// A position that is not valid at queryTime yields null and a warning instead of a
			// longitude.
			if (sp.isValidFor(queryTime)) {
				arc = sp.getLongitude(queryTime);
			}
			else {
				LOG.warn("Sky position '" + sp + "' is not valid for time " + queryTime);
			}
		}
		return arc;
	}
}
