/*
 * Holds one failed check's message, severity, target and validator name, each with a setter, and
 * orders failures by severity.
 */
package edu.lorvero.sss.validation;

public class ValidationFailure implements Comparable<ValidationFailure>
{
  private String displayMessage;
  private FailureSeverity severity;
  private Object validationTarget;
  private String nameOfValidator;


  public ValidationFailure()
  {
     // Defaults to an empty, non-displayable INFO failure with no target.
     this( "", FailureSeverity.INFO, null, "" );
  }

  public ValidationFailure(
    String displayMessage,
    FailureSeverity severity,
    Object validationTarget,
    String nameOfValidator )
  {
     this.displayMessage = displayMessage;
     this.severity = severity;
     this.validationTarget = validationTarget;
     this.nameOfValidator = nameOfValidator;
  }

    public void setDisplayMessage(String newMessage) {
            displayMessage = newMessage;
    }

    public String getDisplayMessage() {
            return displayMessage;
    }

  public boolean isDisplayable()
  {
      // A null or empty message counts as nothing to show.
      return ( (displayMessage != null) && (displayMessage.length() > 0) );
  }

  public void setNameOfValidator(String newName)
  {
          nameOfValidator = newName;
  }

  public String getNameOfValidator()
  {
      return nameOfValidator;
  }

  public void setSeverity(FailureSeverity newSeverity)
  {
          severity = newSeverity;
  }

  public FailureSeverity getSeverity()
  {
      return severity;
  }

  public void setValidationTarget(Object newTarget)
  {
          validationTarget = newTarget;
  }

  public Object getValidationTarget()
  {
          // Never returns null: an absent target becomes a fresh Object, distinct on each call.
          return (validationTarget == null) ? new Object() : validationTarget;
  }

  // Orders failures by severity, most severe first.
  public int compareTo(ValidationFailure other) {
    // Compares enum positions; a null severity on either side throws NullPointerException.
    return getSeverity().compareTo(other.getSeverity());
  }

  @Override
  public String toString()
  {
    // Example: an ERROR with message "Bad" prints as "ERROR: Bad".
    return severity + ": " + displayMessage;
  }

}
