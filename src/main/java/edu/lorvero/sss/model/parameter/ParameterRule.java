/*
 * Lists every parameter the system accepts. Each constant pairs a stored parameter name with the
 * entity type it belongs to, the ValueType its value must convert to, and whether a band must go
 * with it. ParameterRules builds its lookup map from values(), keyed by name plus entity type
 * name, so a new constant is picked up there automatically. ParameterValidation takes a
 * parameter's rule to demand a known band when bandRequired is true and to check the value against
 * the value type.
 */
package edu.lorvero.sss.model.parameter;

/**
 * Defines a set of valid parameters along with the entity type to which each applies and 
 * the format of the parameter value. For each parameter that is valid, the value type 
 * is set according to the format of valid values for the parameter. To add a
 * parameter to the set of valid parameters, include a ParameterRule in the enumeration list 
 * below.
 */
public enum ParameterRule 
{
  /**
   * These are the pad constants; the first string is the stored name that lookups use instead of
   * the constant identifier, so PADEWTILT is found as EWTILT.
   */
  PADAZ("PADAZ", EntityType.PAD, ValueType.DOUBLE, false),
  PADEWTILT("EWTILT", EntityType.PAD, ValueType.DOUBLE, false),
  PADNSTILT("NSTILT", EntityType.PAD, ValueType.DOUBLE, false),
  PADAZENCZERO("AZENCZERO", EntityType.PAD, ValueType.DOUBLE, false),
  /**
   * X, Y and Z also appear under ANTENNA below; they stay distinct only because ParameterRules
   * keys on name plus entity type, so two constants with the same name and entity type would leave
   * only the later one in that map.
   */
  PADX("X", EntityType.PAD, ValueType.DOUBLE, false),
  PADY("Y", EntityType.PAD, ValueType.DOUBLE, false),
  PADZ("Z", EntityType.PAD, ValueType.DOUBLE, false),
  WGDELAY("WGDELAY", EntityType.PAD, ValueType.DOUBLE, false),
  FIBERDELAY("FIBERDELAY", EntityType.PAD, ValueType.DOUBLE, false),
  /**
   * The identifier and the stored name differ here; lookups by name must use LOFIBERLENGTH.
   */
  LOFIBERLENGHT("LOFIBERLENGTH", EntityType.PAD, ValueType.DOUBLE, false),
  PARKAZIMUTH("PARKAZIMUTH", EntityType.PAD, ValueType.DOUBLE, false),
  
  /**
   * LOCATION's value is checked against the PAD entity type's pattern, so it must be a pad name
   * rather than a number.
   */
  LOCATION("LOCATION", EntityType.ANTENNA, ValueType.PAD_NAME, false),
  ANTEWTILT("EWTILT", EntityType.ANTENNA, ValueType.DOUBLE, false),
  ANTNSTILT("NSTILT", EntityType.ANTENNA, ValueType.DOUBLE, false),
  ANTAZENCZERO("AZENCZERO", EntityType.ANTENNA, ValueType.DOUBLE, false),
  PERPENDICULARITY("PERPENDICULARITY", EntityType.ANTENNA, ValueType.DOUBLE, false),
  AZCENTERINGCOS("AZCENTERINGCOS", EntityType.ANTENNA, ValueType.DOUBLE, false),
  AZCENTERINGSIN("AZCENTERINGSIN", EntityType.ANTENNA, ValueType.DOUBLE, false),
  ELCENTERINGCOS("ELCENTERINGCOS", EntityType.ANTENNA, ValueType.DOUBLE, false),
  ELCENTERINGSIN("ELCENTERINGSIN", EntityType.ANTENNA, ValueType.DOUBLE, false),
  ANTX("X", EntityType.ANTENNA, ValueType.DOUBLE, false),
  ANTY("Y", EntityType.ANTENNA, ValueType.DOUBLE, false),
  ANTZ("Z", EntityType.ANTENNA, ValueType.DOUBLE, false),
  /**
   * DCS is the only rule whose value must be an octal integer; ParameterValidation reports
   * BADOCTINTVALUE when the value fails to convert.
   */
  DCS("DCS", EntityType.ANTENNA, ValueType.OCTAL_INT, false),
  KTERM("KTERM", EntityType.ANTENNA, ValueType.DOUBLE, false), 
  /**
   * Integer-valued rules such as WGCHAN and WIDAR use DECIMAL_INT, and a conversion failure is
   * reported as BADDECINTVALUE.
   */
  WGCHAN("WGCHAN", EntityType.ANTENNA, ValueType.DECIMAL_INT, false), 
  DELAY("DELAY", EntityType.ANTENNA, ValueType.DOUBLE, false), 
  
