/*
 * Enumerates what a loop in a script is bracketed by; Loop adds one scan for SCAN and its first
 * nested loop's scan count for LOOP.
 */
package edu.lorvero.sss.model.script;

public enum BracketedElement {
    SCAN,
    LOOP,
    /**
     * Default for every new Loop; contributes no bracketed scans.
     */
    NONE
}
