package edu.lorvero.sss.model.resource.evla.realfast;

/**
 * Interface to compare two types of objects and establish whether they represent
 * the same real fast properties. Objects could match even if they are not equal.
 *
 * @param <T> The Type to compare.
 */
public interface RealFastMatcher<T> {
    /**
     * @param obj1 Object 1 to compare.
     * @param obj2 Object 2 to compare.
     */
    boolean isRealFastMatch(T obj1, T obj2);
}
