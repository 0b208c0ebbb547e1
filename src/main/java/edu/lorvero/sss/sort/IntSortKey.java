package edu.lorvero.sss.sort;

/** Extension of the abstract SortKey class to address properly ordering Integers. Thankfully, the natural
 * comparison of Integers provides ascending order. */
public abstract class IntSortKey<T> extends SortKey<Integer,T>{
	/**
	 * Subclasses supply how an Integer key is read from T.
	 */
	protected IntSortKey(){
		super();
	}

    @Override
    protected int compareNatural(Integer o1, Integer o2) {
        // Nulls never reach here when called through compareObjects, which orders them first.
        return o1.compareTo(o2);
    }

    /** Provides the ascending comparison of Integers. Integers provide an ascending natural
     * ordering, thus the natural ordering can be returned unchanged. */
    @Override
    protected int compareAscending(Integer o1, Integer o2) {
        return compareNatural(o1, o2); //natural order is ascending order
    }
}
