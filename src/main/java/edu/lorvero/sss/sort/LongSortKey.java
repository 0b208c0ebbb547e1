package edu.lorvero.sss.sort;

/** Extension of the abstract SortKey class to address properly ordering Longs. Thankfully, the natural
 * comparison of Longs provides ascending order. */
public abstract  class LongSortKey<T> extends SortKey<Long,T> {
	
	/**
	 * Subclasses supply how a Long key is read from T.
	 */
	protected LongSortKey(){
		super();
	}

    @Override
    protected int compareNatural(Long o1, Long o2) {
        // Nulls never reach here when called through compareObjects, which orders them first.
        return o1.compareTo(o2);
    }

    /** Provides the ascending comparison of Longs. Longs provide an ascending natural
     * ordering, thus the natural ordering can be returned unchanged. */
    @Override
    protected int compareAscending(Long o1, Long o2) {
        return compareNatural(o1, o2); //natural order is ascending order
    }
}
