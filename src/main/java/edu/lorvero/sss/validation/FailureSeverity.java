/*
 * Declaration order sets the ranking: FATAL sorts before ERROR, WARNING and INFO.
 */
package edu.lorvero.sss.validation;

public enum FailureSeverity
{
    FATAL, ERROR, WARNING, INFO;

}
