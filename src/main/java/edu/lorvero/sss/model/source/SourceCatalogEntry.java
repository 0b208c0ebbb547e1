package edu.lorvero.sss.model.source;

import edu.lorvero.sss.catalog.NameableCatalogItem;
import edu.lorvero.sss.util.Identifiable;

import java.util.Date;

/**
 * An item of a source catalog: either a single Source or a collection of sources, such as a
 * SourceLookupTable, that yields one source for any point in time.
 */
public interface SourceCatalogEntry extends NameableCatalogItem<SourceCatalogEntry>, Identifiable {

    /**
     * Returns the source in effect at the given time. A single source returns itself; a
     * collection returns the member in effect then, or null if it has none.
     *
     * @param pointInTime the specific date and time of interest
     * @return the source in effect at pointInTime
     */
    Source get(Date pointInTime);

    /**
     * @return true if this entry holds several sources rather than being a single source.
     */
    boolean isCollection();
}
