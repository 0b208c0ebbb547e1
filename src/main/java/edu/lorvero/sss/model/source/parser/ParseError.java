package edu.lorvero.sss.model.source.parser;

/**
 * One problem found while reading or writing a source catalog, with the number of the line it
 * was found on. Line number 0 (or less) marks a problem with the input as a whole, such as a
 * failure to close it.
 */
public class ParseError {

    private final int lineNumber;
    private final String message;

    /**
     * @param lineNum the number of the line, counted from 1, or 0 for no particular line
     * @param message what went wrong
     */
    ParseError(int lineNum, String message) {
        this.lineNumber = lineNum;
        this.message = message;
    }

    /**
     * Builds the message "Expected &lt;expected&gt; but found '&lt;found&gt;'.", e.g. for a header
     * line of the wrong form.
     */
    ParseError(int lineNum, String expected, String found) {
        // Example: (3, "a header line", "xyz") gives "Expected a header line but found 'xyz'.".
        this(lineNum, "Expected " + expected + " but found '" + found + "'.");
    }

    /**
     * Appends this error, as toString gives it, followed by a line separator.
     */
    void appendTo(StringBuilder buff) {
        // The platform's line separator is used, so the text differs between systems.
        buff.append(toString()).append(System.getProperty("line.separator"));
    }

    /**
     * @return "Line n: message", or just the message when there is no line number.
     */
    @Override
    public String toString() {
        return (lineNumber > 0) ? ("Line " + lineNumber + ": " + message) : message;
    }
}
