/*
 * Models an oscillator that tunes over a frequency range, either continuously or in fixed steps,
 * and reports its current tuning as a Signal. The stepped constructor calls prepForDiscreteTuning,
 * which trims the top of the range to the last whole step and caches the units, base and step that
 * getClosest uses to snap frequencies. tuneTo and getClosestTunableFrequency clamp requests to the
 * range ends, then either pass them through or snap them to the nearest step. Getters return
 * clones, and equals and hashCode cover the name, mode, step and range but not the current tuning.
 */
package edu.lorvero.sss.electronics;

import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;

import java.math.BigDecimal;

public class LocalOscillator implements Cloneable, SignalSource {
  
  //
  // Definitional Fields
  //
  
  private static final String DEFAULT_NAME = "[Unnamed LO]";
  /**
   * setName never replaces this with an empty string.
   */
  private String name = DEFAULT_NAME;
  private boolean isContinuous;
  private FrequencyRange tunableRange;
  private Frequency stepSize;
  
  //
  // State Fields
  //
  
  private Frequency currentTuning;
  
  //
  // Discrete Tuning Caches
  //
  
  private FrequencyUnits discreteUnits;
  /**
   * minFreq and tuningIncr are set only by prepForDiscreteTuning and stay null for continuous
   * oscillators; getClosest is reached only when isContinuous is false, so it never sees them
   * null.
   */
  private BigDecimal minFreq;
  private BigDecimal tuningIncr;
  
  //
  // Constructors / Initializers
  //
  
  public LocalOscillator(FrequencyRange tunableRange) {
    this.tunableRange = tunableRange.clone();
    
    // A zero step goes with the continuous mode; the discrete caches are never filled in this
    // case.
    stepSize = new Frequency("0.0", FrequencyUnits.HERTZ);
    isContinuous = true;
    
    currentTuning = tunableRange.getLowFrequency();
  }
  
  public LocalOscillator(FrequencyRange tunableRange, Frequency tuningStepSize) {
    this.tunableRange = tunableRange.clone();
    this.stepSize = tuningStepSize.clone();
    isContinuous = false;
    
    currentTuning = tunableRange.getLowFrequency();
    
    prepForDiscreteTuning();
  }

  ///////////////////////////////////////////////////////////////////////////// 

  private void prepForDiscreteTuning() {
    // Worked case: range 100 to 1050 Hz with a 100 Hz step gives width 950, quotient 9, high = 100
    // * 9 + 100 = 1000, so the range becomes 100 to 1000 Hz and every step from the low end fits
    // inside it.
    FrequencyUnits units = stepSize.getUnits();
    
    // The range is converted to the step's units first, so minFreq and tuningIncr share one unit
    // and can be added directly.
    tunableRange.convertTo(units);
    Frequency lowFreq = tunableRange.getLowFrequency();
    
    BigDecimal divisor  = stepSize.getValue();
    BigDecimal dividend = tunableRange.getWidth().toUnits(units);
    // divideToIntegralValue truncates, so a partial step at the top end is dropped rather than
    // rounded up.
    BigDecimal quotient = dividend.divideToIntegralValue(divisor);
    BigDecimal high = divisor.multiply(quotient).add(lowFreq.toUnits(units)); 
    tunableRange.set(lowFreq, new Frequency(high, units));
    

    discreteUnits = units;
    minFreq       = lowFreq.getValue();
    tuningIncr    = divisor;
  }
  
  ///////////////////////////////////////////////////////////////////////////// 

  public boolean isContinuouslyTunable() {
    return isContinuous;
  }
  
  public Frequency getStepSize() {
    return stepSize.clone();
  }
  
  public FrequencyRange getTunableRange() {
    return tunableRange.clone();
  }
  
  public Frequency getCurrentTuning() {
    return currentTuning.clone();
  }
  
  ///////////////////////////////////////////////////////////////////////////// 

  public Frequency tuneTo(Frequency desiredFrequency) {
    // A request at or below the low end tunes to the low end, and one at or above the high end
    // tunes to the high end; only values strictly inside go through setTuning.
    Frequency temp = tunableRange.getLowFrequency();
    if (desiredFrequency.compareTo(temp) <= 0) {
      currentTuning = temp;
    } else {
      temp = tunableRange.getHighFrequency();
      if (desiredFrequency.compareTo(temp) >= 0) {
        currentTuning = temp;
      } else {
        setTuning(desiredFrequency);
      }   
    }
   
    // The stored tuning takes the caller's units, and a clone is returned so the caller cannot
    // change it.
    currentTuning.convertTo(desiredFrequency.getUnits());
    return currentTuning.clone();
  }
  
