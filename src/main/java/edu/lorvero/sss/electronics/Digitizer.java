/*
 * Declares a named digitizer whose bits-per-sample setting is chosen from a sorted set of allowed
 * values.
 */
package edu.lorvero.sss.electronics;

import java.util.SortedSet;

public interface Digitizer {

  public String getName();
  
  public int getBitsPerSample();
  
  public void setBitsPerSample(int bits);
  
  public SortedSet<Integer> getAllowableBitsPerSample();
  
}
