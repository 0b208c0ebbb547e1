/*
 * Checked exception whose message explains why a conditional expression could not be parsed or
 * rendered.
 */
package edu.lorvero.sss.model.condexpr;

public class ConditionalParseException extends Exception {

    public ConditionalParseException(String msg) {
        super(msg);
    }
}