  DIGITIZERA("DIGITIZERA", EntityType.ANTENNA, ValueType.DOUBLE, false),
  DIGITIZERA1("DIGITIZERA1", EntityType.ANTENNA, ValueType.DOUBLE, false),
  DIGITIZERA2("DIGITIZERA2", EntityType.ANTENNA, ValueType.DOUBLE, false),
  DIGITIZERB("DIGITIZERB", EntityType.ANTENNA, ValueType.DOUBLE, false),
  DIGITIZERB1("DIGITIZERB1", EntityType.ANTENNA, ValueType.DOUBLE, false),
  DIGITIZERB2("DIGITIZERB2", EntityType.ANTENNA, ValueType.DOUBLE, false),
  DIGITIZERC("DIGITIZERC", EntityType.ANTENNA, ValueType.DOUBLE, false),
  DIGITIZERC1("DIGITIZERC1", EntityType.ANTENNA, ValueType.DOUBLE, false),
  DIGITIZERC2("DIGITIZERC2", EntityType.ANTENNA, ValueType.DOUBLE, false),
  DIGITIZERD("DIGITIZERD", EntityType.ANTENNA, ValueType.DOUBLE, false),
  DIGITIZERD1("DIGITIZERD1", EntityType.ANTENNA, ValueType.DOUBLE, false),
  DIGITIZERD2("DIGITIZERD2", EntityType.ANTENNA, ValueType.DOUBLE, false),    
  
  SUBROTUP("SUBROTUP", EntityType.ANTENNA, ValueType.DOUBLE, false),
  WIDAR("WIDAR", EntityType.ANTENNA, ValueType.DECIMAL_INT, false),
  WIDARDELAYADJ("WIDARDELAYADJ", EntityType.ANTENNA, ValueType.DOUBLE, false),    
  
  /**
   * From here through SOLARDELAYCD, every ANTENNA rule needs a band: a parameter using one of them
   * fails validation with BANDREQUIRED when its band is null or empty, and with UNKNOWNBAND when
   * Bands has no entry for it.
   */
  AZCOLIMATION("AZCOLIMATION", EntityType.ANTENNA, ValueType.DOUBLE, true),
  ELCOLIMATION("ELCOLIMATION", EntityType.ANTENNA, ValueType.DOUBLE, true),
  ROTATION("ROTATION", EntityType.ANTENNA, ValueType.DOUBLE, true),
  FOCUS("FOCUS", EntityType.ANTENNA, ValueType.DOUBLE, true),
  
  DELAYA("DELAYA", EntityType.ANTENNA, ValueType.DOUBLE, true),
  DELAYB("DELAYB", EntityType.ANTENNA, ValueType.DOUBLE, true),
  DELAYC("DELAYC", EntityType.ANTENNA, ValueType.DOUBLE, true),
  DELAYD("DELAYD", EntityType.ANTENNA, ValueType.DOUBLE, true),
  
  TCALA("TCALA", EntityType.ANTENNA, ValueType.DOUBLE, true),
  TCALB("TCALB", EntityType.ANTENNA, ValueType.DOUBLE, true),
  TCALC("TCALC", EntityType.ANTENNA, ValueType.DOUBLE, true),
  TCALD("TCALD", EntityType.ANTENNA, ValueType.DOUBLE, true),
  
  IFARFA("IFARFA", EntityType.ANTENNA, ValueType.DECIMAL_INT, true),
  IFBRFA("IFBRFA", EntityType.ANTENNA, ValueType.DECIMAL_INT, true),
  IFCRFA("IFCRFA", EntityType.ANTENNA, ValueType.DECIMAL_INT, true),
  IFDRFA("IFDRFA", EntityType.ANTENNA, ValueType.DECIMAL_INT, true),
  IFAOUTA("IFAOUTA", EntityType.ANTENNA, ValueType.DECIMAL_INT, true),
  IFBOUTA("IFBOUTA", EntityType.ANTENNA, ValueType.DECIMAL_INT, true),
  IFCOUTA("IFCOUTA", EntityType.ANTENNA, ValueType.DECIMAL_INT, true),
  IFDOUTA("IFDOUTA", EntityType.ANTENNA, ValueType.DECIMAL_INT, true),
  
