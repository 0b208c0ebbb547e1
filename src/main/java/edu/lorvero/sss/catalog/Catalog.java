/*
 * Models a catalog: an ordered list of items held by a main group, plus named groups whose members
 * are tied to the catalog's own item instances, together with per-party priorities keyed by global
 * id. Item operations are delegated to the main group. The constructor registers the catalog as
 * that group's listener, so the group's member events come back through memberAdded and its
 * siblings, which pass them on to CatalogListeners only for the main group and only while
 * notification is not suppressed. Group operations edit the groups list directly, fire group
 * events themselves and then reindex every group. Subclasses supply the group factories and the
 * XML output.
 */
package edu.lorvero.sss.catalog;

import edu.lorvero.sss.sort.IntSortKey;
import edu.lorvero.sss.sort.SortOrder;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.KeyValue;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The three self-referencing type parameters let the unchecked casts of this to C hand listeners
 * and groups the concrete catalog subtype.
 */
public abstract class Catalog<I extends CatalogItem<I>, G extends CatalogItemGroup<I, G, C>, C extends Catalog<I, G, C>>
        implements Cloneable, Identifiable, XmlSerializable, CatalogItemGroupListener<I, G, C> {

    private static final String INIT_NAME = "[New Catalog]";
    private static final String NO_NAME = "[Unnamed Catalog]";
    private static final String DEFAULT_RESERVED_GROUP_NAME = "All Items";
    /**
     * Holds getIdOfUnidentified(), which is -1 by default, whenever setId receives null.
     */
    private long id;
    private String name;
    private G mainGroup;
    private List<G> groups;
    private Long ownerID;
    /**
     * Owner priority is stored here under the owner's id like any other party, so a TreeMap keeps
     * the keys in ascending id order for getInterestedParties and the XML array.
     */
    private SortedMap<Long, Integer> priorities;
    /**
     * CopyOnWriteArraySet ignores duplicate listeners, and iteration works on a snapshot, so a
     * callback may add or remove listeners without breaking the loop in progress.
     */
    private Set<CatalogListener<I, G, C>> listeners;
    /**
     * When true, every listener dispatch in this class, both group events and forwarded member
     * events, is skipped.
     */
    private boolean suppressNotification;
    private String reservedGroupName;

    public Catalog() {
        this(INIT_NAME);
    }

    /**
     * A null name becomes NO_NAME. The main group is created only after the groups list and
     * reserved name are set, and it is observed only after the listener set exists, so member
     * events from it always find a set to iterate.
     */
    public Catalog(String nameOfCatalog) {
        setId(null);
        setName(nameOfCatalog == null ? NO_NAME : nameOfCatalog);
        setOwner(null);
        priorities = new TreeMap<Long, Integer>();
        reservedGroupName = DEFAULT_RESERVED_GROUP_NAME;
        setMyGroups(null);
        mainGroup = createMainGroup();
        listeners = new CopyOnWriteArraySet<CatalogListener<I, G, C>>();
        suppressNotification = false;
        mainGroup.addListener(this);
    }

    protected abstract G createMainGroup();

    public abstract G createGroup();

    /**
     * Null maps to the overridable getIdOfUnidentified() value rather than being stored, so the id
     * field is never null.
     */
    protected void setId(Long id) {
        this.id = (id == null) ? getIdOfUnidentified() : id;
    }

    protected long getIdOfUnidentified() {
        return -1L;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void clearId() {
        // Each group's id is cleared as well, so a catalog that is about to be saved as new
        // carries no stale group ids.
        setId(null);
        for (G group : getMyGroups()) {
            group.clearId();
        }
    }

    @Override
    @XmlAttribute
    public Long getId() {
        return id;
    }

    @XmlAttribute
    public void setName(String newName) {
        // A null or empty name is ignored and the previous name stays, so the NO_NAME fallback is
        // applied only in the constructor.
        if (newName != null && newName.length() > 0) {
            name = newName;
        }
    }

    public String getName() {
        return name;
    }

    @XmlAttribute(required = false)
    public void setOwner(Long userId) {
        // Null becomes -1, so getOwner never returns null and can be used directly as a TreeMap
        // key.
        ownerID = (userId == null) ? -1L : userId;
    }

    public Long getOwner() {
        return ownerID;
    }

    /**
     * A non-null map is adopted by reference and not copied, so later changes to it by the caller
     * show here. Null clears the current map in place instead.
     */
    void setPriorities(SortedMap<Long, Integer> newPriorities) {
        if (newPriorities != null) {
            priorities = newPriorities;
        } else {
            getPriorities().clear();
        }
    }

    SortedMap<Long, Integer> getPriorities() {
        return priorities;
    }

    @XmlTransient
    public void setOwnerPriority(int newPriority) {
        // Writes under the owner id, the same key that getOwnerPriority and getInterestedParties
        // use.
        getPriorities().put(getOwner(), newPriority);
    }

    public int getOwnerPriority() {
        return getPriority(getOwner());
    }

    public void setPriority(Long interestedPartyGlobalId, int newPriority) {
        if (interestedPartyGlobalId != null) {
            getPriorities().put(interestedPartyGlobalId, newPriority);
        }
    }

    public int removePriority(Long interestedPartyGlobalId) {
        Integer priority = getPriorities().remove(interestedPartyGlobalId);
        // Integer.MIN_VALUE is the sentinel for "no priority", so a stored MIN_VALUE cannot be
        // told apart from an absent entry.
        return (priority != null) ? priority : Integer.MIN_VALUE;
    }

    public int getPriority(Long interestedPartyGlobalId) {
        Integer priority = getPriorities().get(interestedPartyGlobalId);
        return (priority == null) ? Integer.MIN_VALUE : priority;
    }

    /**
     * The owner is always interested. Any other party counts only if it has an entry whose value
     * is not MIN_VALUE; for example, a stored priority of 5 makes it interested, while a stored
     * MIN_VALUE does not.
     */
    public boolean isInterestingTo(Long interestedPartyGlobalId) {
        boolean isInteresting = false;
        if (interestedPartyGlobalId != null) {
            isInteresting = interestedPartyGlobalId.equals(getOwner());
            if (isInteresting == false) {
                // The Integer returned by get is unboxed, so the != compares numeric values, not
                // references.
                isInteresting = getPriorities().containsKey(interestedPartyGlobalId) &&
                        getPriorities().get(interestedPartyGlobalId) != Integer.MIN_VALUE;
            }
        }
        return isInteresting;
    }

    /**
     * The comparator sorts by owner priority in descending order; owners without a priority get
     * MIN_VALUE and therefore sort last.
     */
    public static Comparator<Catalog> makeOwnerPriorityComparator() {
        return new OwnerPriorityComparator();
    }

    /**
     * Sorts descending by the given user's priority: the owner priority when that user owns the
     * catalog, and otherwise the user's entry in the map.
     */
    public static Comparator<Catalog> makePriorityComparator(long userGlobalId) {
        return new PriorityComparator(userGlobalId);
    }

    public List<Long> getInterestedParties() {
        List<Long> idList = new ArrayList<Long>(getPriorities().keySet());
        // Since getOwner returns a Long, this call is List.remove(Object), which removes the
        // owner's id value and not the element at an index.
        idList.remove(getOwner());
        return idList;
    }

    private static class OwnerPriorityComparator<I extends CatalogItem<I>, G extends CatalogItemGroup<I, G, C>, C extends Catalog<I, G, C>>
            extends IntSortKey<C> {

        OwnerPriorityComparator() {
            setOrder(SortOrder.DESCENDING);
        }

        @Override
        protected int nullOrdering(Integer o1, Integer o2) {
            // The arguments are swapped before the inherited null ordering is applied.
            return super.nullOrdering(o2, o1);
        }

        @Override
        public int compare(C c1, C c2) {
            // getOwnerPriority never returns null here, since a missing entry yields MIN_VALUE.
            return compareObjects(c1.getOwnerPriority(), c2.getOwnerPriority());
        }
    }

    private static class PriorityComparator<I extends CatalogItem<I>, G extends CatalogItemGroup<I, G, C>, C extends Catalog<I, G, C>>
            extends IntSortKey<C> {

        private long userId = -1L;

        PriorityComparator(long globalId) {
            setOrder(SortOrder.DESCENDING);
            userId = globalId;
        }

        @Override
        protected int nullOrdering(Integer o1, Integer o2) {
            return super.nullOrdering(o2, o1);
        }

        @Override
        public int compare(C c1, C c2) {
            // The Long from getOwner is unboxed, so the comparison is numeric. For a non-owner,
            // get may return null when the user has no entry, and those nulls are ordered through
            // nullOrdering.
            Integer pr1 = userId == c1.getOwner() ? Integer.valueOf(c1.getOwnerPriority()) : c1.getPriorities().get(userId);
            Integer pr2 = userId == c2.getOwner() ? Integer.valueOf(c2.getOwnerPriority()) : c2.getPriorities().get(userId);
            return compareObjects(pr1, pr2);
        }
    }

    @XmlElementWrapper(name = "userPriorities")
    @XmlElement(name = "userPriority")
    private UserPriority[] getXmlUserPriorities() {
        // Returning null instead of an empty array keeps JAXB from writing an empty userPriorities
        // wrapper.
        int valueCount = getPriorities().size();
        if (valueCount == 0) {
            return null;
        }
        UserPriority[] result = new UserPriority[valueCount];
        int e = 0;
        // Entries come out in ascending user id order because the map is a TreeMap.
        for (Map.Entry<Long, Integer> up : getPriorities().entrySet()) {
            result[e++] = new UserPriority(up.getKey(), up.getValue());
        }
        return result;
    }

    private void setXmlUserPriorities(UserPriority[] ups) {
        // The existing map is cleared and refilled in place, so any reference to it held elsewhere
        // sees the values read from XML.
        getPriorities().clear();
        for (UserPriority up : ups) {
            getPriorities().put(up.userId, up.value);
        }
    }

    static class UserPriority {

        @XmlAttribute
        Long userId;
        @XmlAttribute
        Integer value;

        /**
         * JAXB needs a no-argument constructor to unmarshal; the 0 and 0 placeholders are
         * overwritten from the attributes.
         */
        UserPriority() {
            this(Long.valueOf(0), Integer.valueOf(0));
        }

        UserPriority(Long key, Integer value) {
            this.userId = key;
            this.value = value;
        }
    }

    public List<String> getNotes() {
        // Notes and user-defined values live on the main group; the catalog only forwards to it.
        return mainGroup.getNotes();
    }

    @XmlElementWrapper
    @XmlElement(name = "note")
    private void setNotes(List<String> replacementList) {
        mainGroup.setNotes(replacementList);
    }

    public SortedMap<String, String> getUserDefinedValues() {
        return mainGroup.getUserDefinedValues();
    }

    private void setUserDefinedValues(SortedMap<String, String> replacements) {
        mainGroup.setUserDefinedValues(replacements);
    }

    @XmlElementWrapper(name = "userDefinedValues")
    @XmlElement(name = "userDefinedValue")
    private KeyValue.StringString[] getXmlUserDefinedValues() {
        return KeyValue.StringString.mapToArray(getUserDefinedValues());
    }

    private void setXmlUserDefinedValues(KeyValue.StringString[] values) {
        // The main group's current map is passed as the target of the conversion.
        KeyValue.StringString.arrayToMap(values, getUserDefinedValues());
    }

    public I addItem(I newItem) {
        return mainGroup.add(newItem);
    }

    public I addItem(int index, I newItem) {
        return mainGroup.add(index, newItem);
    }

    I addItem(I newItem, G caller) {
        // When the main group itself makes this call, the item is returned unchanged rather than
        // re-entering the main group.
        return caller == mainGroup ? newItem : addItem(newItem);
    }

    public Collection<I> addItems(Collection<? extends I> newItems) {
        Collection<I> addedItems = new ArrayList<I>();
        if (newItems != null) {
            for (I newItem : newItems) {
                // The contains check runs against the live list, so a second equal element later
                // in the same input is skipped once the first has been added.
                if (newItem != null && !contains(newItem)) {
                    addedItems.add(addItem(newItem));
                }
            }
        }
        return addedItems;
    }

    public Collection<I> addItems(int index, Collection<? extends I> newItems) {
        Collection<I> addedItems = new ArrayList<I>();
        if (newItems != null) {
            for (I newItem : newItems) {
                if (newItem != null && !contains(newItem)) {
                    // The index advances only for items actually added, so they land
                    // consecutively: inserting [a, b] at 2 puts a at 2 and b at 3.
                    addedItems.add(addItem(index++, newItem));
                }
            }
        }
        return addedItems;
    }

    public I addItemEvenIfEqualToCurrentItem(I newItem) {
        // Bypasses the contains check that addItems applies, so an item equal to an existing one
        // is still added.
        return mainGroup.addEvenIfEqualToCurrentMember(newItem);
    }

    public I addItemEvenIfEqualToCurrentItem(int index, I newItem) {
        return mainGroup.addEvenIfEqualToCurrentMember(index, newItem);
    }

    I addItemEvenIfEqualToCurrentItem(I newItem, G caller) {
        return caller == mainGroup ? newItem : addItemEvenIfEqualToCurrentItem(newItem);
    }

    public boolean addGroup(G newGroup) {
        // Appends the group at the end.
        return addGroup(getMyGroups().size(), newGroup);
    }

    public boolean addGroup(int index, G newGroup) {
        // Returns false for null and for a group already attached to this catalog. A group
        // attached to another catalog is first removed from it.
        if (newGroup == null || newGroup.getCatalog() == this) {
            return false;
        }
        C formerCatalog = newGroup.getCatalog();
        if (formerCatalog != null) {
            formerCatalog.removeGroup(newGroup);
        }
        newGroup.simplySetCatalog((C) this);
        if (newGroup != mainGroup) {
            List<I> newMemberList = newGroup.getInternalMemberList();
            List<I> catalogItemList = mainGroup.getInternalMemberList();
            int memberCount = newMemberList.size();
            // Each member is made to share the catalog's own instance: an equal but distinct
            // object is replaced at the same position, and an unknown item is added to the main
            // group, which reports it to listeners as an added item.
            for (int i = 0; i < memberCount; i++) {
                I newItem = newMemberList.get(i);
                int itemIndex = catalogItemList.indexOf(newItem);
                if (itemIndex >= 0) {
                    I catalogItem = catalogItemList.get(itemIndex);
                    if (newItem != catalogItem) {
                        newMemberList.remove(i);
                        newMemberList.add(i, catalogItem);
                    }
                } else {
                    mainGroup.add(newItem);
                }
            }
        }
        newGroup.adjustNameForCatalog((C) this);
        // The index is set before insertion so the groupAdded event sees it; reindexGroups then
        // fixes the indexes of the groups that were shifted.
        newGroup.setIdx(index);
        getMyGroups().add(index, newGroup);
        tellListenersAboutNewGroup(newGroup, index);
        reindexGroups();
        return true;
    }

    public boolean addGroups(Collection<? extends G> newGroups) {
        boolean added = false;
        if (newGroups != null) {
            for (G newGroup : newGroups) {
                // Returns true if at least one group was added.
                added |= addGroup(newGroup);
            }
        }
        return added;
    }

    public boolean addGroups(int index, Collection<? extends G> newGroups) {
        boolean added = false;
        if (newGroups != null) {
            for (G newGroup : newGroups) {
                // The index advances for every element, including those that addGroup rejects.
                added |= addGroup(index++, newGroup);
            }
        }
        return added;
    }

    /**
     * Appends without attaching the catalog, reconciling members or notifying listeners. A group
     * already present, by equals, is skipped.
     */
    void simplyAddGroup(G newGroup) {
        if (newGroup == null || getMyGroups().contains(newGroup)) {
            return;
        }
        newGroup.setIdx(getMyGroups().size());
        getMyGroups().add(newGroup);
    }

    protected void tellListenersAboutNewGroup(G newGroup, int index) {
        if (suppressNotification == false) {
            for (CatalogListener<I, G, C> listener : listeners) {
                listener.groupAdded((C) this, newGroup, index);
            }
        }
    }

    I removeItem(I item, G caller) {
        // Only the main group may remove through this path; any other caller gets null and nothing
        // changes.
        return caller == mainGroup ? removeItem(item) : null;
    }

    /**
     * Removes the item from every group first, then takes its index in the item list before
     * removing it there. The event is raised explicitly because the list is edited directly, not
     * through the main group.
     */
    public I removeItem(I item) {
        List<I> items = getInternalItemList();
        I formerItem = items.contains(item) ? item : null;
        if (formerItem != null) {
            for (G group : getMyGroups()) {
                group.remove(formerItem);
            }
            int index = items.indexOf(formerItem);
            items.remove(formerItem);
            memberRemoved(mainGroup, formerItem, index);
        }
        return formerItem;
    }

    public I removeItem(int index) {
        // Throws IndexOutOfBoundsException from the list for a bad index.
        return removeItem(getInternalItemList().get(index));
    }

    boolean allowsRemovalOf(G group) {
        // The main group is the only group this class refuses to remove.
        return group != mainGroup;
    }

    public G removeGroup(G group) {
        // Only groups attached to this catalog are handled; otherwise null is returned.
        if (group != null && group.getCatalog() == this) {
            return removeGroupIfWeCan(group);
        }
        return null;
    }

    private G removeGroupIfWeCan(G group) {
        if (allowsRemovalOf(group) == false) {
            return null;
        }
        // The catalog link is cleared before the list is checked. The index is captured before
        // removal so the groupRemoved event reports where the group was.
        group.simplySetCatalog(null);
        int index = getMyGroups().indexOf(group);
        boolean removed = getMyGroups().remove(group);
        if (removed) {
            tellListenersAboutFormerGroup(group, index);
            reindexGroups();
        }
        return group;
    }

    public G removeGroup(int index) {
        // No attachment check is made here; the group at the index is removed directly.
        return removeGroupIfWeCan(getMyGroups().get(index));
    }

    private void reindexGroups() {
        int i = 0;
        // Iterates over a copy and gives each group its current list position, so indexes stay
        // contiguous from 0.
        for (G group : getGroups()) {
            group.setIdx(i++);
        }
    }

    boolean removeItems(Collection<? extends I> items, G caller) {
        return caller == mainGroup ? removeItems(items) : false;
    }

    boolean removeItems(Collection<? extends I> unwantedItems) {
        // Groups are stripped first. Each item event then carries its index at the moment of
        // removal: removing [a, c] from [a, b, c] reports a at 0, then c at 1.
        boolean result = false;
        if (unwantedItems != null) {
            for (G group : getMyGroups()) {
                group.removeAll(unwantedItems);
            }
            List<I> myItems = getInternalItemList();
            for (I unwantedItem : unwantedItems) {
                int index = myItems.indexOf(unwantedItem);
                if (index >= 0) {
                    result |= myItems.remove(unwantedItem);
                    memberRemoved(mainGroup, unwantedItem, index);
                }
            }
        }
        return result;
    }

    public void removeAllGroups() {
        // Groups are detached, copied, then cleared. Events are fired from last to first with
        // their original indexes, as if the list were emptied from the end: with three groups, the
        // events report 2, 1, 0.
        for (G group : getMyGroups()) {
            group.simplySetCatalog(null);
        }
        List<G> tempList = new ArrayList<G>();
        synchronized (this) {
            tempList.addAll(getMyGroups());
        }
        getMyGroups().clear();
        for (int g = (tempList.size() - 1); g >= 0; g--) {
            tellListenersAboutFormerGroup(tempList.get(g), g);
        }
    }

    public void removeAllItems() {
        // Mirrors removeAllGroups: groups are emptied, the items are copied, and item-removed
        // events are fired in reverse order with their original indexes.
        for (G group : getMyGroups()) {
            group.clear();
        }
        List<I> myItems = getInternalItemList();
        List<I> tempList = new ArrayList<I>();
        synchronized (this) {
            tempList.addAll(myItems);
        }
        myItems.clear();
        for (int i = (tempList.size() - 1); i >= 0; i--) {
            memberRemoved(mainGroup, tempList.get(i), i);
        }
    }

    public void clear() {
        // Groups are removed before items, so no group is left holding items that are no longer in
        // the catalog.
        removeAllGroups();
        removeAllItems();
    }

    protected void tellListenersAboutFormerGroup(G formerGroup, int index) {
        if (suppressNotification == false) {
            for (CatalogListener<I, G, C> listener : listeners) {
                listener.groupRemoved((C) this, formerGroup, index);
            }
        }
    }

    public I incrementIndexOfItem(I item) {
        // Moves, swaps and sorts of items are done by the main group; listeners hear of them
        // through memberMoved and membersSorted.
        return mainGroup.incrementIndexOf(item);
    }

    public I decrementIndexOfItem(I item) {
        return mainGroup.decrementIndexOf(item);
    }

    public I incrementIndexOfItemAt(int index) {
        return mainGroup.incrementIndexOfMemberAt(index);
    }

    public I decrementIndexOfItemAt(int index) {
        return mainGroup.decrementIndexOfMemberAt(index);
    }

    public List<I> swapItems(int index1, int index2) {
        return mainGroup.swap(index1, index2);
    }

    public I moveItem(int fromIndex, int toIndex) {
        return mainGroup.move(fromIndex, toIndex);
    }

    public I moveItem(I item, int toIndex) {
        return mainGroup.move(item, toIndex);
    }

    public void sort(Comparator<? super I> comparator) {
        mainGroup.sort(comparator);
    }

    /**
     * Returns null when the group is absent or already last. Notification is off during the remove
     * and add, and one groupMoved event follows.
     */
    public G incrementIndexOfGroup(G group) {
        G movedGroup = null;
        List<G> myGroups = getMyGroups();
        int currentIndex = myGroups.indexOf(group);
        int highestIndex = (myGroups.size() - 1);
        if ((0 <= currentIndex) && (currentIndex < highestIndex)) {
            suppressNotification = true;
            movedGroup = myGroups.remove(currentIndex);
            myGroups.add((currentIndex + 1), movedGroup);
            suppressNotification = false;
            tellListenersAboutMovedGroup(movedGroup, currentIndex, (currentIndex + 1));
            reindexGroups();
        }
        return movedGroup;
    }

    public G decrementIndexOfGroup(G group) {
        G movedGroup = null;
        int currentIndex = getMyGroups().indexOf(group);
        // Returns null when the group is absent (index -1) or already first.
        if (0 < currentIndex) {
            suppressNotification = true;
            movedGroup = getMyGroups().remove(currentIndex);
            getMyGroups().add((currentIndex - 1), movedGroup);
            suppressNotification = false;
            tellListenersAboutMovedGroup(movedGroup, currentIndex, (currentIndex - 1));
            reindexGroups();
        }
        return movedGroup;
    }

    public G incrementIndexOfGroupAt(int index) {
        G movedGroup = null;
        List<G> myGroups = getMyGroups();
        int highestIndex = (myGroups.size() - 1);
        // Valid indexes run from 0 to size minus 2; anything else returns null with no change.
        if ((0 <= index) && (index < highestIndex)) {
            movedGroup = myGroups.remove(index);
            myGroups.add((index + 1), movedGroup);
            suppressNotification = false;
            tellListenersAboutMovedGroup(movedGroup, index, (index + 1));
            reindexGroups();
        }
        return movedGroup;
    }

    public G decrementIndexOfGroupAt(int index) {
        G movedGroup = null;
        List<G> myGroups = getMyGroups();
        int highestIndex = (myGroups.size() - 1);
        // Valid indexes run from 1 to size minus 1.
        if ((0 < index) && (index <= highestIndex)) {
            movedGroup = myGroups.remove(index);
            myGroups.add((index - 1), movedGroup);
            suppressNotification = false;
            tellListenersAboutMovedGroup(movedGroup, index, (index - 1));
            reindexGroups();
        }
        return movedGroup;
    }

    public List<G> swapGroups(int index1, int index2) {
        List<G> swappedGroups = new ArrayList<G>();
        List<G> myGroups = getMyGroups();
        // Equal indexes return an empty list with no change. The higher slot is replaced first, so
        // the lower index stays valid.
        if (index1 != index2) {
            int low = Math.min(index1, index2);
            int high = Math.max(index1, index2);
            G lowGroup = myGroups.get(low);
            G highGroup = myGroups.get(high);
            myGroups.remove(high);
            myGroups.add(high, lowGroup);
            myGroups.remove(low);
            myGroups.add(low, highGroup);
            // The two events describe the swap as two moves. For [A, B, C, D] with indexes 0 and
            // 2, C moves 2 to 0, giving [C, A, B, D], then A moves 1 to 2, giving [C, B, A, D].
            tellListenersAboutMovedGroup(highGroup, high, low);
            tellListenersAboutMovedGroup(lowGroup, (low + 1), high);
            swappedGroups.add(lowGroup);
            swappedGroups.add(highGroup);
            reindexGroups();
        }
        return swappedGroups;
    }

    public G moveGroup(int fromIndex, int toIndex) {
        G movedGroup = null;
        List<G> myGroups = getMyGroups();
        // remove throws for an out-of-range fromIndex, so the null check only catches a null
        // element stored in the list.
        movedGroup = myGroups.remove(fromIndex);
        if (movedGroup != null) {
            int indexMax = myGroups.size();
            // toIndex is clamped to the size after removal: with three groups, moving 0 to 5 puts
            // the group at 2, the end.
            if (toIndex > indexMax) {
                toIndex = indexMax;
            }
            myGroups.add(toIndex, movedGroup);
            suppressNotification = false;
            tellListenersAboutMovedGroup(movedGroup, fromIndex, toIndex);
            reindexGroups();
        }
        return movedGroup;
    }

    public G moveGroup(G group, int toIndex) {
        int fromIndex = getMyGroups().indexOf(group);
        // An absent group returns null.
        return (fromIndex < 0) ? null : moveGroup(fromIndex, toIndex);
    }

    public void sortGroups(Comparator<? super G> comparator) {
        // A single groupsSorted event is sent, not one per moved group, and indexes are rebuilt
        // afterwards.
        Collections.sort(getMyGroups(), comparator);
        if (suppressNotification == false) {
            for (CatalogListener<I, G, C> listener : listeners) {
                listener.groupsSorted((C) this);
            }
        }
        reindexGroups();
    }

    protected void tellListenersAboutMovedGroup(G group, int fromIndex, int toIndex) {
        if (suppressNotification == false) {
            for (CatalogListener<I, G, C> listener : listeners) {
                listener.groupMoved((C) this, group, fromIndex, toIndex);
            }
        }
    }

    public int size() {
        return getInternalItemList().size();
    }

    public I getItem(int index) {
        return getInternalItemList().get(index);
    }

    public List<I> getItems() {
        // Returns a copy, so changing it does not affect the catalog.
        return new ArrayList<I>(getInternalItemList());
    }

    protected List<I> getInternalItemList() {
        // The live list of the main group. Edits made through it skip the main group's
        // notifications.
        return mainGroup.getInternalMemberList();
    }

    protected void setInternalItemList(List<I> replacementList) {
        mainGroup.setInternalMemberList(replacementList);
    }

    public boolean contains(I item) {
        return getInternalItemList().contains(item);
    }

    public int indexOf(I item) {
        return getInternalItemList().indexOf(item);
    }

    public int lastIndexOf(I item) {
        return getInternalItemList().lastIndexOf(item);
    }

    private List<G> getMyGroups() {
        return groups;
    }

    private void setMyGroups(List<G> newGroups) {
        groups = (newGroups == null) ? new ArrayList<G>() : newGroups;
    }

    public G getGroup(int index) {
        return getMyGroups().get(index);
    }

    /**
     * Returns the first group whose name equals the argument, or null when there is none.
     */
    public G getGroup(String groupName) {
        for (G group : getMyGroups()) {
            if (group.getName().equals(groupName)) {
                return group;
            }
        }
        return null;
    }

    public List<G> getGroups() {
        return new ArrayList<G>(getMyGroups());
    }

    /**
     * Membership is tested with equals, not identity.
     */
    public List<G> getGroupsThatContain(I item) {
        List<G> result = new ArrayList<G>();
        for (G group : getMyGroups()) {
            if (group.getInternalMemberList().contains(item)) {
                result.add(group);
            }
        }
        return result;
    }

    /**
     * A return value of true implies that you can't use this name for a new Group. A return value of false implies that
     * you're free to choose this name for a new Group.
     */
    public boolean containsGroupNamed(String name) {
        // The reserved name counts as taken even though no group carries it.
        boolean contains = getReservedGroupName().equals(name);
        if (contains == false) {
            for (G group : getMyGroups()) {
                if (group.getName().equals(name)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    protected List<G> getInternalGroupList() {
        return getMyGroups();
    }

    /**
     * The list is adopted as-is: every group is attached and reindexed, but members are not
     * reconciled and no events are fired. Null gives a new empty list.
     */
    protected void setInternalGroupList(List<G> replacementList) {
        setMyGroups(replacementList);
        for (G group : getMyGroups()) {
            group.simplySetCatalog((C) this);
        }
        reindexGroups();
    }

    public String getReservedGroupName() {
        return reservedGroupName;
    }

    protected void setReservedGroupName(String reservedName) {
        // Null restores the default reserved name.
        reservedGroupName = (reservedName == null) ? DEFAULT_RESERVED_GROUP_NAME : reservedName;
    }

    public void addListener(CatalogListener<I, G, C> newListener) {
        // Null is ignored, and a listener already present is not added twice.
        if (newListener != null) {
            listeners.add(newListener);
        }
    }

    public void removeListener(CatalogListener<I, G, C> listener) {
        listeners.remove(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    // Implement the following methods as part of CatalogItemGroupListener, in order to pass the information to CatalogListener:
    public void memberAdded(G group, I newMember, int index) {
        // Events from groups other than the main group are dropped, so listeners hear only about
        // catalog-level item changes.
        if (group == mainGroup && suppressNotification == false) {
            for (CatalogListener<I, G, C> listener : listeners) {
                listener.itemAdded((C) this, newMember, index);
            }
        }
    }

    public void memberRemoved(G group, I formerMember, int index) {
        if (group == mainGroup && suppressNotification == false) {
            for (CatalogListener<I, G, C> listener : listeners) {
                listener.itemRemoved((C) this, formerMember, index);
            }
        }
    }

    public void memberMoved(G group, I member, int fromIndex, int toIndex) {
        if (group == mainGroup && suppressNotification == false) {
            for (CatalogListener<I, G, C> listener : listeners) {
                listener.itemMoved((C) this, member, fromIndex, toIndex);
            }
        }
    }

    public void memberReplaced(G group, I formerMember, I newMember, int index) {
        if (group == mainGroup && suppressNotification == false) {
            for (CatalogListener<I, G, C> listener : listeners) {
                listener.itemReplaced((C) this, formerMember, newMember, index);
            }
        }
    }

    public void membersSorted(G group) {
        if (group == mainGroup && suppressNotification == false) {
            for (CatalogListener<I, G, C> listener : listeners) {
                listener.itemsSorted((C) this);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append("name=").append(getName());
        buff.append(", id=").append(getId());
        buff.append(", items=").append(size());
        buff.append(", groups=").append(getMyGroups().size());
        return buff.toString();
    }

    @Override
    public abstract String toXml() throws XmlSerializationException;

    public abstract void writeAsXmlTo(Writer writer) throws JAXBException;

    /**
     * This class is intended to be subclassed, so the returned instance is of the appropriate subclass while the name
     * and contents of the calling object are left intact.
     *
     * @return a Group whose name and contents are copied from the calling object.
     */
    public G toGroup() {
        // Item references are shared with the catalog, not cloned. Only the name and the items are
        // carried over; groups and priorities are not.
        G group = createGroup();
        group.getInternalMemberList().addAll(mainGroup.getInternalMemberList());
        group.setName(getName());
        return group;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Catalog<I, G, C> clone() {
        // super.clone copies the fields shallowly. Every shared mutable part is then rebuilt: id
        // cleared, a new listener set so the original's listeners are not notified, and a new main
        // group holding clones of the items.
        Catalog<I, G, C> clone = null;
        try {
            clone = (Catalog) super.clone();
            clone.setId(null);
            clone.listeners = new CopyOnWriteArraySet<CatalogListener<I, G, C>>();
            clone.mainGroup = clone.createMainGroup();
            clone.mainGroup.addListener(clone);
            for (I thisItem : getInternalItemList()) {
                // Cloned items are added to the internal list directly, so no item events are
                // raised.
                clone.getInternalItemList().add(thisItem.cloneItem());
            }
            clone.mainGroup.copyPropertiesFrom(mainGroup);
            clone.setMyGroups(null);
            for (G thisGroup : getGroups()) {
                // The groups are cloned and attached through addGroup, which swaps group members
                // for the clone's items when they are equal and appends any that are not.
                clone.addGroup(thisGroup.clone());
            }
            SortedMap<Long, Integer> newPrioritiesMap = new TreeMap<Long, Integer>();
            // The clone starts with an empty priority map; the owner id is kept from the shallow
            // copy.
            clone.setPriorities(newPrioritiesMap);
        } catch (Exception ex) {
            // Any failure is rethrown unchecked, so callers need not handle
            // CloneNotSupportedException.
            throw new RuntimeException(ex);
        }
        return clone;
    }

    @SuppressWarnings("unchecked")
    public boolean equals(Object o) {
        boolean areEqual = false;
        if (null == o) {
            areEqual = false;
        } else if (o == this) {
            areEqual = true;
        } else if (!o.getClass().equals(getClass())) {
            areEqual = false;
        } else {
            Catalog<I, G, C> other = (Catalog) o;
            // Equality needs the same class, name, main group and groups in the same order. Id,
            // owner and priorities are ignored.
            areEqual = (getName().equals(other.getName()) &&
                    mainGroup.equals(other.mainGroup) &&
                    getMyGroups().equals(other.getMyGroups()));
        }
        return areEqual;

    }

    public int hashCode() {
        // Uses the same three fields as equals, so catalogs that are equal hash alike.
        int result = 17;
        result = 37 * result + getName().hashCode();
        result = 37 * result + mainGroup.hashCode();
        result = 37 * result + getMyGroups().hashCode();
        return result;

    }
}
