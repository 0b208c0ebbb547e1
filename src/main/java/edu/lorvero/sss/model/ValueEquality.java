package edu.lorvero.sss.model;

/**
 * Provides for a common means of testing for "value equality" among classes that implement this interface.
 * 
 * @param <T> The type of the ValueEquality interface. 
 */
public interface ValueEquality<T>
{
    /**
     * @param obj The object to test for value equality
     * @return True if and only if this instance is equal in value to obj.
     */
    public boolean valueEquals(T obj);
}
