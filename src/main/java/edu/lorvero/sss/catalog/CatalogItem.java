package edu.lorvero.sss.catalog;

/**
 * This interface is to be formally applied to all data objects managed by Catalogs.
 * Inclusion of this interface here conveys two things:
 * <OL>
 *   <LI>
 *     Implementations can be cloned with respect to their data, which is un-like <i>Object.clone()</i>.
 *     That is, a CatalogItem can be cloned without needing to clone any of its containers or owners.
 *   </LI>
 *   <LI>
 *     Any CatalogItem implementation is required to have a complete equals() method implementation,
 *     and this matters here in as much as Catalogs and CatalogItemGroups do NOT allow duplicated items
 *     within their spaces.
 *   </LI>
 * </OL>
 *
 */
public interface CatalogItem<I extends CatalogItem<I>> extends Cloneable {
    /**
     * In implementations of this method, return a copy of me, but treat the returned
     * copy as unrelated/unowned.
     */
    I cloneItem();
}
