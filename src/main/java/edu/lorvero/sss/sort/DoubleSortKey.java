package edu.lorvero.sss.sort;

/** Extension of the abstract SortKey class to address properly ordering Doubles. Thankfully, the natural
 * comparison of Doubles provides ascending order. */
public abstract  class DoubleSortKey<T> extends SortKey<Double,T> {
	
	/**
	 * Subclasses supply how a Double key is read from T.
	 */
	protected DoubleSortKey(){
		super();
	}

    /** Provides the natural comparison of Doubles. */
    @Override
    protected int compareNatural(Double o1, Double o2) {
        // Double.compareTo puts -0.0 before 0.0 and NaN after every other value; nulls are handled
        // earlier in SortKey.
        return o1.compareTo(o2);
    }

    /** Provides the ascending comparison of Doubles. Doubles provide an ascending natural
     * ordering, thus the natural ordering can be returned unchanged. */
    @Override
    protected int compareAscending(Double o1, Double o2) {
        return compareNatural(o1, o2); //natural order is ascending order
    }
}
