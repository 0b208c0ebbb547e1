/*
 * Group listener with its generic types fixed to resources, resource groups and catalogs.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.catalog.CatalogItemGroupListener;

public interface ResourceGroupListener extends 
    CatalogItemGroupListener<Resource,ResourceGroup,ResourceCatalog> {
}
