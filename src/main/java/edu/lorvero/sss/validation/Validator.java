/*
 * Validates any object for a purpose, then reports its failures by severity. It also returns the
 * last target and purpose.
 */
package edu.lorvero.sss.validation;

import java.util.List;

public interface Validator
{

  List<ValidationFailure> validate( Object othObject, ValidationPurpose purpose );
  List<ValidationFailure> getFailures();
  boolean hasFatalFailures();
  boolean hasErrorFailures();
  boolean hasWarningFailures();
  boolean hasInfoFailures();
  void stopTestingAfterFirstFailure( boolean stop );
  public Object getTarget();
  public ValidationPurpose getPurpose();

}
