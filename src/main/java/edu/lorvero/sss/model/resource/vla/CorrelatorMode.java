package edu.lorvero.sss.model.resource.vla;

import java.util.Arrays;
import java.util.EnumSet;

/** 
 * Correlation modes.
 *  
 */
public enum CorrelatorMode {
	/**
	 * Columns are the code, the description, the number of IF pairs and the pairs used. The
	 * one-character digit prefix of the code decides the IF mode.
	 */
	CONTINUUM("   ", "Continuum", 2, IFPair.AC, IFPair.BD),
    ONE_A    ("1A ", "Single IF  spectrum, correlation AA", 1, IFPair.AC),
    ONE_B    ("1B ", "Single IF  spectrum, correlation BB", 1, IFPair.BD),
    ONE_C    ("1C ", "Single IF  spectrum, correlation CC", 1, IFPair.AC),
    ONE_D    ("1D ", "Single IF  spectrum, correlation DD", 1, IFPair.BD),
    TWO_AB   ("2AB", "Dual IF spectrum, correlation AA, BB", 2, IFPair.AC, IFPair.BD),
    /**
     * Correlating AA and CC touches only the AC pair, so the count is 1; BD below works the same
     * way.
     */
    TWO_AC   ("2AC", "Dual IF spectrum, correlation AA, CC", 1, IFPair.AC),
    TWO_AD   ("2AD", "Dual IF spectrum, correlation AA, DD", 2, IFPair.AC, IFPair.BD),
    TWO_BC   ("2BC", "Dual IF spectrum, correlation BB, CC", 2, IFPair.AC, IFPair.BD),
    TWO_BD   ("2BD", "Dual IF spectrum, correlation BB, DD", 1, IFPair.BD),
    TWO_CD   ("2CD", "Dual IF spectrum, correlation CC, DD", 2, IFPair.AC, IFPair.BD),
    FOUR     ("4  ", "Four IF spectra, correlations AA, BB, CC, DD", 2, IFPair.AC, IFPair.BD),
    PA       ("PA ", "Polarization spectra, correlation AA, AC, CA, CC", 2, IFPair.AC, IFPair.BD),
    PB       ("PB ", "Polarization spectra, correlation BB, BD, DB, DD", 2, IFPair.AC, IFPair.BD),

    ;
    
    private String code;
    private String displayString;
    private int ifPairCount;
    private EnumSet<IFPair> ifPairsUsed;
    
    private CorrelatorMode(String code, String disp, int numIFPs, IFPair... ifPairs) {
        this.code = code;
        String trimmed = code.trim();
        // Blank codes such as CONTINUUM show just the description, while others get a "code: "
        // prefix.
        this.displayString = trimmed.length() > 0 ? trimmed + ": " + disp : disp;
        this.ifPairCount = numIFPs;
        ifPairsUsed = EnumSet.noneOf(IFPair.class);
        for(IFPair p: ifPairs) {
            ifPairsUsed.add(p);
        }
    }
    
    public String getCode() {
        return code;
    }
    public String toString() {
        return displayString;
    }
    
    public int getIfPairCount() {
        return ifPairCount;
    }
    
    public boolean uses(IFPair ifPair) {
        return ifPairsUsed.contains(ifPair);
    }
    
    /** 
     * Return IFMode that corresponds to this CorrelatorMode. 
     * @return the corresponding IFMode or null if this is CONTINUUM
     * 
     * @note This presumes that CorrelatorModes have code that starts with a character that is a valid IFMode value.
     */
    public IFMode getCorrespondingIFMode() {
        // Any code that does not start with 1 or 2, including PA and PB, maps to IF mode four.
        return CONTINUUM.equals(this) ? null : 
            getCode().startsWith("1") ? IFMode.ONE : 
                getCode().startsWith("2") ? IFMode.TWO :
                    IFMode.FOUR;
    }
    
    /**
     * This is not a mapping between the IFMode and CorrelatorMode.  It is a list
     * of valid modes that may be used with a given IFMode, ie. all the CorrelatorModes
     * that have an code that starts with the same number as the IFMode#modeNumber.
     * 
     */
    private static final CorrelatorMode validMode1Modes[] = new CorrelatorMode[] {
        ONE_A, ONE_B, ONE_C, ONE_D
    };
    private static final CorrelatorMode validMode2Modes[] = new CorrelatorMode[] {
        TWO_AB, TWO_AC, TWO_AD, TWO_BC, TWO_BD, TWO_CD
    };
    private static final CorrelatorMode validMode4Modes[] = new CorrelatorMode[] {
        FOUR, PA, PB
    };

    /**
     * Return valid CorrelatorModes for the passed IFMode
     */
    public static CorrelatorMode[] getValidCorrelatorModes(IFMode m) {
        if (m != null) {
            switch(m) {
                case ONE:
                    return Arrays.copyOf(validMode1Modes, validMode1Modes.length);
                case TWO:
                    return Arrays.copyOf(validMode2Modes, validMode2Modes.length);
                case FOUR:
                    return Arrays.copyOf(validMode4Modes, validMode4Modes.length);
            }
        }
        // A null mode returns an empty array, never null.
        return new CorrelatorMode[0];
    }
}
