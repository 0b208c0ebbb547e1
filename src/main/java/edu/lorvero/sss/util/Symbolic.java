package edu.lorvero.sss.util;

/**
 * Interface for classes that can have a, possibly case insensitive symbol.
 */
public interface Symbolic {
    
    /**
     * Returns the symbol for this element.
     * 
     * @return The symbol.
     */
    String getSymbol();
    
    /**
     * Determines if the symbols are case sensitive.
     * 
     * @return Whether or not the symbols are case sensitive.
     */
    boolean symbolsAreCaseSensitive();

}
