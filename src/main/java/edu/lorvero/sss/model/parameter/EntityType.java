package edu.lorvero.sss.model.parameter;

import java.util.regex.Pattern;

/**
 * The kinds of entity to which a parameter may apply. Each kind knows the pattern that the names
 * of its entities follow, so the kind of a parameter's entity can be told from its name alone.
 */
public enum EntityType
{
  /**
   * Antennas are named EA followed by a two-digit number, for example EA07.
   */
  ANTENNA("antenna", Pattern.compile("EA\\d\\d")),
  
  /**
   * Pads are named by the arm (E, N or W) followed by a two-digit number, for example N72; the
   * master pad is MAS.
   */
  PAD("pad", Pattern.compile("[ENW]\\d\\d|MAS")),
  
  /**
   * Parameters of the array set-up as a whole belong to the single entity SETUP.
   */
  SETUP("setup", Pattern.compile("SETUP"));
  
  /**
   * A lower-case label such as "antenna". It differs from name(), which gives "ANTENNA".
   */
  private final String  name;
  /**
   * Compiled once per constant. A Pattern may be shared between threads, but each match needs its
   * own Matcher.
   */
  private final Pattern pattern;
  
  
  private EntityType (final String name, final Pattern pattern)
  {
    this.name = name;
    this.pattern = pattern;
  }
  
  
  public String getName ()
  {
    return name;
  }
  
  
  /**
   * The pattern must match a whole entity name, as with matcher(name).matches().
   */
  public Pattern getPattern ()
  {
    return pattern;
  }
}
