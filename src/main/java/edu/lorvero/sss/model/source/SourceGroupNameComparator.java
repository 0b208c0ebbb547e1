package edu.lorvero.sss.model.source;

import java.util.Comparator;

/**
 * Supports sorting groups of sources and notable point sources in a consistent
 * order for naming in Catalina.  Groups whose names start with "RA " sort
 * last, those starting with "DEC " sort just before them, and all others
 * sort alphabetically ahead of both.
 *  
 */
class SourceGroupNameComparator
implements Comparator<SourceGroup> { 
    private static final String RA = "RA ";
    private static final String DEC = "DEC ";
    
    public int compare(SourceGroup g1, SourceGroup g2) {        
        String name1 = g1.getName();
        String name2 = g2.getName();
        
        // RA names always sort after everything else, regardless of the rest of the name.
        if (name1.startsWith(RA) && !name2.startsWith(RA)) {
            return 1;
        } else if (!name1.startsWith(RA) && name2.startsWith(RA)) {
            return -1;
        }
        
        // at this point we know that either:
        // 1) both names start with RA, or
        // 2) both names do not start with RA        
        if (name1.startsWith(DEC)) {
            if (name2.startsWith(RA)) {
                return -1;
            } else if (!name2.startsWith(DEC)) {
                return 1;
            } else { // they are both DEC Sources
                return compareDec(name1, name2);
            }
        } else if (name2.startsWith(DEC)) {
            if (name1.startsWith(RA)) {
                return 1;
            } else if (!name1.startsWith(DEC)) {
                return -1;
            }
        }
        
        // at this point we know that either:
        //  1) we're talking about two alphabetics, or
        //  2) we're working with an integer identifier (1, 2, 3, ...)
        
        return name1.compareTo(name2);
    }
    
    private int compareDec(String dec1, String dec2) {
        // Assumes text follows "DEC "; a name that is exactly "DEC " throws
        // StringIndexOutOfBoundsException.
        boolean dec1IsNeg = (dec1.charAt(DEC.length()) == '-');
        boolean dec2IsNeg = (dec2.charAt(DEC.length()) == '-');
        
        if (dec1IsNeg && !dec2IsNeg) {
            return -1;
        } else if (!dec1IsNeg && dec2IsNeg) {
            return 1;
        } else {
            int natural = dec1.compareTo(dec2);
            // Negative declinations are sorted in reverse so they run from most negative upward:
            // "DEC -40" comes before "DEC -10", which comes before "DEC +10".
            return dec1IsNeg ? -natural : natural;
        }
    }
}
