/*
 * Lists three multi-IF modes, each carrying its IF count as its mode number.
 */
package edu.lorvero.sss.model.resource.vla;

/** 
 * Polarization multi-IF modes.
 * 
 */
public enum IFMode {
    ONE(1), TWO(2), FOUR(4);
    
    private int modeNumber;
    
    private IFMode(int modeNum) {
        modeNumber = modeNum;
    }
    
    public int getModeNumber() {
        return modeNumber;
    }
}
