/*
 * Implementations turn a string into a T through set.
 */
package edu.lorvero.sss.util;

public interface StringSettable<T> {
    public T set(String s);

}
