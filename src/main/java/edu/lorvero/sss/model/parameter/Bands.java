package edu.lorvero.sss.model.parameter;

import edu.lorvero.sss.model.resource.ReceiverBand;

import java.util.HashMap;
import java.util.Map;

/**
 * The receiver bands that a parameter may name, keyed by the one-character band codes used in the
 * parameters database (U for Ku and A for Ka, as in the VLA tradition).
 */
public class Bands
{
  /**
   * Created lazily without synchronization, like ParameterRules.
   */
  private static Bands SINGLETON;
  
  /**
   * Filled only in the constructor and never changed afterwards.
   */
  private final Map<String, ReceiverBand> bandsByCode;
  
  
  public static Bands getInstance ()
  {
    if (SINGLETON == null)
    {
      // Built on the first call. Every later call returns this same instance.
      SINGLETON = new Bands();
    }
    
    return SINGLETON;
  }
  
  
  private Bands ()
  {
    bandsByCode = new HashMap<String, ReceiverBand>();
    
    // Each key is a single character, so Ku and Ka are stored under "U" and "A".
    bandsByCode.put("4", ReceiverBand.EVLA_4);
    bandsByCode.put("P", ReceiverBand.EVLA_P);
    bandsByCode.put("L", ReceiverBand.EVLA_L);
    bandsByCode.put("S", ReceiverBand.EVLA_S);
    bandsByCode.put("C", ReceiverBand.EVLA_C);
    bandsByCode.put("X", ReceiverBand.EVLA_X);
    bandsByCode.put("U", ReceiverBand.EVLA_Ku);
    bandsByCode.put("K", ReceiverBand.EVLA_K);
    bandsByCode.put("A", ReceiverBand.EVLA_Ka);
    bandsByCode.put("Q", ReceiverBand.EVLA_Q);
  }
  
  
  /**
   * Returns the receiver band with the given code, or null for an unknown code. Codes are
   * case-sensitive, so "x" is unknown.
   */
  public ReceiverBand getBand (final String bandCode)
  {
    return bandsByCode.get(bandCode);
  }
}
