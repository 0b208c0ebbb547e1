package edu.lorvero.sss.catalog;

/**
 * Implementers of this interface register themselves for notification of changes to a CatalogItemGroup instance.
 * Note that registering a listener for notification of changes to a particular group does NOT mean the listener
 * will receive word of changes to any of that group's members.
 * The notion of a "deep listener" is such that one adds themselves to a particular group, as well as
 * to that group's members and those members' member, ad infinitum.
 *
 */
public interface CatalogItemGroupListener<I extends CatalogItem<I>, G extends CatalogItemGroup<I, G, C>, C extends Catalog<I, G, C>> {
    /**
     * Called after the member is in place at index.
     */
    void memberAdded(G group, I member, int index);

    /**
     * The index is the position the member held before it was removed.
     */
    void memberRemoved(G group, I member, int index);

    void memberMoved(G group, I member, int fromIndex, int toIndex);

    /**
     * Called when a member is replaced in place at index.
     */
    void memberReplaced(G group, I oldMember, I newMember, int index);

    void membersSorted(G group);
}
