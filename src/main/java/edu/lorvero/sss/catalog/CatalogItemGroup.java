package edu.lorvero.sss.catalog;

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
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * This domain describes an ordered set of catalog items.
 * We do not use the Java Collection interface directly; instead, listeners are
 * notified of additions, removals, moves and sorts of members.
 * <p>
 * Regarding item de-dupe-ication:
 * <UL>
 *   <LI>This CatalogItemGroup implementation is designed such that it will dis-allow duplicate items.
 *       Here, "duplicate" is defined by <b>equals</b>.
 *   <LI>This dis-allowance of duplicate items is done in the implementation of the core
 *       "add" methods, namely add(I) and add(int, I), and so also applies to
 *       addAll(Collection&lt;? extends I&gt;) and addAll(int, Collection&lt;? extends I&gt;).
 *   <LI>To bypass this safeguard, use addEvenIfEqualToCurrentMember(I) or
 *       addEvenIfEqualToCurrentMember(int, I), which add to both this group and its catalog
 *       (if it has one); these only refuse the very same instance.
 * </UL>
 *
 * @param <I> the implementation of the CatalogItem being managed
 * @param <G> the implementation of the CatalogItemGroup managing the CatalogItems
 * @param <C> the implementation of the Catalog that is home to peer item groups
 */
@XmlRootElement
abstract public class CatalogItemGroup<I extends CatalogItem<I>, G extends CatalogItemGroup<I, G, C>, C extends Catalog<I, G, C>> implements Cloneable, Identifiable, XmlSerializable {
    /**
     * Default name used when a group is built without one or is given a null name.
     */
    private static final String INIT_NAME = "[New Group]";

    private long id;
    private String name;
    private List<I> items;
    private C catalog;
    private List<String> notes;
    private SortedMap<String, String> userDefinedValues;
    private Set<CatalogItemGroupListener<I, G, C>> listeners;
    private boolean suppressNotification;

    /**
     * This boolean tells us whether or not to allow changes to our name.
     * It is set for a catalog's main group, which carries the catalog's reserved group name.
     */
    private boolean nameIsLocked;

    /**
     * Allows users of this group to keep track of an index value
     */
    private int idx;

    /**
     * Version value for optimistic concurrency checks; cleared whenever the id is cleared or the group is cloned.
     */
    private Long rowVersion = null;

    /**
     * No-arg constructor.
     *
     * @see CatalogItemGroup#CatalogItemGroup(Catalog, String)
     */
    public CatalogItemGroup() {
        this(null, INIT_NAME);
    }

    /**
     * Along with setting up default values, this constructor provides
     * an opportunity to set the owning catalog.
     *
     * @param container   the Catalog into which I am to be added; may be null
     * @param nameOfGroup the name for me; if null, then I will be named by INIT_NAME
     */
    public CatalogItemGroup(C container, String nameOfGroup) {
        // Collections and listener set must exist before the catalog is touched, since addGroup
        // may read this group's state.
        init();
        setName(nameOfGroup == null ? INIT_NAME : nameOfGroup);
        // Handing the group to the catalog lets the catalog apply its own rules, such as refusing
        // a name it already holds.
        if (container != null)
            container.addGroup((G) this);
        else {
            // Use accessor directly: no notification and no interference
            setMyCatalog(null);
        }
    }

    /**
     * This form of the constructor is meant for the owner catalog when creating its main group,
     * which is named by the catalog's reserved group name and cannot be renamed.
     *
     * @param container the owning catalog
     * @throws NullPointerException if container is null
     */
    protected CatalogItemGroup(C container) {
        // The main group bypasses setCatalog and addGroup; the owning catalog is expected to
        // register it itself.
        init();
        setName(container.getReservedGroupName());
        setMyCatalog(container);
        // Locked only after the name is set, because setNameAndConfirm ignores any change once the
        // lock is on.
        nameIsLocked = true;
    }

