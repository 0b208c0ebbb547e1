/*
 * Checked exception for a source name that cannot be resolved, carrying a message, a cause, or
 * both.
 */
package edu.lorvero.sss.util;

public class SourceNotFoundException extends Exception {

    public static final long serialVersionUID = 1L;

    public SourceNotFoundException(String desc) {
        super(desc);
    }

    public SourceNotFoundException(String desc, Exception ex) {
        super(desc, ex);
    }

    public SourceNotFoundException(Exception ex) {
        // The message is empty here, not the cause's text.
        this("", ex);
    }
}
