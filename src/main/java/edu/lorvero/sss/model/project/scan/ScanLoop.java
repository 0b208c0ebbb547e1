/*
 * Holds an ordered list of child elements, which are scans or nested loops, and repeats them
 * iterationCount times. When bracketed, the first child is appended once more after the last
 * iteration. Adding, removing and reordering children keep each child's container back-reference
 * and idx in step with its list position, and single adds and removes notify the registered
 * listeners afterwards. The expansion methods flatten the tree into Scan lists, and getScanCount
 * computes the length of toScanList's result without building it. JAXB reads and writes the
 * children through getXmlElements and setXmlElements, and setXmlElements rebuilds container links
 * and indexes after unmarshalling.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.model.project.SchedulingBlock;
import edu.lorvero.sss.util.EqualityMethod;
import edu.lorvero.sss.validation.Validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder = { "maximumDuration", "xmlElements" })
public class ScanLoop extends ScanLoopElement {
    // Value given to maximumDuration by the constructor and by setMaximumDuration(null), so the
    // field is not null when equals, hashCode, clone and toSummaryString dereference it.
    private static final BigDecimal LOTS_OF_HOURS = new BigDecimal("999.0");

    // Returned by getDefaultName, which the base constructor calls to set the initial name.
    private static final String DEFAULT_NAME = "[New Loop]";

    // Number of times toScanList expands the children; setIterationCount rejects values below 1.
    private int iterationCount;

    // When true, toScanList and getScanCount add the first child once more after all iterations.
    private boolean bracketed;

    private TimeDuration maximumDuration;

    // Direct children in order; after reindexScanElements each child's idx equals its position
    // here. Outside callers get copies through getElements, so every change goes through the
    // methods below.
    private List<ScanLoopElement> elements;

    // Iteration over a CopyOnWriteArrayList works on a snapshot, so a listener may add or remove
    // listeners while the fire methods are looping without causing a
    // ConcurrentModificationException.
    private List<ScanLoopListener> listeners;

    // 
    // Constructors & setup methods
    // 

    public ScanLoop() {
        super();
        listeners = new CopyOnWriteArrayList<ScanLoopListener>();

        // Default constructor should force the index to be the root loop at
        // position zero of the scan array.
        elements = new ArrayList<ScanLoopElement>();
        iterationCount = 1;
        bracketed = false;

        maximumDuration = new TimeDuration(LOTS_OF_HOURS);

        setIdx(0);
    }

    protected String getDefaultName() {
        return DEFAULT_NAME;
    }

    public boolean isLoop() {
        return true;
    }

    // A plain loop is not the root. add rejects elements that report true here, and
    // getSchedulingBlock climbs containers until it finds one that does.
    public boolean isRootLoop() {
        return false;
    }

    // Recurses through every descendant, because each child loop's clearId clears its own children
    // in turn.
    public void clearId() {
        super.clearId();

        for (ScanLoopElement e : getElements()) {
            e.clearId();
        }
    }

    // 
    // Basic Getters & Setters
    // 

    @XmlAttribute(required = true)
    public void setIterationCount(int count) {
        // Zero and negative counts throw, so toScanList always expands the children at least once;
        // setIterationCount(0) fails and leaves the old count in place.
        if (count > 0) {
            this.iterationCount = count;
        } else {
            throw new IllegalArgumentException("Iteration count of " + count + " is not valid.  Must be > 0.");
        }
    }

    public int getIterationCount() {
        return iterationCount;
    }

    @XmlAttribute(required = false)
    public void setBracketed(boolean b) {
        this.bracketed = b;
    }

    public boolean getBracketed() {
        return this.bracketed;
    }

    // A null argument restores the default value instead of storing null.
    public void setMaximumDuration(TimeDuration maxTime) {
        if (maxTime != null) {
            this.maximumDuration = maxTime;
        } else {
            this.maximumDuration = new TimeDuration(LOTS_OF_HOURS);
        }
    }

    public TimeDuration getMaximumDuration() {
        return this.maximumDuration;
    }

    // 
    // The Collection of loop iterand elements & related methods
    // 

    public List<ScanLoopElement> getElements() {
        // Returns a copy, so changing it does not change this loop; use add and remove so
        // containers, indexes and listeners stay consistent.
        return new ArrayList<ScanLoopElement>(elements);
    }

    // An out-of-range index gives null instead of throwing; for example getElement(size()) returns
    // null.
    public ScanLoopElement getElement(int index) {
        ScanLoopElement ele = null;
        if ((index >= 0) && (index < elements.size())) {
            ele = elements.get(index);
        }
        return ele;
    }

    public int size() {
        return this.elements.size();
    }

    // Looks only at direct children. REFERENCE compares with ==, and any other method uses
    // List.contains, which calls equals (class, name and comments, plus the loop fields for
    // loops).
    public boolean containsDirectly(ScanLoopElement element, EqualityMethod equalityMethod) {
        if (equalityMethod.equals(EqualityMethod.REFERENCE)) {
            for (ScanLoopElement e : elements) {
                if (e == element) {
                    return true;
                }
            }
            return false;
        } else {
            return this.elements.contains(element);
        }
    }

    // Depth-first search: checks this loop's direct children first, then recurses into each child
    // loop in order until one reports a match.
    public boolean contains(ScanLoopElement element, EqualityMethod equalityMethod) {
        if (containsDirectly(element, equalityMethod)) {
            return true;
        } else {
            for (ScanLoopElement e : elements) {
                if ((e instanceof ScanLoop) && ((ScanLoop) e).contains(element, equalityMethod)) {
                    return true;
                }
            }
            return false;
        }
    }

    // JAXB reads the children from this array copy; the element-ref list names the concrete types
    // that may appear inside the "elements" wrapper.
    @XmlElementWrapper(name = "elements")
    @XmlElementRefs({ @XmlElementRef(type = FocusScan.class), @XmlElementRef(type = HolographyScan.class),
            @XmlElementRef(type = MosaicScan.class), @XmlElementRef(type = OtfMosaicScan.class),
            @XmlElementRef(type = PointingScan.class), @XmlElementRef(type = ScanLoop.class),
            @XmlElementRef(type = SubarrayLoop.class), @XmlElementRef(type = SimpleScan.class),
            @XmlElementRef(type = StationaryScan.class), @XmlElementRef(type = TippingScan.class),
            @XmlElementRef(type = SolarScan.class) })
    ScanLoopElement[] getXmlElements() {
        List<ScanLoopElement> localList = getElements();
        return localList.toArray(new ScanLoopElement[localList.size()]);
    }

    // Unmarshal path: replaces the children without add's checks, source syncing or listener
    // events, setting each container link directly before reindexing.
    void setXmlElements(ScanLoopElement[] replacements) {
        elements.clear();

        for (ScanLoopElement sle : replacements) {
            elements.add(sle);
            sle.simplySetContainer(this);
        }

        reindexScanElements();
    }

    // Appends at the end through add(int, ...), so the same checks and notifications apply.
    public void add(ScanLoopElement newElement) {
        add(elements.size(), newElement);
    }

    // Checks run in order: null, this loop itself, a root loop, an instance already held here,
    // then an ancestor that would make a cycle. A bad index makes ArrayList.add throw before any
    // container link changes. Moving a child within this loop has to use the increment, decrement
    // or swap methods, because re-adding it is rejected.
    public void add(int index, ScanLoopElement newElement) {
        if (newElement == null) {
            throw new IllegalArgumentException("May not add NULL element to a ScanLoop.");
        } else if (newElement == this) {
            throw new IllegalArgumentException("May not add a loop to itself.");
        } else if (newElement.isRootLoop()) {
            throw new IllegalArgumentException("May not add a root loop to a ScanLoop.");
        } else if (newElement.getContainer() == this) {
            throw new IllegalArgumentException(
                    "May not add the same instance of an element to the loop in more than one place.");
        } else if (wouldCreateOrphanedCircle(newElement)) {
            throw new IllegalArgumentException("May not add containing loop as an element.");
        } else {
            // Add the new element then set reference and index
            elements.add(index, newElement);

            // formerContainer can't be this loop, because that case throws above, so removing by
            // identity there cannot take out the instance just inserted here.
            ScanLoop formerContainer = newElement.getContainer();
            if (formerContainer != null) {
                // Note that we are unable to update the index of the old
                // container at this point since we have no real way of knowing
                // whether the "add" will actually succeed and allow setting the
                // new container to this object. As a consequence, updating this
                // this container's index will necessarily mean we will update
                // the (old) container index twice. One xtra call won't kill us
                // here and it is simple and stupid.
                formerContainer.remove(newElement);
            }
            // Set this loop as the container of the added element.
            newElement.simplySetContainer(this);

            // Runs after the container link is set, since getSchedulingBlock walks container links
            // upward; every child is synced, not only the new one.
            syncSourcesAndResourcesWithSchedBlock();
            reindexScanElements();
            // Listeners receive the requested insert position.
            fireElementAdded(newElement, index);
        }
        return;
    }

    // Each element goes through add individually, so each is validated, reindexed and announced on
    // its own, and a failure partway leaves the earlier elements added.
    public void addAll(Collection<ScanLoopElement> newElements) {
        addAll(this.elements.size(), newElements);

        reindexScanElements();
    }

    // index++ keeps the collection's order; inserting [A, B] at 2 places A at 2 and B at 3.
    public void addAll(int index, Collection<ScanLoopElement> newElements) {
        for (ScanLoopElement element : newElements) {
            add(index++, element);
        }

        reindexScanElements();
    }

    // Climbs from this loop's parent through each container until it reaches null or a root loop
    // (returns false) or finds e (returns true). For example, with A holding B and B holding this
    // loop C, adding A to C visits B, then A, and reports a circle. Non-loop elements cannot
    // contain anything, so they always pass.
    private boolean wouldCreateOrphanedCircle(ScanLoopElement e) {
        boolean circular = false;
        if (e.isLoop()) {
            ScanLoop container = this;
            do {
                if (container != null && !container.isRootLoop()) {
                    container = container.getContainer();
                } else {
                    return circular;
                }
            } while (e != container);

            circular = true;
        }
        return circular;
    }

    // A loop has nothing of its own to sync; this and the two methods below forward the call to
    // each child, recursing through nested loops.
    @Override
    public void syncSourcesWithSchedBlock() {
        for (ScanLoopElement sle : elements) {
            sle.syncSourcesWithSchedBlock();
        }
    }

    @Override
    public void syncResourcesWithSchedBlock() {
        for (ScanLoopElement sle : elements) {
            sle.syncResourcesWithSchedBlock();
        }
    }

    @Override
    public void syncSourcesAndResourcesWithSchedBlock() {
        for (ScanLoopElement sle : elements) {
            sle.syncSourcesAndResourcesWithSchedBlock();
        }
    }

    // A bad index makes ArrayList.remove throw. Otherwise the child is detached, the remaining
    // children are renumbered, and listeners get the position it had.
    public ScanLoopElement remove(int index) {
        ScanLoopElement removedElement = this.elements.remove(index);

        if (removedElement != null) {
            removedElement.simplySetContainer(null);

            reindexScanElements();
            fireElementRemoved(removedElement, index);
        }

        return removedElement;
    }

    // Matches by identity, so an equal but distinct element stays in place; returns null when the
    // instance is not a direct child.
    public ScanLoopElement remove(ScanLoopElement unwantedElement) {
        if (unwantedElement != null) {
            for (int index = elements.size() - 1; index >= 0; index--) {
                if (elements.get(index) == unwantedElement) {
                    return remove(index);
                }
            }
        }
        return null;
    }

    // Matches by equals, so the first child with the same class, name and comments (and, for
    // loops, the same contents) is removed even if it is another instance.
    public ScanLoopElement removeFirstElementEqualTo(ScanLoopElement unwantedElement) {
        int index = elements.indexOf(unwantedElement);
        return index < 0 ? null : remove(index);
    }

    // Scans from the last child backward and removes the first one whose id equals the given
    // value.
    public ScanLoopElement removeById(long idOfUnwantedElement) {
        for (int index = elements.size() - 1; index >= 0; index--) {
            if (elements.get(index).getId() == idOfUnwantedElement) {
                return remove(index);
            }
        }
        return null;
    }

    // Clears the list first, then detaches and announces the children from last to first with
    // their original positions, so listeners see removals in decreasing index order.
    public void removeAll() {
        List<ScanLoopElement> removedElements = new ArrayList<ScanLoopElement>(elements);

        elements.clear();

        ScanLoopElement removedElement;
        for (int i = removedElements.size() - 1; i >= 0; i--) {
            removedElement = removedElements.get(i);
            removedElement.simplySetContainer(null);
            fireElementRemoved(removedElement, i);
        }
    }

    // indexOf uses equals, so the first equal child moves. The last child, or an element not
    // found, returns false; with three children, the one at index 2 stays put.
    public boolean incrementIndexOf(ScanLoopElement element) {
        int currentIndex = elements.indexOf(element);
        int highestIndex = elements.size() - 1;
        boolean move = 0 <= currentIndex && currentIndex < highestIndex;
        if (move) {
            elements.remove(currentIndex);
            elements.add(currentIndex + 1, element);
            reindexScanElements();
        }
        return move;
    }

    // lastIndexOf uses equals, so the last equal child moves; the first child and absent elements
    // return false.
    public boolean decrementIndexOf(ScanLoopElement element) {
        int currentIndex = elements.lastIndexOf(element);
        boolean move = 0 < currentIndex;
        if (move) {
            elements.remove(currentIndex);
            elements.add(currentIndex - 1, element);
            reindexScanElements();
        }
        return move;
    }

    // Moves only when index is in 0 .. size()-2, so the last child and out-of-range indexes return
    // false.
    public boolean incrementIndexOfElementAt(int index) {
        int highestIndex = elements.size() - 1;
        boolean move = 0 <= index && index < highestIndex;
        if (move) {
            ScanLoopElement wanderer = elements.get(index);
            elements.remove(index);
            elements.add(index + 1, wanderer);
            reindexScanElements();
        }
        return move;
    }

    // Moves only when index is in 1 .. size()-1, so the first child and out-of-range indexes
    // return false.
    public boolean decrementIndexOfElementAt(int index) {
        int highestIndex = elements.size() - 1;
        boolean move = 0 < index && index <= highestIndex;
        if (move) {
            ScanLoopElement wanderer = elements.get(index);
            elements.remove(index);
            elements.add(index - 1, wanderer);
            reindexScanElements();
        }
        return move;
    }

    // Replaces the higher position first so the lower position is unaffected by the shift. For [A,
    // B, C] with swap(0, 2): remove C and insert A at 2 gives [A, B, A]; remove index 0 and insert
    // C there gives [C, B, A]. Invalid indexes make the list calls throw.
    public boolean swapElements(int index1, int index2) {
        boolean swap = (index1 != index2);
        if (swap) {
            int low = Math.min(index1, index2);
            int high = Math.max(index1, index2);
            ScanLoopElement lowElem = elements.get(low);
            ScanLoopElement highElem = elements.get(high);
            elements.remove(high);
            elements.add(high, lowElem);
            elements.remove(low);
            elements.add(low, highElem);
            reindexScanElements();
        }

        return swap;
    }

    // Walks a copy of the list and numbers the children 0, 1, 2, ... by position.
    private void reindexScanElements() {
        int i = 0;

        for (ScanLoopElement s : getElements()) {
            s.setIdx(i++);
        }
    }

    // 
    // Expansion methods & related classes
    // 

    /**
     * Return this loop expanded into its scan sequence.
     * 
     * @return Iterand scans in scheduled order
     */
    public List<Scan> toScanList() {
        // Nested loops expand through their own toScanList, so inner counts multiply: for children
        // [A, B], iterationCount 2 and bracketed, the result is A B A B A. Non-loop children are
        // cast to Scan.
        List<Scan> result = new ArrayList<Scan>();

        for (int i = 0; i < iterationCount; i++) {
            expand(result);
        }

        if (bracketed && !elements.isEmpty()) {
            ScanLoopElement first = elements.get(0);
            if (first instanceof ScanLoop) {
                result.addAll(((ScanLoop) first).toScanList());
            } else {
                result.add((Scan) first);
            }
        }

        return result;
    }

    // Mirrors toScanList's rules. For two scans plus an inner loop of one scan repeated 3 times,
    // with iterationCount 2, the count is (2 + 3) * 2 = 10, plus the first child's count if
    // bracketed.
    public int getScanCount() {
        int count = 0;

        for (ScanLoopElement sle : this.elements) {
            if (sle.isLoop()) {
                count += ((ScanLoop) sle).getScanCount();
            } else {
                count++;
            }
        }

        count *= this.iterationCount;

        if (bracketed && !elements.isEmpty()) {
            ScanLoopElement sle = elements.get(0);
            if (sle.isLoop()) {
                count += ((ScanLoop) sle).getScanCount();
            } else {
                count++;
            }
        }

        return count;
    }

    // Lists each child once, with nested loops flattened in order, ignoring iteration counts and
    // bracketing at every level.
    public List<Scan> toSingleIterationScanList() {
        return expandWithoutIteration(new ArrayList<Scan>());
    }

    // This method returns the destination list not so much to be kind as for
    // efficiency in the case where you may need to call expandWithoutIteration
    // in a loop.
    private List<Scan> expandWithoutIteration(List<Scan> dest) {
        // Recurses with the same dest list, so nested scans are appended in place, depth-first in
        // child order.
        for (ScanLoopElement element : elements) {
            if (element instanceof ScanLoop) {
                ((ScanLoop) element).expandWithoutIteration(dest);
            } else {
                dest.add((Scan) element);
            }
        }
        return dest;
    }

    // One pass over the children; each child loop contributes its full toScanList, including its
    // own iterations and bracketing.
    private void expand(List<Scan> dest) {
        for (ScanLoopElement element : elements) {
            if (element instanceof ScanLoop) {
                dest.addAll(((ScanLoop) element).toScanList());
            } else {
                dest.add((Scan) element);
            }
        }
    }

    // The wrapper set keeps a scan instance that appears in several places only once; HashSet
    // iteration gives the result no defined order.
    private List<Scan> getAllUniqueScans() {
        Set<ScanWrapper> wrappers = new HashSet<ScanWrapper>();
        addUniqueScansTo(wrappers);

        List<Scan> result = new ArrayList<Scan>(wrappers.size());
        for (ScanWrapper wrapper : wrappers) {
            result.add(wrapper.scan);
        }
        return result;
    }

    private void addUniqueScansTo(Set<ScanWrapper> dest) {
        for (ScanLoopElement element : elements) {
            if (element instanceof ScanLoop) {
                ((ScanLoop) element).addUniqueScansTo(dest);
            } else {
                dest.add(new ScanWrapper((Scan) element));
            }
        }
    }

    // Wraps a scan so that set membership is decided by scan identity.
    private class ScanWrapper {
        Scan scan;

        ScanWrapper(Scan s) {
            scan = s;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ScanWrapper && scan == ((ScanWrapper) o).scan;
        }

        @Override
        public int hashCode() {
            // identityHashCode agrees with the == test in equals, so equal but distinct scans
            // remain separate entries.
            return System.identityHashCode(scan);
        }
    }

    // 
    // Listener methods & related event handlers
    // 

    public void addScanLoopListener(ScanLoopListener newListener) {
        // Null and already-registered instances (checked with ==) are ignored, so each listener is
        // notified at most once per event.
        if (newListener != null && !hasScanLoopListener(newListener)) {
            listeners.add(newListener);
        }
    }

    // Walks backward so removing an entry does not shift the entries still to be checked; removes
    // every identical entry.
    public void removeScanLoopListener(ScanLoopListener unwantedListener) {
        if (unwantedListener != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i) == unwantedListener) {
                    listeners.remove(i);
                }
            }
        }
    }

    public boolean hasScanLoopListener(ScanLoopListener listener) {
        for (ScanLoopListener sll : listeners) {
            if (sll == listener) {
                return true;
            }
        }
        return false;
    }

    public void clearScanLoopListeners() {
        listeners.clear();
    }

    // sb is null when no root loop is reachable through the containers, and listeners receive it
    // as-is.
    private void fireElementRemoved(ScanLoopElement formerElement, int idx) {
        SchedulingBlock sb = getSchedulingBlock();
        if (formerElement != null && idx >= 0) {
            for (ScanLoopListener l : listeners) {
                l.elementRemoved(sb, this, formerElement, idx);
            }
        }
    }

    private void fireElementAdded(ScanLoopElement newElement, int idx) {
        SchedulingBlock sb = getSchedulingBlock();
        if (newElement != null && idx >= 0) {
            for (ScanLoopListener l : listeners) {
                l.elementAdded(sb, this, newElement, idx);
            }
        }
    }

    // 
    // Visitor methods
    // 

    @Override
    public void host(ScanLoopElementVisitor visitor) {
        // Pre-order walk: this loop is visited before its children, and isDone is checked before
        // each child so a visitor can stop early.
        if (!visitor.isDone()) {
            visitor.visit(this);

            for (ScanLoopElement e : elements) {
                if (visitor.isDone()) {
                    break;
                } else {
                    e.host(visitor);
                }
            }
        }
    }

    // 
    // Miscellaneous methods
    // 

    public String toString(boolean contentsOnly) {
        return ScanTextReader.toText(this, contentsOnly, 0);
    }

    @Override
    public String toSummaryString() {
        StringBuilder buff = new StringBuilder();
        buff.append("id=").append(getId());
        buff.append(", size=").append(this.elements.size());
        buff.append(", maxDur=").append(this.maximumDuration);
        return buff.toString();
    }

    // Each distinct scan instance is tested once, even if it appears in several loops.
    public void testScansForResourceFromJaxb() throws JAXBException {
        for (Scan s : getAllUniqueScans()) {
            s.testForResourceFromJaxb();
        }
    }

    // 
    // Validation methods
    // 

    @XmlTransient
    public Validator getValidator() {
        // A new validator is built on each call.
        return new ScanLoopValidator();
    }

    // 
    // Overridden Object or ScanLoopElement methods
    // 

    public ScanLoop clone() {
        // super.clone copies every field shallowly and resets id, rowVersion, dates and container.
        // The clone gets its own listener list and duration; its list of children is replaced
        // before any child is added, so it never shares the original's list. Each child clone has
        // no container, so add accepts it, links it to the clone and renumbers it.
        try {
            ScanLoop clone = (ScanLoop) super.clone();
            clone.listeners = new CopyOnWriteArrayList<ScanLoopListener>();
            // shallow clone above needed next replacement so do below
            clone.maximumDuration = this.maximumDuration.clone();
            // give customVisitorClasses opportunity to keep specific and
            // nuanced values but clearing others when fit
            modifyCloneBeforeElementsAreCloned(clone);
            // force private elements list to point to new elements
            clone.elements = new ArrayList<ScanLoopElement>();
            for (ScanLoopElement sle : elements) {
                clone.add(sle.clone());
            }
            return clone;
        } catch (Exception ex) {
            // Re-throw any thrown exception as a runtime exception.
            // This should _never_ be trapped since this object should
            // always be cloneable.
            throw new RuntimeException(ex);
        }
    }

    // Runs after the listeners and duration are replaced but while the clone still shares this
    // loop's list of children, which is swapped out right after the call.
    protected void modifyCloneBeforeElementsAreCloned(ScanLoop partialClone) {
        // do nothing
        // subclasses may need to use this
    }

    // super.equals already requires the same class, name and comments, so the cast is safe. Then
    // iteration count, size, maximum duration and each child in order are compared.
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!super.equals(o)) {
            return false;
        }
        ScanLoop other = (ScanLoop) o;

        if (other.iterationCount != this.iterationCount) {
            return false;
        }
        if (other.size() != this.size()) {
            return false;
        }
        if (!other.maximumDuration.equals(this.maximumDuration)) {
            return false;
        }

        for (int e = 0; e < this.size(); e++) {
            if (!other.elements.get(e).equals(this.elements.get(e))) {
                return false;
            }
        }

        return true;
    }

    // Combines the superclass hash with the iteration count, duration and children, so elements
    // equal under equals hash alike.
    public int hashCode() {
        int result = super.hashCode();
        result = 37 * result + (new Integer(iterationCount)).hashCode();
        result = 37 * result + maximumDuration.hashCode();
        result = 37 * result + elements.hashCode();
        return result;
    }

}