    private void init() {
        setId(null);
        setNotes(null);
        setInternalMemberList(null);
        nameIsLocked = false;
        suppressNotification = false;
        userDefinedValues = new TreeMap<String, String>();
        // A copy-on-write set lets a listener add or remove listeners while a notification loop is
        // iterating.
        listeners = new CopyOnWriteArraySet<CatalogItemGroupListener<I, G, C>>();
    }

    /**
     * Pass null to mean "Unidentified".
     *
     * @param id a null to mean "Unidentified"; a non-null will be specific with respect to the domain's service provider
     */
    protected void setId(Long id) {
        // A null id maps to the subclass's idea of "unidentified", which is
        // Identifiable.UNIDENTIFIED unless overridden.
        this.id = (id == null) ? getIdOfUnidentified() : id.longValue();
    }

    /**
     * Provides for setting this object back to the mode where it is outside the domain
     * of an application's service provider.
     */
    @Override
    public void clearId() {
        setId(null);
        // The row version only has meaning alongside a persisted id, so it is cleared along with
        // it.
        rowVersion = null;
    }

    protected long getIdOfUnidentified() {
        return Identifiable.UNIDENTIFIED;
    }

    @Override
    @XmlAttribute
    public Long getId() {
        return id;
    }

    private String getMyName() {
        return name;
    }

    private void setMyName(String newName) {
        this.name = newName;
    }

    @XmlAttribute
    public void setName(String newName) {
        setNameAndConfirm(newName);
    }

    /**
     * Returns false without changing anything when the name is locked, null, empty, unchanged, or
     * already used by another group in my catalog.
     */
    public boolean setNameAndConfirm(String newName) {
        String currName = getMyName();
        boolean nameChanged;
        if (nameIsLocked || (newName == null) || newName.equals(currName) || newName.equals("")) {
            nameChanged = false;
        }
        else if (getMyCatalog() == null) {
            setMyName(newName);
            nameChanged = true;
        }
        else {
            C myCatalog = getMyCatalog();
            if (myCatalog.containsGroupNamed(newName)) {
                nameChanged = false;
            }
            else {
                setMyName(newName);
                nameChanged = true;
            }
        }
        return nameChanged;
    }

    /**
     * Strips any " (Copy n)" suffix, then counts groups sharing the base name; for example, "A"
     * and "A (Copy 1)" already present turn a copy of "A" into "A (Copy 2)".
     */
    void adjustNameForCatalog(C client) {
        StringBuilder buff = new StringBuilder(getMyName());
        String suffix = " (Copy ";
        int suffixIndex = buff.indexOf(suffix);
        if (suffixIndex >= 0)
            buff.delete(suffixIndex, buff.length());
        String baseName = buff.toString();
        String copyBase = baseName + suffix;
        int copyNumber = 0;
        for (G group : client.getGroups()) {
            if (group.getName().equals(baseName) || group.getName().startsWith(copyBase)) {
                copyNumber += 1;
            }
        }
        // A copy of the catalog's main group must be renamable, so its lock is released here.
        if (baseName.equals(client.getReservedGroupName())) {
            nameIsLocked = false;
        }
        if (copyNumber > 0) {
            buff.append(" (Copy ").append(copyNumber).append(')');
            setMyName(buff.toString());
        }
    }

    public String getName() {
        return getMyName();
    }

    void setNameIsLocked(boolean isLocked) {
        nameIsLocked = isLocked;
    }

    protected boolean getNameIsLocked() {
        return nameIsLocked;
    }

    void setIdx(int idx) {
        this.idx = idx;
    }

    /**
     * Returns a reference to the actual notes list.
     *
     * @return a non-null reference to the list of user-entered note strings for me
     */
    @XmlElementWrapper
    @XmlElement(name = "note")
    public List<String> getNotes() {
        return notes;
    }

    /**
     * Installs the given list of notes.
     *
     * @param replacementList an ordinary list of note strings, or a null to get an auto-rezzed empty ArrayList
     */
    void setNotes(List<String> replacementList) {
        this.notes = (replacementList == null) ? new ArrayList<String>() : replacementList;
    }

