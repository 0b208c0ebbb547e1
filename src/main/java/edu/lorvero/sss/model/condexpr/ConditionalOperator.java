/*
 * Names the ways a conditional groups its observations. Each constant has a display name and a
 * short symbol. isMatch accepts either one regardless of case, so "anyof" or "Any of the
 * observations" both match SUM_OF. SUM_OF is the default.
 */
package edu.lorvero.sss.model.condexpr;

public enum ConditionalOperator {
    ONE_OF ("One of the observations", "OneOf"), 
    ALL_OF ("All Of", "AllOf"), 
    SUM_OF ("Any of the observations", "AnyOf"), 
    ;
    
    private final String NAME;
    private final String SYMBOL;

    private ConditionalOperator(String name, String symbol) {
        this.NAME = name;
        this.SYMBOL = symbol;
    }

    /**
     * Subset of commands that can be selected from the UI.
     */
    public static ConditionalOperator[] getDisplayValues() {
        // Only ONE_OF and SUM_OF are offered here; ALL_OF is left out of the selectable list.
        ConditionalOperator vals[] = new ConditionalOperator[2];
        vals[0] = ONE_OF;
        vals[1] = SUM_OF;
        return vals;
    }
    
    public static ConditionalOperator getDefault() {
        return SUM_OF;
    }
  
    public String getSymbol() {
        return SYMBOL;
    }
    
    public boolean isMatch(String val) {
        boolean match = false;
        
        // A null value never matches any constant.
        if (val != null) {
            match = (val.equalsIgnoreCase(NAME) || val.equalsIgnoreCase(SYMBOL));
        }
        
        return match;
    }

    @Override
    public String toString() {
        return NAME;
    }
}
