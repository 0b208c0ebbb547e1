package edu.lorvero.sss.model.parameter;

import edu.lorvero.sss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Enforces a set of valid parameters using data specified in
 * ParameterRule.
 * 
 */
public class ParameterRules
{
  /**
   * Created lazily without synchronization, so getInstance is not guarded against concurrent first
   * calls.
   */
  private static ParameterRules             SINGLETON;

  /**
   * Static, yet filled by the constructor, so it is empty until getInstance has run once.
   */
  private static HashMap<String, ParameterRule> map;

  
  public static ParameterRules getInstance ()
  {
    if (SINGLETON == null)
    {
      SINGLETON = new ParameterRules();
    }
    
    return SINGLETON;
  }
  

  private ParameterRules ()
  {
    map = new HashMap<String, ParameterRule>();
    
    for (ParameterRule pRule : ParameterRule.values ())
    {
      // Key format is "NAME,ENTITYNAME", e.g. EWTILT for a pad becomes "EWTILT," followed by the
      // pad type's name; a second rule with the same pair would replace the first.
      map.put (pRule.getName () + "," + pRule.getEntityType().getName (), pRule);
    }
  }
  
  
  /**
   * Gets a string representation of the set of valid parameters for the system.
   */
  public String getParameterNames ()
  {
    // Names shared by several entity types, such as EWTILT, appear once per entity type in the
    // result.
    List<String> namesList = new ArrayList<String> ();
    
    for (ParameterRule pRule : map.values ())
    {
      namesList.add (pRule.getName ());
    }
    
    Collections.sort (namesList);
    
    return StringUtil.getInstance().fromCollection (namesList, ", ");
  }
  
  
  /**
   * Gets a string representation of the set of valid parameters for the specified entity type.
   */
  public String getParameterNames (final EntityType entityType)
  {
    List<String> namesList = new ArrayList<String> ();
    
    for (ParameterRule pRule : map.values ())
    {
      // Throws NullPointerException if a rule has no entity type.
      if (pRule.getEntityType ().equals (entityType))
      {
        namesList.add (pRule.getName ());
      }
    }
    
    Collections.sort (namesList);
    
    return StringUtil.getInstance().fromCollection (namesList, ", ");
  }
  
  
  /**
   * Gets a list of names which comprise the valid parameters for the system.
   */
  public List<String> getParameterNamesList ()
  {
    List<String> namesList = new ArrayList<String> ();
    
    for (ParameterRule pRule : map.values ())
    {
      namesList.add (pRule.getName ());
    }
    
    Collections.sort (namesList);
    
    return namesList;
  }
  
  
  /**
   * Gets a list of names which comprise the set of valid parameters for the specified entity type.
   */
  public List<String> getParameterNamesList (final EntityType entityType)
  {
    List<String> namesList = new ArrayList<String> ();
    
    for (ParameterRule pRule : map.values ())
    {
      if (pRule.getEntityType ().equals (entityType))
      {
        namesList.add (pRule.getName ());
      }
    }
    
    Collections.sort (namesList);
    
    return namesList;
  }
  
  
  /**
   * Gets the parameter rule about the given parameter name with respect to the given entity type.
   * 
   * @param parameterName A text representation of a parameter name, for example EWTILT.
   * @param entityType The entity to which this parameter name applies, for example, an entity type
   *                   of PAD applied to the parameter name EWTILT would produce the rule for
   *                   a pad.
   */
  public ParameterRule getParameterRule (
    final String parameterName,
    final EntityType entityType)
  {
    // Returns null for an unknown name or name/entity pair; a null entityType throws
    // NullPointerException.
    return map.get (parameterName + "," + entityType.getName());
  }
}