    /**
     * Provides a list of client-defined key/value pairs attached to me.
     *
     * @return a map of any/all key/value pairs
     */
    public SortedMap<String, String> getUserDefinedValues() {
        return userDefinedValues;
    }

    /**
     * Installs the given map of key/value pairs, replacing whatever key/value pairs I currently know about.
     *
     * @param replacements may be null, in which case an empty map is to be auto-rezzed and installed
     */
    void setUserDefinedValues(SortedMap<String, String> replacements) {
        this.userDefinedValues = (replacements == null) ? new TreeMap<String, String>() : replacements;
    }

    // Exposes the user-defined values to JAXB as an array of key/value pairs
    @XmlElementWrapper(name = "userDefinedValues")
    @XmlElement(name = "userDefinedValue")
    private KeyValue.StringString[] getXmlUserDefinedValues() {
        return KeyValue.StringString.mapToArray(getUserDefinedValues());
    }

    // Reads the JAXB key/value pairs into the user-defined values
    private void setXmlUserDefinedValues(KeyValue.StringString[] xmlValues) {
        KeyValue.StringString.arrayToMap(xmlValues, getUserDefinedValues());
    }

    private C getMyCatalog() {
        return catalog;
    }

    private void setMyCatalog(C newCatalog) {
        this.catalog = newCatalog;
    }

    /**
     * Returns false if my current catalog refuses to let me go; otherwise returns whether the new
     * catalog took me, keeping the old catalog on failure.
     */
    public boolean setCatalog(C newCatalog) {
        C formerCatalog = getMyCatalog();
        if ((formerCatalog != null) && ! formerCatalog.allowsRemovalOf((G) this))
            return false;
        else if (formerCatalog == newCatalog)
            return true;
        else {
            // I am ABOUT to change my catalog; in fact I may be about to lose it entirely!...
            boolean catalogIsNewCatalog = false;
            if (newCatalog != null) {
                catalogIsNewCatalog = newCatalog.addGroup((G) this);
            } else if (formerCatalog != null) {
                // Setting a null catalog means leaving the former one, and it counts as success
                // only if that catalog actually removed me.
                catalogIsNewCatalog = formerCatalog.removeGroup((G) this) != null;
            }
            // Keep the former catalog unless the change above succeeded
            setMyCatalog(catalogIsNewCatalog ? newCatalog : formerCatalog);
            return catalogIsNewCatalog;
        }
    }

    /**
     * Sets my catalog reference without involving either the former or the new catalog.
     *
     * @param newCatalog a potentially null
     */
    protected void simplySetCatalog(C newCatalog) {
        setMyCatalog(newCatalog);
    }

    /**
     * Provides an opportunity to backtrack from me to my owner catalog.
     * Note that a null-valued catalog is a legitimate state of inclusion for an orphaned item group.
     * Note also that it is transient and NOT expected to be manifest in XML.
     */
    @XmlTransient
    public C getCatalog() {
        return getMyCatalog();
    }

    /**
     * @return true iff I have my catalog
     */
    public boolean hasCatalog() {
        return getMyCatalog() != null;
    }

    /**
     * @param newMember null-safe; could represent the addition of an item that is currently equivalent to an item already present in my catalog
     * @return the item <b>contained</b> by my catalog, potentially NOT the exact param passed into the method
     */
    public I add(I newMember) {
        I added = null;
        if (newMember != null) {
            int position = getInternalMemberList().indexOf(newMember);
            if (position < 0) {
                added = addNewMember(size(), newMember);
            }
            else {
                // NOT adding "existing" member, because it's duplicative; instead, return reference to the PRE-existing member:
                added = getInternalMemberList().get(position);
            }
        }
        return added;
    }

    /**
     * @param index the position at which to add (or to which to move an equal, already present member)
     * @param newMember null-safe; could represent the addition of an item that is currently equivalent to an item already present in my catalog
     * @return the item <b>contained</b> by my catalog, potentially NOT the exact param passed into the method
     */
    public I add(int index, I newMember) {
        I added = null;
        if (newMember != null) {
            int position = getInternalMemberList().indexOf(newMember);
            if (position == -1) {
                added = addNewMember(index, newMember);
            }
            else {
                added = getInternalMemberList().get(position);
                // The move uses the index after removal, so a target past the end is clamped to
                // the last position.
                move(position, index);
            }
        }
        return added;
    }

