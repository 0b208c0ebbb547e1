/*
 * Picks whether antennas are identified by antenna id or by pad id.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.util.EnumerationUtility;

public enum AntennaSpecifier {
    
    ANTENNA_ID ("Antenna ID"), 
    PAD_ID ("Pad ID");
    
    private String displayText;
    
    AntennaSpecifier(String display) {
        displayText = display;
    }
    
    public static AntennaSpecifier getDefault() {
        return ANTENNA_ID;
    }
    
    /**
     * Shows the display text rather than the constant name.
     */
    public String toString() {
        return displayText;
    }
    
    public static AntennaSpecifier fromString(String text) {
        return EnumerationUtility.getSharedInstance()
            .enumFromString(AntennaSpecifier.class, text);
    }
    
    /**
     * Reads the matching id from the antenna; with PAD_ID this is null for antennas that have no
     * pad. The default case cannot be reached with the two constants.
     */
    public String getFrom(Antenna antenna) {
        
        String answer;
        
        switch(this) {
            case ANTENNA_ID: answer = antenna.getId(); break;
            case PAD_ID: answer = antenna.getPadId(); break;
            default: throw new UnsupportedOperationException("Unknown AntennaSpecifier type: " + this);
        }
        
        return answer;
    }
}
