package edu.lorvero.sss.util;

/**
 * An interface for objects that need a getter/setter pair
 * simply to set and get a conventional "name" property. 
 */
public interface Nameable
{
    /**
     * Any rule on null or blank names belongs to implementors.
     */
    public void   setName(String name);
    public String getName();
}