    /**
     * When my catalog already holds an equal item, that catalog instance is stored here, so the
     * group and the catalog share one object.
     */
    private I addNewMember(int index, I newMember) {
        C myCatalog = getMyCatalog();
        if (myCatalog != null) {
            if (myCatalog.contains(newMember)) {
                newMember = myCatalog.getItems().get(myCatalog.indexOf(newMember));
            }
            else {
                myCatalog.addItem(newMember, (G) this);
            }
        }
        getInternalMemberList().add(index, newMember);
        tellListenersAboutNewMember(newMember, index);
        return newMember;
    }

    public Collection<I> addAll(Collection<? extends I> newMembers) {
        Collection<I> addedMembers = new ArrayList<I>();
        if (newMembers != null) {
            for (I member : newMembers) {
                addedMembers.add(add(member));
            }
        }
        return addedMembers;
    }

    public Collection<I> addAll(int index, Collection<? extends I> newMembers) {
        Collection<I> addedMembers = new ArrayList<I>();
        if (newMembers != null) {
            for (I member : newMembers) {
                // Each member goes in after the previous one; a member already present is moved,
                // which can shift positions compared with a plain insert.
                addedMembers.add(add(index++, member));
            }
        }
        return addedMembers;
    }

    /**
     * Adds the given new member item no matter what, even if that means introducing therein a simple duplicate of an existing item (as determined by the new item's equal method).
     * Only the very same instance is refused.
     *
     * @param newMember may be considered equal to an existing contained item
     */
    public I addEvenIfEqualToCurrentMember(I newMember) {
        return addEvenIfEqualToCurrentMember(size(), newMember);
    }

    /**
     * Adds the given new member item no matter what, even if that means introducing therein a simple duplicate of an existing item (as determined by the new item's equal method).
     * Only the very same instance is refused.
     *
     * @param newMember may be considered equal to an existing contained item
     */
    public I addEvenIfEqualToCurrentMember(int index, I newMember) {
        if (newMember == null)
            return null;
        else {
            boolean containedAlready = false;
            // Identity comparison is used, so only the very same instance is refused, never an
            // equal copy.
            for (I currentMember : getInternalMemberList()) {
                if (currentMember == newMember) {
                    containedAlready = true;
                    break;
                }
            }
            if (containedAlready)
                // Returning the refVar, because this group hasn't done anything to it at all...
                return newMember;
            else {
                getInternalMemberList().add(index, newMember);
                tellListenersAboutNewMember(newMember, index);
                if (getMyCatalog() != null) {
                    // The catalog is told after listeners have heard of the addition to the group.
                    getMyCatalog().addItemEvenIfEqualToCurrentItem(newMember, (G) this);
                }
                return newMember;
            }
        }
    }

    protected void tellListenersAboutNewMember(I newMember, int index) {
        if (!suppressNotification) {
            for (CatalogItemGroupListener<I, G, C> listener : listeners) {
                listener.memberAdded((G) this, newMember, index);
            }
        }
    }

    public I remove(I member) {
        int index = indexOf(member);
        return (index < 0) ? null : remove(index);
    }

    public I remove(int index) {
        // Throws IndexOutOfBoundsException for a bad index; the catalog is asked to drop the item
        // after listeners are told.
        I formerMember = getInternalMemberList().remove(index);
        tellListenersAboutFormerMember(formerMember, index);
        if ((formerMember != null) && (getMyCatalog() != null)) {
            getMyCatalog().removeItem(formerMember, (G) this);
        }
        return formerMember;
    }

    public Collection<I> removeAll(Collection<? extends I> unwantedMembers) {
        Collection<I> formerMembers = new ArrayList<I>();
        if (unwantedMembers != null) {
            for (I member : unwantedMembers) {
                I formerMember = remove(member);
                if (formerMember != null) {
                    formerMembers.add(formerMember);
                }
            }
        }
        return formerMembers;
    }

