package edu.lorvero.sss.sort;

/** SortOrder is a set of enumeration values that indicate ordering relative to a natural comparison. These values are specifically
 * included because CompoundComparator allows sorting across multiple comparators based on SortKey implementations. In particular, 
 * some of the values may or may not have value to a specific class and it relies on each implementation defining those values. As 
 * an example AS_IS would mean no action is taken for a given comparator as #compare(...) is called --resulting in a no-op for that 
 * comparator.  
 * 
 * <h1> The semantics assigned:
 * CUSTOM == method/behavior should be overridden by Comparator implementations that support CUSTOM.
 * Special Case == there is value in allowing for this, but the implementation should address it.
 * AS_IS      == applies to subclasses OF SortKey that do not set orderSequence values. This is a placeholder
 *               for having a sorted list, say ordered by id, by some attribute, but skip applying that more
 *               expensive comparator; use the id compare instead.</h1>
 * 
 * <table align="top" cellpadding="3" border="0" width="20%%">
 * <tr><td>NATURAL</td><td>uses the default ordering of that data type as provide by the Comparable implementation.</td></tr>
 * <tr><td>ASCENDING</td><td>from lower values to higher values.</td></tr>
 * <tr><td>DESCENDING</td><td>from higher values to lower values. Conceptual Note: this should be the inverse of ASCENDING
 *     in general.</td></tr>  
 * <tr><td>AS_IS</td></tr><td>leave everything in its current order. This is a special case. </td>
 * <tr><td>CUSTOM</td> <td>implies that the ordering is specialized for that object to follow some desired pattern. This is an 
 *     Special Case, and by default is not generally applicable.</td>
 * </table>
 * 
 *
 */
public enum SortOrder {
    /**
     * Code relies on this constant order, and SortKey defaults to NATURAL.
     */
    NATURAL, //use the default ordering of that data type as provide by the Comparable implementation
    ASCENDING,
    DESCENDING,
    /**
     * compareObjects returns 0 for this, so a CompoundComparator moves on to its next key.
     */
    AS_IS, //Leave right where it is.
    /**
     * SortKey.setOrder rejects this, and compareObjects throws on it.
     */
    CUSTOM //special order handled by the class specific implementation to apply to the particular concrete object provided. 
}
