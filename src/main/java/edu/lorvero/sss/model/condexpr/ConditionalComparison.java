/*
 * Lists the comparisons a conditional link can use; each has a display label, returned by
 * toString, and a symbol, returned by getSymbol, and LESS_EQUAL is the default.
 */
package edu.lorvero.sss.model.condexpr;

public enum ConditionalComparison {
    LESS_EQUAL("<= Time:", "<="), EQUAL("= Executions:", "="), ;

    private final String NAME;
    private final String SYMBOL;

    private ConditionalComparison(String name, String symbol) {
        this.NAME = name;
        this.SYMBOL = symbol;
    }
    
    public static ConditionalComparison getDefault() {
        return LESS_EQUAL;
    }
  
    public String getSymbol() {
        return this.SYMBOL;
    }

    @Override
    public String toString() {
        return NAME;
    }
}