    public void clear() {
        // Copied first so that listeners and the catalog still see the former members after the
        // list has been emptied.
        ArrayList<I> tempList = new ArrayList<I>();
        synchronized (this) {
            tempList.addAll(getInternalMemberList());
        }
        getInternalMemberList().clear();
        // Notifications run from last to first, so each reported index was valid at the moment
        // that member was removed.
        for (int m = tempList.size() - 1; m >= 0; m -= 1) {
            tellListenersAboutFormerMember(tempList.get(m), m);
        }
        if (getMyCatalog() != null) {
            getMyCatalog().removeItems(tempList, (G) this);
        }
    }

    protected void tellListenersAboutFormerMember(I formerMember, int index) {
        if (!suppressNotification) {
            for (CatalogItemGroupListener<I, G, C> listener : listeners) {
                listener.memberRemoved((G) this, formerMember, index);
            }
        }
    }

    public I incrementIndexOf(I member) {
        I movedMember = null;
        List<I> myItems = getInternalMemberList();
        int currentIndex = myItems.indexOf(member);
        int highestIndex = myItems.size() - 1;
        if ((0 <= currentIndex) && (currentIndex < highestIndex)) {
            // Notification is silenced so that the remove and add read as a single move;
            // the member list is changed directly, so my catalog keeps the item.
            suppressNotification = true;
            movedMember = myItems.remove(currentIndex);
            myItems.add(currentIndex + 1, movedMember);
            suppressNotification = false;
            tellListenersAboutMovedMember(movedMember, currentIndex, currentIndex + 1);
        }
        return movedMember;
    }

    public I decrementIndexOf(I member) {
        I movedMember = null;
        int currentIndex = getInternalMemberList().indexOf(member);
        if (0 < currentIndex) {
            suppressNotification = true;
            movedMember = getInternalMemberList().remove(currentIndex);
            getInternalMemberList().add(currentIndex - 1, movedMember);
            suppressNotification = false;
            tellListenersAboutMovedMember(movedMember, currentIndex, currentIndex - 1);
        }
        return movedMember;
    }

    public I incrementIndexOfMemberAt(int index) {
        I movedMember = null;
        List<I> myItems = getInternalMemberList();
        int highestIndex = myItems.size() - 1;
        // Only moves a member below the last position; an out-of-range index returns null and does
        // nothing.
        if ((0 <= index) && (index < highestIndex)) {
            suppressNotification = true;
            movedMember = myItems.remove(index);
            myItems.add(index + 1, movedMember);
            suppressNotification = false;
            tellListenersAboutMovedMember(movedMember, index, index + 1);
        }
        return movedMember;
    }

    public I decrementIndexOfMemberAt(int index) {
        I movedMember = null;
        List<I> myItems = getInternalMemberList();
        int highestIndex = myItems.size() - 1;
        // Index 0 and indexes out of range return null and do nothing.
        if ((0 < index) && (index <= highestIndex)) {
            suppressNotification = true;
            movedMember = myItems.remove(index);
            myItems.add(index - 1, movedMember);
            suppressNotification = false;
            tellListenersAboutMovedMember(movedMember, index, index - 1);
        }
        return movedMember;
    }

    /**
     * Moves here are reported on the list after the swap; an equal pair of indexes swaps nothing
     * and returns an empty list.
     */
    public List<I> swap(int index1, int index2) {
        List<I> swappedMembers = new ArrayList<I>();
        if (index1 != index2) {
            List<I> myItems = getInternalMemberList();
            int low = Math.min(index1, index2);
            int high = Math.max(index1, index2);
            I lowMember = myItems.get(low);
            I highMember = myItems.get(high);
            // Positions are rewritten high first, so replacing the high slot does not shift the
            // low one.
            myItems.remove(high);
            myItems.add(high, lowMember);
            myItems.remove(low);
            myItems.add(low, highMember);
            tellListenersAboutMovedMember(highMember, high, low);
            tellListenersAboutMovedMember(lowMember, low + 1, high);
            swappedMembers.add(lowMember);
            swappedMembers.add(highMember);
        }
        return swappedMembers;
    }

