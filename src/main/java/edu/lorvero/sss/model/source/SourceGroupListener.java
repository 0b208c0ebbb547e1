/*
 * Fixes the generic group listener's type parameters to source entries, groups and catalogs.
 */
package edu.lorvero.sss.model.source;

import edu.lorvero.sss.catalog.CatalogItemGroupListener;

public interface SourceGroupListener
extends CatalogItemGroupListener<SourceCatalogEntry,SourceGroup,SourceCatalog>
{}
