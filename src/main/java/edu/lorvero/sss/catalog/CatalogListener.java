package edu.lorvero.sss.catalog;

/**
 * Implementers of this interface register themselves for notification of changes to a Catalog instance.
 * Note that registering a listener for notification of changes to a particular Catalog does NOT necessarily mean
 * the listener will receive word of changes to any of that Catalog's CatalogItemGroups or of those
 * groups' member items.
 * The notion of a "deep listener" is such that one adds themselves to a particular catalog, as well as
 * to that catalog's items and those items' member class instances.
 *
 */
public interface CatalogListener<I extends CatalogItem<I>, G extends CatalogItemGroup<I, G, C>, C extends Catalog<I, G, C>> {
    /**
     * Item events concern the catalog's own item list, not any one group.
     */
    void itemAdded(C catalog, I item, int index);

    void itemRemoved(C catalog, I item, int index);

    void itemMoved(C catalog, I item, int fromIndex, int toIndex);

    void itemReplaced(C catalog, I oldItem, I newItem, int index);

    void itemsSorted(C catalog);

    /**
     * Group events report positions in the catalog's group list.
     */
    void groupAdded(C catalog, G group, int index);

    void groupRemoved(C catalog, G group, int index);

    void groupMoved(C catalog, G group, int fromIndex, int toIndex);

    void groupReplaced(C catalog, G oldGroup, G newGroup, int index);

    void groupsSorted(C catalog);
}
