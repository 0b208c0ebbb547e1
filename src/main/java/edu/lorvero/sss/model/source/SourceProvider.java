/*
 * Gives read access to stored sources and source lookup tables, by numeric id, by name, through a
 * filter, or all at once. Lookups by name return lists, so several matches can be returned, and
 * every method can throw RepositoryException.
 */
package edu.lorvero.sss.model.source;

import edu.lorvero.sss.model.RepositoryException;
import edu.lorvero.sss.util.Filter;

import java.util.List;

public interface SourceProvider {
    
    Source findSourceById(long id) throws RepositoryException;
    List<Source> findSourceByName(String sourceName) throws RepositoryException;
    List<Source> getSources(Filter<Source> filter) throws RepositoryException;
    List<Source> getSources() throws RepositoryException;
    SourceLookupTable findSourceTableById(long id) throws RepositoryException;
    List<SourceLookupTable> findSourceTableByName(String tableName) throws RepositoryException;
    List<SourceLookupTable> getSourceTables() throws RepositoryException;

}
