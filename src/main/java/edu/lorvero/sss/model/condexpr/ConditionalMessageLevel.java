/*
 * Severity levels for a ConditionalMessage: informational, warning and error.
 */
package edu.lorvero.sss.model.condexpr;

public enum ConditionalMessageLevel {

    INFO, WARN, ERROR
}
