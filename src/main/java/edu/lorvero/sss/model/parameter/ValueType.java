package edu.lorvero.sss.model.parameter;

/**
 * The formats a parameter value may be required to have; see ParameterRule.
 */
public enum ValueType
{
  DECIMAL_INT("decimal integer"),
  /**
   * Digits 0 through 7 only.
   */
  OCTAL_INT("octal integer"),
  DOUBLE("floating point number"),
  /**
   * A name matching the pattern of EntityType.PAD.
   */
  PAD_NAME("pad name"),
  /**
   * A name that TelescopeConfiguration.fromString understands.
   */
  ARRAY_CONFIG("array configuration");
  
  /**
   * A readable label such as "octal integer". It differs from name(), which gives "OCTAL_INT".
   */
  private final String name;
  
  
  private ValueType (final String name)
  {
    this.name = name;
  }
  
  
  public String getName ()
  {
    return name;
  }
}
