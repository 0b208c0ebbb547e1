package edu.lorvero.evla.widar.cbeStatus;

import java.util.Arrays;
import java.util.Optional;

/**
 * An enumeration for the possible states of a cbe node.
 *
 */
public enum CbeStatus {
    GOOD("Good"), BAD("Bad");
    private final String title;
    
    CbeStatus(String title ) {
        this.title = title;
    }
    
    /**
     * Used when fromString finds no match, including a null input.
     */
    public static CbeStatus getDefault() {
        return BAD;
    }
    
    @Override
    public String toString() {
        return title;
    }
    
    /**
     * Generate the correct CbeStatus based on a string value, ignoring case.
     *
     * @param s the status title
     *
     * @return corresponding CbeStatus instance, or the default if none matches.
     */
    public static CbeStatus fromString( String s ) {
        CbeStatus stat = CbeStatus.getDefault();
        // Matches the titles "Good" and "Bad", not the constant names, in any case.
        Optional<CbeStatus> statOpt = Arrays.asList(CbeStatus.values()).stream().filter(n -> n.toString().equalsIgnoreCase(s)).findAny();
        if ( statOpt.isPresent()) {
            stat = statOpt.get();
        }
        return stat;
    }
}
