package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.util.EnumerationUtility;
import edu.lorvero.sss.util.StringUtil;

public enum VelocityFrame
{
    TOPOCENTRIC("Topo", 'T') ,
    GEOCENTRIC("Geo", 'G'),
    BARYCENTRIC("Bary", 'B'),
    /**
     * A code of '\0' marks a frame that has no single-character code, and getSymbolFor throws for
     * it.
     */
    HELIOCENTRIC("Helio", '\0'),
    LSR_KINEMATIC("LSRK", 'L'),
    LSR_DYNAMIC("LSRD", '\0'),
    GALACTOCENTRIC("Galac", '\0'),
    LOCAL_GROUP("Local", '\0'),
    COSMIC_MICROWAVE_BACKGROUND("CMB", '\0'),
    UNKNOWN("Unk", '\0');
    
    private String abbr;                                        // abbreviation for display
    private char   code;                                        // single-character frame code; '\0' when unsupported
        
    VelocityFrame(String abbreviation, char scriptCode)        
    {                                                           
        abbr = abbreviation;
        code = scriptCode;
    }
    
    // ---------------------------------------------------------------------
    // Rest Frame Utilities
    // ---------------------------------------------------------------------
    
    /** Provides the default velocity frame which is GEOCENTRIC.
     *  @return the default
     */
    public static VelocityFrame getDefault() { return VelocityFrame.GEOCENTRIC; }
    
    /** @return the abbreviation for the enumeration 
     */
    public String getAbbreviation() {
        return abbr;
    }
    
    /** @return a single-character code for the rest frame
     *  @throws IllegalArgumentException if this frame has no code
     */
    public char getSymbolFor()
    { 
        // HELIOCENTRIC, LSR_DYNAMIC, GALACTOCENTRIC, LOCAL_GROUP, COSMIC_MICROWAVE_BACKGROUND and
        // UNKNOWN all land here. Callers must expect the exception for these frames.
        if ('\0' == code) {
            throw new IllegalArgumentException("The code for rest frame: " + 
                    toString() + " is not supported.");
        }
        return code;
    }
    
    /** @return a string representation of the enumeration 
     */
    @Override
    public String toString() {
        return EnumerationUtility.getSharedInstance().enumToString(this);
    }

    /** Presented with enumeration name or abbreviation, will return related enumeration object.
     *  If no match exists a null is returned.
     *  @param text the name or abbreviation of an enumeration element
     *  @return the matching enumeration element, or null
     */
    public static VelocityFrame fromString(String text)
    { 
        VelocityFrame result = 
        EnumerationUtility.getSharedInstance().enumFromString(VelocityFrame.class, text);
        // Abbreviations match without regard to case after normalizing, so "lsrk" finds
        // LSR_KINEMATIC. All abbreviations differ, so the first match is the only one.
        if (result == null) {
            // if the fromString operation didn't find this as a name, let's
            // try to find this as an abbreviation; but we'll be more forgiving and
            // normalize capitalization and spacing.
            text = StringUtil.getInstance().normalizeString(text);
            for (VelocityFrame vc : VelocityFrame.values()) {
                if (text.equalsIgnoreCase(vc.getAbbreviation())) {
                    result = vc;
                    break;
                }
            }
        }
        return result;
    }    
}
