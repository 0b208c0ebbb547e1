package edu.lorvero.sss.sort;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** SortKey is an extension of Comparator<T> that supports different
 * orderings across multiple data types with less effort. The desired Ordering
 * is specified by SortOrder enumeration (see class comments for SortOrder
 * for detail) and this implementation provides the logic for implementing the
 * choices. <P>
 * 
 * Simply put, this class is used as a replacement for the creation of multiple
 * individual Comparator classes (in addition to the default ascending order
 * implementation of compare()).
 * CompoundComparator can manage and order a list of SortKey components. <P>
 * 
 * The intention is that there will be a set of specialized abstract classes 
 * (i.e. StringSortKey, IntSortKey, etc.) that define properties
 * of the data type (particularly the natural order) that impact the application
 * of SortKey's principles to those specialized objects. Then the given data 
 * objects implement SortKey and define the
 * object specific portions of the Comparator contract.<P>
 * 
 * It is expected that users of this class can do the following:
 * <ol>
 * <li>set the order with #setOrder() (to any of the defined SortOrders except CUSTOM)</li>
 * <li>replace the sequence of sort orders used when rotating through options using 
 * setOrderNext() or setOrderPrevious()</li>
 * </ol>
 * 
 *
 * @param <S> The type of data object that this sort key purposes to order.
 * @param <T> The specialized Type that this SortKey property is part of building
 * a comparator for (e.g. the Type name can be the name of the class).
 */
public abstract class SortKey<S,T> implements Orderable, Comparator<T> {

    /**
     * The orders that setOrderNext and setOrderPrevious cycle through; it may hold duplicates and
     * never holds nulls.
     */
    private List<SortOrder> orderSequence;
    /**
     * -1 when the current order is not in the sequence; setOrderNext then starts at index 0.
     */
    private int currSeqIndex; //used to access an entry in the sequence list

    private SortOrder order = SortOrder.NATURAL; //default order for data type

    protected SortKey() {
        orderSequence  = new ArrayList<>();
        currSeqIndex   = -1;
    }

    /** Sets the ordering to the newOrder value. Argument of SortOrder.CUSTOM is invalid. A null
     * newOrder sets the ordering to NATURAL.
     *
     * @param newOrder The desired order. Enumeration values have specific order meaning defined.
     * @throws IllegalArgumentException if newOrder is CUSTOM.
     */
    @Override
    public void setOrder(final SortOrder newOrder) {
        if (newOrder == SortOrder.CUSTOM) {
            throw new IllegalArgumentException("This sort key (" + this.getClass().getName() + ") does not allow SortOrder.CUSTOM.");
        } else {
            order = (newOrder == null ? SortOrder.NATURAL : newOrder);
            // Keeps the cycle index pointing at the new order, or at -1 if the order is not in the
            // sequence.
            currSeqIndex  = orderSequence.indexOf(order); // make sure aligned.
        }
    }

    @Override
    public SortOrder getOrder() {
        return order;
    }
    
    public void setOrderSequence(final List<SortOrder> sequence) {
    	// The list is copied, so later changes to the caller's list do not affect this key.
    	orderSequence.clear();
    	if (sequence != null) { orderSequence.addAll(sequence); }
    	// The current order is kept and not reset to the first entry; only the cycle index is
    	// realigned.
    	currSeqIndex  = orderSequence.indexOf(order); // make sure aligned.
    }

    public void setOrderSequence(final SortOrder... sequence) {
    	orderSequence.clear();
    	if (sequence != null) { 
    		for(SortOrder so: sequence) {
    			// Nulls are dropped here but not by the List overload above.
    			if (so != null) {orderSequence.add(so);}
    		}
    	}
    	currSeqIndex  = orderSequence.indexOf(order); // make sure aligned.
    }

