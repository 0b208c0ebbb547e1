/*
 * Contract for finding resources: all of them, one by numeric id, or a list by name. Each lookup
 * may throw RepositoryException.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.model.RepositoryException;

import java.util.List;

public interface ResourceProvider {
    public List<Resource> getAllResources() throws RepositoryException;
    public Resource findResourceById(long id) throws RepositoryException;
    public List<Resource> findResourceByName(String name)
        throws RepositoryException;
}
