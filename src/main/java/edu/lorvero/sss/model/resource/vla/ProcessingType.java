package edu.lorvero.sss.model.resource.vla;

import java.util.HashSet;
import java.util.Set;

/** 
 * Additional processing types.
 *
 * If a Set of ProcessingTypes is used, these may also be combined into a two character combination code, usually
 * two letters either Z, H or L.
 */
public enum ProcessingType {
    TRUE_CHANNEL_ZERO    ('Z', "True Channel Zero"),
    HANNING              ('H', "Hanning Smoothing"),
    LAG                  ('L', "Lag");

    // used in a comboCode
    private char code;
    private String displayText;
    private ProcessingType(char code, String displayText) {
        this.code = code;
        this.displayText = displayText;
    }
    
    public char getCode() {
        return code;
    }
    
    public String toString() {
        return displayText;
    }
    
    /** Determine if the combination of ZHL types is valid. 
     * 
     * @param combination Set of processing types
     * @return true if the combination is valid.
     * 
     * At most two processing types may be combined, and L may not be part of a combination.
     */
    public static boolean isValidSelection(Set<ProcessingType> combination) {
        // Null, empty or single sets are valid; sets of three are not; a pair is valid only when
        // it does not include LAG.
        return combination == null || combination.size() <= 1 ? true : 
                    combination.size() > 2 ? false : !combination.contains(LAG);
    }
    
    /** 
     * Convenience method for building combination code (ZHL) for a Set of ProcessingTypes. 
     * 
     * @param combination Set of processing types
     * @return combination code, or two blanks if the combination is empty or not valid
     */
    public static String getCombinationCode(Set<ProcessingType> combination) {
        String code;
        if (!isValidSelection(combination)) {
            // An invalid selection gives two blanks, the same as an empty one.
            code = "  ";
        } else {
            code = "  ";
            if (combination != null && combination.size() != 0) {
                StringBuilder buff = new StringBuilder();
                // The letter order follows the set's iteration order; with a HashSet, "ZH" and
                // "HZ" can both come out.
                for (ProcessingType p : combination) {
                    buff.append(p.getCode());
                }
                // Padded so the code is always two characters wide.
                if (buff.length() == 1) {
                    buff.append(' ');
                }
                code = buff.toString();
            }
        }
        return code;
    }
    
    /** 
     * Convenience method for taking a combination code (ZHL) and converting it back to
     * a Set of ProcessingTypes. 
     * 
     * @param comboCode will be parsed for one or more Z H L symbols
     * @return Set of ProcessingTypes constructed from the comboCode
     */
    public static Set<ProcessingType> getTypesFromComboCode(String comboCode) {
        Set<ProcessingType> result = new HashSet<ProcessingType>();
        if (comboCode != null && comboCode.length() > 0) {
            Set<Character> chars = new HashSet<Character>();
            // Duplicate and reordered letters collapse into one set, so "HH" gives just HANNING.
            // Letters are case-sensitive, and a blank in the code is padding and is skipped.
            for (int i = comboCode.length() - 1; i >= 0; --i) {
                if (comboCode.charAt(i) != ' ') {
                    chars.add(comboCode.charAt(i));
                }
            }
            for (ProcessingType pt : ProcessingType.values()) {
                if (chars.contains(pt.getCode())) {
                    result.add(pt);
                    chars.remove(pt.getCode());
                }
            }
            // The check on which combinations are valid is not applied here, so "ZHL" parses into
            // a set that isValidSelection rejects.
            if (chars.size() > 0) {
                throw new IllegalArgumentException("comboCode " + comboCode + " contained these illegal characters: " + chars);
            }
        }
        return result;
    }
}
