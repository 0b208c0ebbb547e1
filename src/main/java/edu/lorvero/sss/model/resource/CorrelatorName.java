/*
 * Names the correlators the model knows; toString shows a fixed display text where one is given,
 * otherwise the name with underscores as spaces, e.g. IRAM_30M_VESPA prints "IRAM 30M VESPA".
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.util.EnumerationUtility;

public enum CorrelatorName {
    ALMA_ACA(null),
    ALMA_BASELINE(null),
    ALMA_BASELINE_ATF(null),
    ALMA_BASELINE_PROTO_OSF(null),
    HERSCHEL(null),
    IRAM_PDB(null),
    IRAM_30M_VESPA(null),
    IRAM_WILMA(null),
    VLA("VLA Correlator"),
    
    WIDAR(null);

  private   String   displayText;

  CorrelatorName  (String dispText) { displayText = dispText; }

  @Override public String toString ()  {
    return displayText == null ? name().replace('_', ' ') : displayText;
  }

  public static CorrelatorName  fromString (String text)  {
    return EnumerationUtility.getSharedInstance().enumFromString(CorrelatorName.class, text);
  }
}
