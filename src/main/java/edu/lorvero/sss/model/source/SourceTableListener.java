/*
 * Callback contract for entry changes to a SourceLookupTable, fired by its put, putAll, remove and
 * clear; NULL_LISTENER is the shared default used when no listener is set.
 */
package edu.lorvero.sss.model.source;

import java.util.Collection;

public interface SourceTableListener {
    
    public static final SourceTableListener NULL_LISTENER = new NullSourceTableListener();
    
    void sourceAdded(Source source, SourceLookupTable table);
    void sourcesAdded(Collection<Source> sources, SourceLookupTable table);
    void sourceRemoved(Source source, SourceLookupTable table);
    void entriesCleared(SourceLookupTable table);
}
