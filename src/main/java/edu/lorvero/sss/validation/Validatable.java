/*
 * Lets a domain object supply the Validator that checks it.
 */
package edu.lorvero.sss.validation;

public interface Validatable
{

    public Validator getValidator();
}