    /** Cycles the order of the sequence to be the next one in the list. If the currSeqIndex value is at the maximum,
     * it is reset to 0. The intention is that the SortOrders used are already only certain ones: then setOrderNext() and
     * setOrderPrevious() rotate through the subset of values defined previously. Nothing happens if the sequence is empty.
     *
     */
    public void setOrderNext() {
        if (!orderSequence.isEmpty()) {
            currSeqIndex++;
            // Wraps around: with a sequence of 3, going next from index 2 lands on 0.
            if (currSeqIndex >= orderSequence.size()) { currSeqIndex = 0; }
            order = orderSequence.get(currSeqIndex);
        }
    }

    /** Cycles the order of the sequence to be the previous one in the list. If the currSeqIndex value is at the minimum (0),
     * it is reset to the maximum value. The intention is that the SortOrders used are already only certain ones: then setOrderNext()
     * and setOrderPrevious() rotate through the subset of values defined previously. Nothing happens if the sequence is empty.
     *
     */
    public void setOrderPrevious() {
        if (!orderSequence.isEmpty()) {
            currSeqIndex--;
            // Wraps around; from the index -1 state this also lands on the last entry.
            if (currSeqIndex < 0) { currSeqIndex = orderSequence.size() - 1; }
            order = orderSequence.get(currSeqIndex); //set order to the one specified by the index value.
        }
    }

    protected int compareObjects(final S o1, final S o2) {
        // Equality is checked first so that two nulls, or equal values, give 0 before the null
        // rules run.
        if (objectsAreEqual(o1, o2)) { return 0; }
        else {
            final int nullOrder = nullOrdering(o1, o2);
            // Nulls are handled here, so the type compare methods never see a null.
            if (nullOrder != 0) { return nullOrder; }

            return compareObjects(o1, o2, order); //the normal case
        }
    }

    protected int compareObjects(final S o1, final S o2, final SortOrder ordering) {
        // CUSTOM reaches default and throws; setOrder never allows it, so only a subclass could
        // set it.
        switch(ordering) {
        	case AS_IS:
        		return 0;
        	case NATURAL:
        		return compareNatural(o1, o2);
        	case ASCENDING:
        		return compareAscending(o1, o2);
        	case DESCENDING:
        		// Negating is safe because the compareTo methods used return bounded values, not
        		// Integer.MIN_VALUE.
        		return -(compareAscending(o1, o2));
        	default:
        		throw new IllegalStateException("Unrecognized or disallowed SortOrder " + ordering + " found in comparObjects(...)");
        }
    }

    protected abstract int compareNatural(S o1, S o2);

    protected abstract int compareAscending(S o1, S o2);

    /** Compares 2 objects for equality by first checking referential equality, which is immediate,
     * & then using lower cost o1.equals() rather than the more expensive Comparator<T>
     * method of (o1,o2) == 0 which implies objects are comparatively equal to each other. <P>
     * 
     * Note that the defined Comparator<> behavior compare(o1,o2)==0 iff o1.equals(o2)
     * should be true across concrete implementation, but if that cannot be relied upon, replicate 
     * #compareObjects(S s1, S s2) appropriate for your data types and #objectsAreEqual(Object o1, Object o2)
     * to check both referential equality and provide an appropriate comparison operation.
     * 
     * @param o1
     * @param o2
     * @return true if objects are identical or o1.equals(o2).
     */
    protected boolean objectsAreEqual(final Object o1, final Object o2) {
        if (o1 == o2) { return true; }
        // An equals() that disagrees with compareNatural can give 0 for values the type compare
        // would order, or the reverse.
        if (o1 != null && o1.equals(o2)) { return true; }
        // NOTE: o1.equals(o2) should be specified so that o1.equals(o2) <--> o1.getProperty() == o2.getProperty()
        return false;
    }

    protected int nullOrdering(final S o1, final S o2) {
        // Null sorts last in NATURAL, ASCENDING and AS_IS, and first in DESCENDING.
        if (o1 == null && o2 != null) { return (order == SortOrder.DESCENDING ? -1 : 1); }
        if (o1 != null && o2 == null) { return (order == SortOrder.DESCENDING ?  1 : -1); }
        return 0; //both non-null (unspecified value) or both null (OK for TreeSets) are considered equal.
    }
}
