package edu.lorvero.sss.model.source;

import edu.lorvero.sss.model.RepositoryException;

import java.util.List;

/**
 * Finds source catalogs for a user, for example in a repository; ScanTextReader looks its source
 * catalogs up through one.
 */
public interface SourceCatalogProvider {

    /**
     * @param ownerId the global id of the user who owns the catalogs
     * @return a new, modifiable list of the catalogs that user owns; empty if there are none
     */
    List<SourceCatalog> findCatalogsOwnedBy(long ownerId) throws RepositoryException;

    /**
     * @return a new, modifiable list of the catalogs open to every user
     */
    List<SourceCatalog> findPublicCatalogs() throws RepositoryException;
}
