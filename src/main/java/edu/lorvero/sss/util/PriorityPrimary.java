/*
 * Ranks priority letters as integers, with N (-1) as the default, and converts a rank back to that
 * letter's upper-case string through the shared EnumerationUtility.
 */
package edu.lorvero.sss.util;

import java.util.Arrays;
import java.util.Optional;

/**
 * This enum class is the type definition for the letter at the front 
 * of the priority value.
 */
public enum PriorityPrimary
{
    A(1),
    B(2),
    C(3),
    N(-1);
    
    private final int value;
    private PriorityPrimary(int value)
    {
        this.value = value; 
    }
    
    public static PriorityPrimary getDefault()
    {
        return N;
    }
    
    public int getValue()
    {
        return this.value;
    }
    
    public static String primaryPriorityToString(int priority)
    {
        EnumerationUtility util = EnumerationUtility.getSharedInstance();
        String primStr = util.enumToUpperString(getDefault());
        // Ranks are distinct, so at most one constant matches; 2 gives the string for B, while an
        // unlisted rank such as 7 keeps the default N.
        Optional<PriorityPrimary> target = Arrays
                .asList(PriorityPrimary.values())
                .stream()
                .filter(sym -> sym.getValue() == priority)
                .findAny();
        if (target.isPresent())
        {
            primStr = util.enumToUpperString(target.get());
        }
        return primStr;
    }
}
