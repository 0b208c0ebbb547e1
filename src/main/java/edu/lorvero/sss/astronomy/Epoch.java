package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.util.EnumerationUtility;
import edu.lorvero.sss.util.StringUtil;

import java.util.Arrays;

public enum Epoch {
	B1950 (new String[] {"B1950.0", "1950", "1950.0" }),
	J2000 (new String[] {"J2000.0", "2000", "2000.0" }),
	UNKNOWN(new String[] {"UNK" });
	
	private final String[] aliases;

	/**
	 * Constructs the enumeration with the given aliases.  Aliases can be used for:
	 * <div>fromString()</div>
	 * 
	 * @param aliases The aliases.  
	 * NOTE: These should be uppercase.
	 */
	private Epoch(String[] aliases) {
		// The array is sorted in place so that fromString can binary search it. Aliases must be
		// uppercase because the search key is uppercased.
		this.aliases = aliases;
		Arrays.sort(this.aliases);
	}
	
	public static Epoch getDefault() {
		return J2000;
	}
	
    /**
     * Returns the value of this enum.
     * 
     * @return the value of this enum.
     */
    @Override
    public String toString() {
    	String ret = null;
    	
    	ret = EnumerationUtility.getSharedInstance().enumToString(this);
    	
    	return ret;
    }
    
    /**
     * Returns an instance of this enumeration for the given string.
     * 
     * @param text The text to use to find the value.
     * @return the member instance.
     */
    public static Epoch fromString(String text) {
    	Epoch result = null;
    	
    	// The enum's own text is tried first, and aliases only when that gives null. Example:
    	// "1950.0" finds B1950 and "unk" finds UNKNOWN. Text matching nothing returns null.
    	result = EnumerationUtility.getSharedInstance().enumFromString(Epoch.class, text);
    	if (result == null) {
    		text = StringUtil.getInstance().normalizeString(text);
        	for (Epoch epoch : values()) {
        		if (Arrays.binarySearch(epoch.aliases, text.toUpperCase()) >= 0) {
        			result = epoch;
        			break;
        		}
        	}
    	}
    	
    	return result;
    }

}
