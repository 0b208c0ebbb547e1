/*
 * Lists the ways to choose antennas, each flagged for whether it needs hand-picked ids and whether
 * it needs a minimum count.
 */
package edu.lorvero.sss.model.resource;

public enum AntennaSelectionMethod {
    
    /**
     * The first flag means manual identification and the second means a minimum number; only LIST
     * needs picks, and AntennaSelection clears whatever a method does not need.
     */
    ALL (false, false),
    LIST (true, false),
    MINIMUM_NUMBER (false, true),
    MINIMUM_NUMBER_SHORTEST_BASELINES (false, true),
    MINIMUM_NUMBER_LONGEST_BASELINES (false, true),
    MINIMUM_NUMBER_EVEN_DISTRIBUTION (false, true);
    
    private boolean requiresManualIdentification;
    private boolean requiresMinimumNumberSpecification;
    
    AntennaSelectionMethod (boolean manualID, boolean minNum) {
        requiresManualIdentification = manualID;
        requiresMinimumNumberSpecification = minNum;
    }
    
    public boolean requiresManualIdentification() { 
        return requiresManualIdentification;
    }
    
    public boolean requiresMinimumNumberSpecification() {
        return requiresMinimumNumberSpecification;
    }
}
