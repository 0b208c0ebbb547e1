package edu.lorvero.sss.model.parameter;

import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;

/**
 * The default validation applied to a parameter whose purpose may be to assure that
 * the target parameter has all required fields with valid values.
 * 
 */
public class ParameterValidation extends Validation<Parameter>
{
  /**
   * Defines a set of error messages for use in parameter validation tests.
   * 
   * bad___value
   *            Used when value can't be converted to the required type for that parameter.
   *            
   * empty____
   *            Used when value is empty, meaning, no value specified or the value is empty.
   *            
   * band___required
   *            Used when a band is missing for a parameter requiring one.
   *            
   * unknown___
   *             Used when a value is specified, but it does not match any possible value for that
   *             field type.
   */
  protected enum ErrorType
  {
    BADDECINTVALUE("illegal value", 
                   "illegal value is set, expected a decimal integer"),
    BADFLOATVALUE("illegal value", 
                  "illegal value is set, expected a floating point number"),
    BADOCTINTVALUE("illegal value", 
                   "illegal value is set, expected an octal integer"),
    BADPADNAMEVALUE("illegal value", 
                    "illegal value is set, expected a pad name"),
    BADARRAYCONFIGVALUE("illegal value", 
                        "illegal value is set, expected an array configuration"),             
    EMPTYEFFECTIVEDATE("empty effective date", 
                       "the effective date is empty"),
    EMPTYENTITY("empty entity", 
               "the entity field is empty"),
    EMPTYMODIFIEDBY("empty modified by", 
                   "the modified by field is empty"),
    EMPTYPARAMETERNAME("empty parameter name", 
                      "the parameter name field is empty"),
    EMPTYVALUE("empty value", 
               "the value field is empty"),
    EMPTYVERSION("empty version",
                 "the version field is emtpy"),
    UNKNOWNBAND("unknown band",
                "the band is unknown"),
    BANDREQUIRED("band required",
                 "the band is required and not provided"),
    UNKNOWNENTITY("unknown entity",
                  "the entity is unknown"),
    UNKNOWNPARAMETERNAME("unknown parameter name",
                         "the parameter name is unknown");
    
    private final String debugMessage;
    
    private final String displayMessage;
    
    private ErrorType (final String debugMessage, final String displayMessage)
    {
      this.debugMessage = debugMessage;
      this.displayMessage = displayMessage;
    }
    
    public String getDebugMessage()
    {
      return debugMessage;
    }
    
    public String getDisplayMessage ()
    {
      return displayMessage;
    }
  }
  
  
  private ErrorType errorType;
  
  
  protected ParameterValidation (
    final AbstractValidator<Parameter> validationContainer,
    final ValidationPurpose reasonForValidation)
  {
    super (validationContainer, reasonForValidation);
    // Failures are errors only when certifying the parameter ready to use; for any other purpose
    // they are warnings.
    severity = (reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE) 
      ? FailureSeverity.ERROR 
      : FailureSeverity.WARNING;
  }

  
  @Override
  protected String displayMessage ()
  {
    // Valid only after passesTest has failed; it is null after a passing test and before the first
    // test.
    return errorType.getDisplayMessage();
  }

  
  /**
   * Tests the target parameter for empty required fields, an unknown entity, parameter
   * name or band, a missing required band, and a value not matching the parameter's value type.
   */
  @Override
  protected boolean passesTest () 
  {
    Parameter target = container.getTarget();
    
    // Reset so a message from an earlier run is not reported again.
    errorType = null;
    
    // Only the first missing field is reported, in this order.
    if (target.getEntity () == null)
    {
      errorType = ErrorType.EMPTYENTITY;
    }
    else if (target.getParameterName () == null)
    {
      errorType = ErrorType.EMPTYPARAMETERNAME;
    }
    else if (target.getValue () == null)
    {
      errorType = ErrorType.EMPTYVALUE;
    }
    else if (target.getEffectiveDate () == null)
    {
      errorType = ErrorType.EMPTYEFFECTIVEDATE;
    }
    else if (target.getVersion () == null)
    {
      errorType = ErrorType.EMPTYVERSION;
    }
    else if (target.getModifiedBy () == null)
    {
      errorType = ErrorType.EMPTYMODIFIEDBY;
    }
    
    if (errorType != null)
    {
      return false;
    }
    
    // Entity and rule are resolved only after the required fields are known to be present.
    if (target.getEntityType () == null)
    {
      errorType = ErrorType.UNKNOWNENTITY;
      return false;
    }
    
    ParameterRule parameterRule;
    if ((parameterRule = target.getParameterRule ()) == null)
    {
      errorType = ErrorType.UNKNOWNPARAMETERNAME;
      return false;
    }
    
    if (parameterRule.isBandRequired ())
    {
      // A band is needed only by rules that require one; a band on any other parameter is not
      // checked.
      if ((target.getBand () == null) ||
          (target.getBand ().length () == 0))
      {
        errorType = ErrorType.BANDREQUIRED;
        return false;
      }
      
      if (Bands.getInstance().getBand(target.getBand()) == null)
      {
        errorType = ErrorType.UNKNOWNBAND;
        return false;
      }
    }
    
    // Each case only tries the conversion to see whether the value parses; the converted value is
    // not kept.
    switch (parameterRule.getValueType ())
    {
      case DECIMAL_INT:
        try
        {
          target.getValueAsDecimalInt();
        }
        catch (NumberFormatException ex)
        {
          errorType = ErrorType.BADDECINTVALUE;
          return false;
        }
        break;
        
      case OCTAL_INT:
        try
        {
          target.getValueAsOctalInt();
        }
        catch (NumberFormatException ex)
        {
          errorType = ErrorType.BADOCTINTVALUE;
          return false; 
        }
        break;
        
      case DOUBLE:
        try
        {
          target.getValueAsDouble();
        }
        catch (NumberFormatException ex)
        {
          errorType = ErrorType.BADFLOATVALUE;
          return false;
        }
        break;
        
      case PAD_NAME:
        if ( ! EntityType.PAD.getPattern ().matcher(target.getValue()).matches())
        {
          errorType = ErrorType.BADPADNAMEVALUE;
          return false; 
        }
        break;
        
      case ARRAY_CONFIG:
        // The array configuration conversion signals failure by returning null rather than
        // throwing.
        if (target.getValueAsArrayConfiguration () == null)
        {
          errorType = ErrorType.BADARRAYCONFIGVALUE;
          return false;
        }
        break;
        
      default:
        // Reached only if a new value type is added without a case here; with assertions off, the
        // parameter passes.
        assert false : "Unexpected valueType for parameterRule: " + parameterRule.getValueType ();
        break;
    }
    
    return true;
  }
}
