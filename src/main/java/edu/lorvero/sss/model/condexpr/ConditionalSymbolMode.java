/*
 * Ways block symbols in an expression are read; INDEX and INDEX_1 share the name "Index", so
 * toString cannot tell them apart.
 */
package edu.lorvero.sss.model.condexpr;

public enum ConditionalSymbolMode { 
    INDEX ("Index"),
    ID ("Id#"), 
    INDEX_1 ("Index");

    private final String NAME;
    
    private ConditionalSymbolMode(String name) {
        this.NAME = name;
    }
    
    @Override
    public String toString() {
        return this.NAME;
    }
}