  SOLARDELAYAB("SOLARDELAYAB", EntityType.ANTENNA, ValueType.DOUBLE, true),
  SOLARDELAYCD("SOLARDELAYCD", EntityType.ANTENNA, ValueType.DOUBLE, true),
  
  /**
   * SETUP rules, none of which needs a band apart from the final four.
   */
  GROUPVEL1("GROUPVEL1", EntityType.SETUP, ValueType.DOUBLE, false),
  GROUPVEL2("GROUPVEL2", EntityType.SETUP, ValueType.DOUBLE, false),
  GROUPVEL3("GROUPVEL3", EntityType.SETUP, ValueType.DOUBLE, false),
  GROUPVEL4("GROUPVEL4", EntityType.SETUP, ValueType.DOUBLE, false),
  GROUPVEL5("GROUPVEL5", EntityType.SETUP, ValueType.DOUBLE, false),
  GROUPVEL6("GROUPVEL6", EntityType.SETUP, ValueType.DOUBLE, false),
  GROUPVEL7("GROUPVEL7", EntityType.SETUP, ValueType.DOUBLE, false),
  GROUPVEL8("GROUPVEL8", EntityType.SETUP, ValueType.DOUBLE, false),
  GROUPVEL9("GROUPVEL9", EntityType.SETUP, ValueType.DOUBLE, false),
  
  WG201("WG201", EntityType.SETUP, ValueType.DOUBLE, false),
  WG202("WG202", EntityType.SETUP, ValueType.DOUBLE, false),
  WG203("WG203", EntityType.SETUP, ValueType.DOUBLE, false),
  WG204("WG204", EntityType.SETUP, ValueType.DOUBLE, false),
  WG205("WG205", EntityType.SETUP, ValueType.DOUBLE, false),
  WG206("WG206", EntityType.SETUP, ValueType.DOUBLE, false),
  WG207("WG207", EntityType.SETUP, ValueType.DOUBLE, false),
  WG208("WG208", EntityType.SETUP, ValueType.DOUBLE, false),
  WG209("WG209", EntityType.SETUP, ValueType.DOUBLE, false),

  /**
   * ARRAYCONFIG is the only rule using ARRAY_CONFIG; its value passes only when converting it to
   * an array configuration gives a non-null result.
   */
  ARRAYCONFIG("ARRAYCONFIG", EntityType.SETUP, ValueType.ARRAY_CONFIG, false),
  
  DEFAULTACFREQ("DEFAULTACFREQ", EntityType.SETUP, ValueType.DOUBLE, true),
  /**
   * The identifier and the stored name differ here; lookups must use DEFAULTBDFREQ.
   */
  DEFAULBDFREQ("DEFAULTBDFREQ", EntityType.SETUP, ValueType.DOUBLE, true),  
  FOCUSCHANGE("FOCUSCHANGE", EntityType.SETUP, ValueType.DOUBLE, true),
  ROTATIONCHANGE("ROTATIONCHANGE", EntityType.SETUP, ValueType.DOUBLE, true);
  
  /**
   * The fields are final and set only by the constructor, so a constant's rule never changes at
   * run time.
   */
  private final String        name;
  private final EntityType    entityType;
  private final ValueType     valueType;
  private final boolean       bandRequired;


  private ParameterRule (
    final String name, 
    final EntityType entityType, 
    final ValueType valueType,
    final boolean bandRequired)
  {
    this.name = name;
    this.entityType = entityType;
    this.valueType = valueType;
    this.bandRequired = bandRequired;
  }


  public String getName ()
  {
    return name;
  }
  
  
  public EntityType getEntityType ()
  {
    return entityType;
  }
  
  
  public ValueType getValueType ()
  {
    return valueType;
  }
  
  
  public boolean isBandRequired ()
  {
    return bandRequired;
  }

  
  /**
   * Builds a four-line description in the order name, entity type, band flag, value type; a null
   * entity or value type prints as null instead of throwing, though every constant here supplies
   * both.
   */
  @Override
  public String toString ()
  {
    StringBuilder result = new StringBuilder();
    
    result.append("name:   ").append(getName()).append("\n");
    if (getEntityType() == null)
      result.append("entity type: null\n");
    else
      result.append("entity type: ").append(getEntityType().getName()).append("\n");
    
    result.append("band:   ").append(isBandRequired()).append("\n");
    if (getValueType() == null)
      result.append("value type: null\n");
    else
      result.append("value type: ").append(getValueType().getName()).append("\n");
    
    return result.toString();
  }
}
