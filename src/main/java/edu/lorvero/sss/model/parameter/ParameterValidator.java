package edu.lorvero.sss.model.parameter;

import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.util.ArrayList;
import java.util.List;

/**
 * A container for validation tests that may need to be applied to a parameter.
 * 
 */
public class ParameterValidator extends AbstractValidator<Parameter>
{
  public ParameterValidator ()
  {
    super (ParameterValidator.class.getName (), Parameter.class);
  }
  
  
  /**
   * Constructs a list of validations to be applied to a target parameter
   * related to the specified purpose.
   */
  @Override
  protected List<Validation<Parameter>> makeValidationList (
    final ValidationPurpose purpose)
  {
    List<Validation<Parameter>> validations = new ArrayList<Validation<Parameter>> ();
    
    // The same single validation is used for every purpose; only its failure severity changes with
    // the purpose.
    validations.add (new ParameterValidation (this, purpose));
    
    return validations;
  }
}
