package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.model.RepositoryException;

import java.util.List;

/**
 * Finds resource catalogs, for example in a repository; ScanTextReader looks its hardware
 * catalogs up through one, and the RealFast white list takes its resources from one.
 */
public interface ResourceCatalogProvider {

    /**
     * @param catalogId the id of the catalog
     * @return the catalog with that id, or null if there is none
     */
    ResourceCatalog findCatalogById(long catalogId) throws RepositoryException;

    /**
     * @param ownerId the global id of the user who owns the catalogs
     * @return a new, modifiable list of the catalogs that user owns; empty if there are none
     */
    List<ResourceCatalog> findCatalogsOwnedBy(long ownerId) throws RepositoryException;

    /**
     * @return a new, modifiable list of the catalogs open to every user
     */
    List<ResourceCatalog> findPublicCatalogs() throws RepositoryException;
}
