package edu.lorvero.sss.sort;

/** Extension of the abstract SortKey to implement the specialized case of ordering String data objects. 
 * natural ordering for Strings is lexical ordering, which is aligned with the intuitive ascending order. */
public abstract class StringSortKey<T> extends SortKey<String,T> {
    /**
     * Also affects ASCENDING and DESCENDING, because they reuse compareNatural.
     */
    private boolean ignoreCase = false;

    protected StringSortKey(){
        super();
    }

    /** Allows case to be or not be ignored when determining ordering the String data objects. 
     * 
     * @param ignore by default it is false so that case is taken into account. Set this to
     * true if this is NOT desired.
     */
    public void setIgnoreCase(final boolean ignore){
        this.ignoreCase = ignore;
    }

    @Override
    protected int compareNatural(String o1, String o2){
        // With ignoreCase, "a" and "A" compare as 0 even though equals() is false.
        return (this.ignoreCase) ? o1.compareToIgnoreCase(o2) : o1.compareTo(o2);
    }

    /** Provides the ascending comparison of Strings. Strings provide an ascending natural
     * ordering, thus the natural ordering can be returned unchanged. */
    @Override
    protected int compareAscending(String o1, String o2){
        return compareNatural(o1, o2); //natural order is ascending order
    }
}