    public I move(int fromIndex, int toIndex) {
        suppressNotification = true;
        List<I> myItems = getInternalMemberList();
        // An invalid fromIndex throws before notification is turned back on, which leaves
        // suppressNotification true.
        I movedMember = myItems.remove(fromIndex);
        if (movedMember != null) {
            int indexMax = myItems.size();
            // A target beyond the end is clamped to append.
            if (toIndex > indexMax) {
                toIndex = indexMax;
            }
            myItems.add(toIndex, movedMember);
            suppressNotification = false;
            tellListenersAboutMovedMember(movedMember, fromIndex, toIndex);
        }
        else {
            suppressNotification = false;
        }
        return movedMember;
    }

    public I move(I member, int toIndex) {
        int fromIndex = indexOf(member);
        return (fromIndex < 0) ? null : move(fromIndex, toIndex);
    }

    protected void tellListenersAboutMovedMember(I member, int fromIndex, int toIndex) {
        if (!suppressNotification) {
            for (CatalogItemGroupListener<I, G, C> listener : listeners) {
                listener.memberMoved((G) this, member, fromIndex, toIndex);
            }
        }
    }

    public void sort(Comparator<? super I> comparator) {
        // Listeners get one "sorted" event rather than a move for each member.
        Collections.sort(getInternalMemberList(), comparator);
        if (!suppressNotification) {
            for (CatalogItemGroupListener<I, G, C> listener : listeners) {
                listener.membersSorted((G) this);
            }
        }
    }

    public int size() {
        return getInternalMemberList().size();
    }

    public I get(int index) {
        return getInternalMemberList().get(index);
    }

    public List<I> getAll() {
        return new ArrayList<I>(getInternalMemberList());
    }

    /**
     * Returns the actual list holding my members.
     *
     * @return DOES NOT return a null!
     */
    protected List<I> getInternalMemberList() {
        // Never null, because every setter replaces null with an empty list.
        return items;
    }

    /**
     * Replaces the actual list holding my members.
     *
     * @param replacementList may be a null, in which case we rez ourselves an empty
     */
    protected void setInternalMemberList(List<I> replacementList) {
        items = (replacementList == null) ? new ArrayList<I>() : replacementList;
    }

    public boolean isEmpty() {
        return getInternalMemberList().isEmpty();
    }

    public boolean contains(I member) {
        return getInternalMemberList().contains(member);
    }

    public int indexOf(I member) {
        return (member == null) ? -1 : getInternalMemberList().indexOf(member);
    }

    public int lastIndexOf(I member) {
        return (member == null) ? -1 : getInternalMemberList().lastIndexOf(member);
    }

    public void addListener(CatalogItemGroupListener<I, G, C> newListener) {
        if (newListener != null) {
            listeners.add(newListener);
        }
    }