  private void setTuning(Frequency f) {
    currentTuning = isContinuous ? f.clone() : getClosest(f);
  }
  
  public Frequency tuneToCenter() {
    // Uses the centre of the trimmed range; in stepped mode this is snapped, so 100 to 1000 Hz
    // with a 100 Hz step has centre 550 and tunes to 500 on the tie.
    setTuning(tunableRange.getCenterFrequency());
    return currentTuning;
  }
  
  public boolean isTunableTo(Frequency potentialTuning) {
    // Snaps first and then compares; with base 100 Hz and step 100 Hz, 250 Hz snaps to 200 Hz and
    // returns false.
    Frequency closest = getClosestTunableFrequency(potentialTuning);
    return closest.equals(potentialTuning);
  }
  
  public Frequency getClosestTunableFrequency(Frequency potentialTuning) {
    Frequency min = tunableRange.getLowFrequency();
    if (potentialTuning.compareTo(min) <= 0) { return min; }
    
    Frequency max = tunableRange.getHighFrequency();
    if (potentialTuning.compareTo(max) >= 0) { return max; }
    
    if (isContinuous) {
      return potentialTuning.clone();
    } else {
      return getClosest(potentialTuning);
    }
  }
  
  private Frequency getClosest(Frequency f) {
    BigDecimal target = f.toUnits(discreteUnits);
    
    // n counts the whole steps from the base, so lower and higher bracket the target; because the
    // range top is itself on a step, higher never passes it for a target below the top.
    BigDecimal n = target.subtract(minFreq).divideToIntegralValue(tuningIncr); 
    BigDecimal lower = tuningIncr.multiply(n).add(minFreq);
    BigDecimal higher = lower.add(tuningIncr);
    
    BigDecimal diffLow = target.subtract(lower);
    BigDecimal diffHigh = higher.subtract(target);
     
    // Ties go to the lower step: with base 100 and step 100, target 250 gives n = 1, lower 200,
    // higher 300 and equal differences of 50, so 200 is chosen; target 280 gives 300.
    BigDecimal result = diffLow.compareTo(diffHigh) <= 0 ? lower : higher;
   
    return new Frequency(result, discreteUnits);
  }
  
  ///////////////////////////////////////////////////////////////////////////// 
  
  public void setName(String newName) {
    // The reference comparison skips a reassignment of the same string, and an empty name leaves
    // the old one in place.
    if (newName != name && newName.length() > 0) {
      name = newName;
    }
  }
  
  public String getName() {
    return name;
  }
  
  @Override
  public Signal getSignal() {
    return new Signal(currentTuning);
  }
  ///////////////////////////////////////////////////////////////////////////// 
  
  @Override
  public LocalOscillator clone() {
    LocalOscillator clone = null;
    try {
        // super.clone already carries the primitives, units and immutable BigDecimal caches; only
        // the mutable Frequency and range objects need new copies.
        clone = (LocalOscillator)super.clone();
        clone.tunableRange = tunableRange.clone();
        clone.stepSize = stepSize.clone();
        clone.currentTuning = currentTuning.clone();
        return clone;
    } catch(Exception ex) { 
      throw new RuntimeException(ex);
    }
  }
  
  /////////////////////////////////////////////////////////////////////////////
 
  @Override
  public boolean equals(Object o) {
    
    // Trivial Solutions
    if (o == this) { return true; }
    if (o == null) { return false; }
    
    // Verify Inheritance
    if (!o.getClass().equals(this.getClass())) { return false; }
    
    // Compare Fields
    LocalOscillator other = (LocalOscillator)o;
    
    // currentTuning is left out, so two oscillators that differ only in tuning are equal, and
    // hashCode follows the same fields.
    return other.isContinuous == isContinuous && 
           other.name.equals(name) &&             
           other.stepSize.equals(stepSize) &&
           other.tunableRange.equals(tunableRange);
  }
  
  /////////////////////////////////////////////////////////////////////////////
  
  @Override
  public int hashCode() {
      
    int result = 17;
    
    result = 37*result + (isContinuous ? Boolean.TRUE.hashCode() : Boolean.FALSE.hashCode() );               
    result = 37*result + name.hashCode();                  
    result = 37*result + stepSize.hashCode();               
    result = 37*result + tunableRange.hashCode();              
      
    return result;    
  }
  
}
