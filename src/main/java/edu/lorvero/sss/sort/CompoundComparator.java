package edu.lorvero.sss.sort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/** CompoundComparator is a representation of a concatenated list of Comparators. In essence, it is a multi-element
 * comparator implemented as an ordered list of Comparator&lt;T&gt;s. Specifically, when sorting a CompoundComparator
 * the primary comparator is first applied, and if there is a tie, the next comparator in the list is applied, if there
 * is a tie again the next value is applied... until all the values in the list are exhausted, at which point a value
 * of zero is returned (meaning equal). An alternate way of looking at this: only if all the Comparators in the list
 * cannot establish an order for the two objects being compared will the two objects be considered "equal".
 *
 */
public class CompoundComparator<T> implements Comparator<T> {
    /**
     * The order of this list is the priority order of the comparison: index 0 is the primary key.
     */
    private List<Comparator<T>> comparators = new ArrayList<>();

    /** Constructs an empty CompoundComparator. Use #add() to build it up.
     */
    public CompoundComparator() {
    }

    /** Constructs a CompoundComparator with the values provided by the newComparators Collection, in the order
     * which that Collection's iterator presents them. Null entries are skipped.
     *
     * @param newComparators a list of comparators of the same type as this CompoundComparator.
     */
    public CompoundComparator(final Collection<? extends Comparator<T>> newComparators) {
        // A null collection gives an empty comparator, and an empty comparator reports every pair
        // as equal (0).
        if (newComparators != null) {
            for (Comparator<T> c : newComparators) {
                if (c != null) { comparators.add(c); }
            }
        }
    }

    public List<Comparator<T>> getComponents() {
        // Returns the live list, not a copy, so changes made through it alter how this comparator
        // orders.
        return this.comparators;
    }

    /**Adds an element to the CompoundComparator list. Since it is a compound
     * comparator, newComponent will be tail element of the list. During sorting then,
     * newComponent is used last if all other elements in the list have failed to produce an
     * ordering between the 2 elements in question & compound comparator still
     * does not have an ordering of those 2 elements.
     *
     * @param newComponent - the next Comparator to add to the list
     */
    public CompoundComparator<T> add (final Comparator<T> newComponent) {
        // Null is accepted here, unlike in the constructor; compare() skips null entries.
        comparators.add(newComponent);
        return this;
    }

    /** Sets the primary key Comparator in this CompoundComparator, which is the element that is
     * used first when attempting to compare objects being sorted. If primaryKey is not a
     * current element in this CompoundComparator, it will be added to the list and placed at
     * the head of the list. Otherwise, if primaryKey is a current element, primaryKey will be
     * moved to the head of the list.
     *
     * @param primaryKey
     */
    public void setPrimaryKey(final Comparator<T> primaryKey) {
        // Removing first keeps a comparator that is already present from appearing twice; remove()
        // drops only the first equal entry.
        comparators.remove(primaryKey);
        comparators.add(0, primaryKey);
    }

    /** Implements the Comparator<T> interface method. Compares o1 and o2 using the principles
     * outlined in the class block comments. comparators which are null are simply skipped.
     * A comparator that is this CompoundComparator itself is skipped as well, to prevent an infinite loop.
     *
     * @param o1 the first object to be compared.
     * @param o2 the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the first argument is less
     *     than, equal to, or greater than the second.
     * @throws NullPointerException - if an element of the comparators list has an ordering
     *     that does not permit null elements, or the specified object is null
     * @throws ClassCastException   - if the type of an element of the comparators list prevents
     *     it from being compared to this object.
     */
    @Override
    public int compare (final T o1, final T o2){
        // Stays 0 when the list is empty or every comparator ties, so those objects compare as
        // equal.
        int result = 0;
        for(final Comparator<T> c : comparators){
            // Skipping this comparator itself stops it from calling compare() on itself without
            // end.
            if (c == null || c == this) { continue; } // null or self is no go.
            result = c.compare(o1, o2);
            // The first nonzero result decides the order; later comparators only break ties.
            if (result != 0) { break; }
        }
        return result;
    }
}