    public void removeListener(CatalogItemGroupListener<I, G, C> listener) {
        listeners.remove(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append("name=").append(getName());
        buff.append(", id=").append(getId());
        buff.append(", size=").append(size());
        return buff.toString();
    }

    @Override
    public abstract String toXml() throws XmlSerializationException;

    public abstract void writeAsXmlTo(Writer writer) throws JAXBException;

    /**
     * The clone shares the original's item instances and is given a " (Copy n)" name within the
     * same catalog.
     */
    public G cloneIntoSameCatalog() {
        if (getMyCatalog() == null) {
            return clone();
        }
        else {
            G clonedGroup = null;
            try {
                clonedGroup = cloneAllButMembers();
                clonedGroup.adjustNameForCatalog(getMyCatalog());
                clonedGroup.simplySetCatalog(getMyCatalog());
                // simplyAddGroup is used because addGroup could refuse the clone or rename it.
                getMyCatalog().simplyAddGroup(clonedGroup);
                // The clone shares the original's items, which are already in this catalog
                for (I originalMember : getInternalMemberList()) {
                    clonedGroup.add(originalMember);
                }
                return clonedGroup;
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    @Override
    public G clone() {
        // This cloned group will NOT have the same catalog affiliation as the original group;...
        // if it turns out that you need it that way, use cloneIntoSameCatalog() instead!
        G clonedGroup = cloneAllButMembers();
        // Item list was made empty above; the following gives the clone separate clones of all the original items:
        for (I originalMember : getInternalMemberList()) {
            // Each clone gets cloned items; since it has no catalog, those items belong to no
            // catalog.
            clonedGroup.add(originalMember.cloneItem());
        }
        return clonedGroup;
    }

    protected G cloneAllExceptMembers() {
        return cloneAllButMembers();
    }

    private G cloneAllButMembers() {
        G clonedGroup = null;
        try {
            clonedGroup = (G) super.clone();
            ((CatalogItemGroup<I, G, C>) clonedGroup).rowVersion = null;
            ((CatalogItemGroup<I, G, C>) clonedGroup).idx = 1;
            clonedGroup.setId(null);
            // The Strings inside lists/maps are immutable, but the collections themselves aren't, so:
            clonedGroup.setNotes(new ArrayList<String>(getNotes()));
            clonedGroup.setUserDefinedValues(new TreeMap<String, String>(getUserDefinedValues()));
            clonedGroup.simplySetCatalog(null);
            ((CatalogItemGroup<I, G, C>) clonedGroup).listeners = new CopyOnWriteArraySet<CatalogItemGroupListener<I, G, C>>();
            // Installs an empty list; otherwise the clone would share the original's list object.
            clonedGroup.setInternalMemberList(null);
            return clonedGroup;
        } catch (Exception ex) {
            // This cannot happen because this class is itself Cloneable
            throw new RuntimeException(ex);
        }
    }

    protected void copyPropertiesFrom(G otherGroup) {
        setNotes(new ArrayList<String>(otherGroup.getNotes()));
        setUserDefinedValues(new TreeMap<String, String>(otherGroup.getUserDefinedValues()));
    }

    public boolean equalsWithoutRespectToOrder(Object o) {
        if (o == this) {
            return true;
        }
        if (clearlyNotEqualTo(o)) {
            return false;
        }
        CatalogItemGroup<I, G, C> other = (CatalogItemGroup<I, G, C>) o;
        int count = size();
        List<I> myItems = getInternalMemberList();
        List<I> otherItems = other.getInternalMemberList();
        // Checks membership only, ignoring duplicate counts; sizes were already compared in
        // clearlyNotEqualTo.
        for (int m = 0; m < count; m += 1) {
            if (!myItems.contains(otherItems.get(m))) {
                return false;
            }
            if (!otherItems.contains(myItems.get(m))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // The following won't be true when one of the two items being tested is a clone of the other:
        if (o == this) {
            return true;
        }
        if (clearlyNotEqualTo(o)) {
            return false;
        }
        CatalogItemGroup<I, G, C> other = (CatalogItemGroup<I, G, C>) o;
        return getInternalMemberList().equals(other.getInternalMemberList());
    }

    protected boolean clearlyNotEqualTo(Object o) {
        if (o == null) {
            return true;
        }
        // Exact class match, so a subclass instance is never equal to a base-class instance.
        if (!o.getClass().equals(getClass())) {
            return true;
        }
        CatalogItemGroup<I, G, C> other = (CatalogItemGroup<I, G, C>) o;
        if (getMyName().equals(other.getMyName())
                && (nameIsLocked == other.nameIsLocked)
                && (size() == other.size())) {
            if (!other.getUserDefinedValues().equals(getUserDefinedValues()))
                return true;
            else
                return false;
        }
        else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; ids are ignored, so a clone can equal its original.
        int result = 17;
        result = 37 * result + getMyName().hashCode();
        result = 37 * result + Boolean.valueOf(nameIsLocked).hashCode();
        result = 37 * result + getUserDefinedValues().hashCode();
        result = 37 * result + getInternalMemberList().hashCode();
        return result;
    }
}
