package edu.lorvero.sss.model.parameter;

import edu.lorvero.sss.model.resource.TelescopeConfiguration;

import java.util.Date;

/**
 * One value of the parameters database: the named parameter of an entity (an antenna, a pad or
 * the set-up), possibly for one receiver band, in effect from a date. The value is kept as text;
 * the getValueAs... methods read it in the format its ParameterRule asks for.
 */
public class Parameter
{
  private String entity;
  
  private String parameterName;
  
  private String value;
  
  /**
   * Null when the parameter does not depend on the band.
   */
  private String band;
  
  private Date effectiveDate;
  
  private Integer version;
  
  private String modifiedBy;
  
  
  /**
   * Every field starts out null.
   */
  public Parameter ()
  {
  }
  
  
  public String getEntity ()
  {
    return entity;
  }
  
  public void setEntity (final String entity)
  {
    this.entity = entity;
  }
  
  public String getParameterName ()
  {
    return parameterName;
  }
  
  public void setParameterName (final String parameterName)
  {
    this.parameterName = parameterName;
  }
  
  public String getValue ()
  {
    return value;
  }
  
  public void setValue (final String value)
  {
    this.value = value;
  }
  
  public String getBand ()
  {
    return band;
  }
  
  public void setBand (final String band)
  {
    this.band = band;
  }
  
  public Date getEffectiveDate ()
  {
    return effectiveDate;
  }
  
  public void setEffectiveDate (final Date effectiveDate)
  {
    this.effectiveDate = effectiveDate;
  }
  
  public Integer getVersion ()
  {
    return version;
  }
  
  public void setVersion (final Integer version)
  {
    this.version = version;
  }
  
  public String getModifiedBy ()
  {
    return modifiedBy;
  }
  
  public void setModifiedBy (final String modifiedBy)
  {
    this.modifiedBy = modifiedBy;
  }
  
  
  /**
   * The entity type whose name pattern matches the whole entity name, or null when the entity is
   * null or matches none: EA07 is an antenna and N72 a pad.
   */
  public EntityType getEntityType ()
  {
    if (entity == null)
    {
      return null;
    }
    
    // The first type in declaration order that matches the whole name wins. EA07 matches only
    // ANTENNA, because a pad name is one letter and two digits.
    for (EntityType type : EntityType.values())
    {
      if (type.getPattern().matcher(entity).matches())
      {
        return type;
      }
    }
    
    return null;
  }
  
  
  /**
   * The rule for this parameter's name and entity type, or null when either is unknown.
   */
  public ParameterRule getParameterRule ()
  {
    EntityType entityType = getEntityType();
    
    // A rule is looked up by both name and entity type, so either one missing gives null.
    if ((entityType == null) || (parameterName == null))
    {
      return null;
    }
    
    return ParameterRules.getInstance().getParameterRule(parameterName, entityType);
  }
  
  
  /**
   * @throws NumberFormatException if the value is not a decimal integer.
   */
  public int getValueAsDecimalInt ()
  {
    // Surrounding white space is trimmed and a sign is allowed, so " -12 " reads as -12.
    return Integer.parseInt(trimmedValue(), 10);
  }
  
  
  /**
   * @throws NumberFormatException if the value is not an octal integer, for example 0758.
   */
  public int getValueAsOctalInt ()
  {
    // Read in base 8, so "17" gives 15. A leading zero is not needed.
    return Integer.parseInt(trimmedValue(), 8);
  }
  
  
  /**
   * @throws NumberFormatException if the value is not a number.
   */
  public double getValueAsDouble ()
  {
    // Forms such as 1e3 and NaN are also accepted.
    return Double.parseDouble(trimmedValue());
  }
  
  
  /**
   * Returns null, rather than throwing, when the value names no telescope configuration.
   */
  public TelescopeConfiguration getValueAsArrayConfiguration ()
  {
    // Trimmed before lookup, like the numeric readers.
    return (value == null) ? null : TelescopeConfiguration.fromString(value.trim());
  }
  
  
  /**
   * A null value is read as empty text, so the numeric readers throw NumberFormatException for it.
   */
  private String trimmedValue ()
  {
    // Empty text makes a null value fail with NumberFormatException, the same as any other bad
    // value.
    return (value == null) ? "" : value.trim();
  }
}
