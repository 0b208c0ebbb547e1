package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.model.source.Source;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class for PstSourceCatalogReader.
 * Contains methods to (try and) make a Source out of a String.
 */
abstract class PstSourceLineReader {
    /**
     * Both marks are tested after trim(), so blanks may come before them.
     */
    private static final String COMMENT_MARK = "#";
    private static final String CATALOG_MARK = "*";
    
    int lineNumber;
    /**
     * Holds the errors for the line being read. It is package-visible so the catalog reader can
     * copy it.
     */
    List<ParseError> errors = new ArrayList<ParseError>();
    
    /**
     * Results of textToBoolean. BOOL_NONE means no value was given; BOOL_CRAP means a value that
     * is not a recognised boolean.
     */
    static final int BOOL_NO = 0;
    static final int BOOL_YES = 1;
    static final int BOOL_NONE = 2;
    static final int BOOL_CRAP = 3;
    
    abstract void fillSource(Source source);
    
    abstract boolean read(final String line, int lineNum);

    abstract List<String> getGroupNames();

    /**
     * Catalogs are formatted:
     * 
     *      *<catalog name>
     *      # Chunk of comment lines
     *      <blank line>
     *
     *      <source data 1>
     *      <source data 2>
     *      ...
     *      <source data N>
     * 
     *  A line beginning with '*' holds the catalog name.
     * 
     *  This method's job is to determine if the param is a comment line,
     *  an empty line, or one holding source data.  This determination can be
     *  done outside of state information; that is, just what's on the line.
     * 
     *  If 'line' was blank, comment, or catalog name, then processing should
     *  not continue down the line.
     *
     *  NULL and "" are both legal and expected values to be passed in.
     */
    boolean textCouldBeData(String line) {
        // A catalog-name line is never data, even though the catalog reader also peeks at it for
        // the name.
        return !lineIsEmpty(line) && !lineIsComment(line) &&
                !lineIsCatalogName(line);
    }
    
    /**
     * Return true iff line is a catalog name line (beginning with '*').
     * null and "" return false.
     */
    boolean lineIsCatalogName(String line) {
        if (line == null || line.equals("")) return false;
        
        return line.trim().startsWith(CATALOG_MARK);
    }

    /**
     * Return true iff line is a comment line (beginning with '#').
     * null and "" return false.
     */
    boolean lineIsComment(String line) {
        if (line == null || line.equals("")) return false;
        
        return line.trim().startsWith(COMMENT_MARK);
    }
    
    /**
     * "Y"/"TRUE" (not case-sensitive) => BOOL_YES; "N"/"FALSE" => BOOL_NO;
     * null or "" => BOOL_NONE; anything else => BOOL_CRAP.
     */
    int textToBoolean(String text) {
        // Text is not trimmed, so " Y" and "yes" both give BOOL_CRAP.
        if (text == null || text.isEmpty()) return BOOL_NONE;
        
        String upperText = text.toUpperCase();
        if ("Y".equals(upperText) || "TRUE".equals(upperText))
            return BOOL_YES;
        if ("N".equals(upperText) || "FALSE".equals(upperText))
            return BOOL_NO;
        
        return BOOL_CRAP;
    }
    
    /**
     * Return true iff 'line' is null, "", or whitespace only.
     */
    private boolean lineIsEmpty(String line) {
        // \\s matches only ASCII whitespace, so a line made of other blank characters counts as
        // data.
        return (line == null || line.equals("") ||
                line.replaceAll("\\s", "").length() == 0);
    }

    void putError(String message) {
        // The error is tagged with lineNumber as it stands at the call, so subclasses must set it
        // before reporting.
        errors.add(new ParseError(lineNumber, message));
    }
}
