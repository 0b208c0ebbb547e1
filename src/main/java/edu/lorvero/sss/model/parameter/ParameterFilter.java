/*
 * Decides whether a Parameter meets a set of optional regular-expression criteria on its entity,
 * modified-by, parameter name, value and band. Each criterion is a Pattern field where null means
 * no restriction: the constructor and the clear methods set null, and the setters store the given
 * pattern. blocks does all the matching, and allows is its negation.
 */
package edu.lorvero.sss.model.parameter;

import edu.lorvero.sss.util.Filter;

import java.util.regex.Pattern;

/**
 * A parameter filter can be used to select parameters from a list according to
 * various criteria. The criteria are specified as regular expressions.
 * A null pattern results in any parameter passing that criterion.
 * 
 */
public final class ParameterFilter implements Filter<Parameter>
{
  /**
   * Null sentinel for an unrestricted criterion, which is why blocks compares each field with !=
   * rather than equals.
   */
  private static final Pattern ANY_PATTERN = null;

  /**
   * Marker for the band criterion: passing this exact instance to setBandPattern selects only
   * parameters that have no band.
   */
  public static final Pattern BLANK_PATTERN = Pattern.compile("");

  private Pattern bandPattern;

  private Pattern entityPattern;

  private Pattern modifiedByPattern;

  private Pattern parameterPattern;

  private Pattern valuePattern;

  /**
   * Constructs a parameter filter that produces filters allowing any parameter.
   */
  public ParameterFilter ()
  {
    clearBandPattern();
    clearEntityPattern();
    clearModifiedByPattern();
    clearParameterPattern();
    clearValuePattern();
  }

  /**
   * Determines whether this filter allows the specified parameter.
   */
  @Override
  public boolean allows(final Parameter param)
  {
    return ( ! blocks(param));
  }

  /**
   * Determines whether this filter blocks the specified parameter.
   */
  @Override
  public boolean blocks(final Parameter param)
  {
    // A null parameter is always blocked, so allows returns false for it.
    if (param == null)
    {
      return true;
    }

    // Each criterion must match the whole field because matches() is used rather than find(), and
    // the first criterion that fails blocks the parameter.
    if ((entityPattern != ANY_PATTERN) &&
        ( ! entityPattern.matcher(param.getEntity()).matches()))
    {
      return true;
    }

    if ((modifiedByPattern != ANY_PATTERN) && 
        ( ! modifiedByPattern.matcher(param.getModifiedBy()).matches()))
    {
      return true;
    }

    if ((parameterPattern != ANY_PATTERN) &&
        ( ! parameterPattern.matcher(param.getParameterName()).matches()))
    {
      return true;
    }

    if ((valuePattern != ANY_PATTERN) &&
        ( ! valuePattern.matcher(param.getValue()).matches()))
    {
      return true;
    }

    // The band is tested last and, unlike the other fields, a null band is handled explicitly.
    if (bandPattern != ANY_PATTERN)
    {
      // Pattern does not override equals, so this is an identity test: only the BLANK_PATTERN
      // instance takes this branch, and it passes just the parameters whose band is null.
      if (bandPattern.equals(BLANK_PATTERN))
      {
        if (param.getBand() != null)
        {
          return true;
        }
      }
      else if ((param.getBand() == null) ||
               ( ! bandPattern.matcher(param.getBand()).matches()))
      {
        return true;
      }
    }

    return false;
  }

  public void clearBandPattern ()
  {
    bandPattern = ANY_PATTERN;
  }

  public void clearEntityPattern ()
  {
    entityPattern = ANY_PATTERN;
  }

  public void clearModifiedByPattern ()
  {
    modifiedByPattern = ANY_PATTERN;
  }

  public void clearParameterPattern ()
  {
    parameterPattern = ANY_PATTERN;
  }

  public void clearValuePattern ()
  {
    valuePattern = ANY_PATTERN;
  }
  
  public void setBandPattern (final Pattern regex)
  {
    // A null argument clears the criterion, so each setter can also act as a clear; the other
    // setters work the same way.
    bandPattern = ((regex == null) ? ANY_PATTERN : regex);
  }

  public void setEntityPattern (final Pattern regex)
  {
    entityPattern = ((regex == null) ? ANY_PATTERN : regex);
  } 

  public void setModifiedByPattern (final Pattern regex)
  {
    modifiedByPattern = ((regex == null) ? ANY_PATTERN : regex);
  }
  
  public void setParameterPattern (final Pattern regex)
  {
    parameterPattern = ((regex == null) ? ANY_PATTERN : regex);
  }
  
  public void setValuePattern (final Pattern regex)
  {
    valuePattern = ((regex == null) ? ANY_PATTERN : regex);
  }

  public Pattern getBandPattern ()
  {
    // Returns null when this criterion is cleared.
    return bandPattern;
  }

  public Pattern getEntityPattern ()
  {
    return entityPattern;
  }  

  public Pattern getModifiedByPattern ()
  {
    return modifiedByPattern;
  }

  public Pattern getParameterPattern ()
  {
    return parameterPattern;
  }

  public Pattern getValuePattern ()
  {
    return valuePattern;
  }
}
