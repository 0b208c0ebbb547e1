/*
 * Runs a signal source through an optional frequency multiplier and then an optional filter, and
 * computes the oscillator setting that moves a band's centre to a target. getSignal applies the
 * two steps to the source's signal, and getOutputRange applies them to the oscillator's tunable
 * range. Tuning takes effect only when the source is a LocalOscillator; for any other source the
 * set methods do nothing.
 */
package edu.lorvero.sss.electronics;

import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;

import java.math.BigDecimal;

public class LocalOscillatorPath implements SignalSource {
	
  private SignalSource signalSource;
  private LocalOscillator oscillator;
  private SignalMultiplier multiplier;
  private SignalFilter filter;
  
  /////////////////////////////////////////////////////////////////////////////
  
  public LocalOscillatorPath(
      SignalSource localOsc, 
      BigDecimal loMultiplier,
      FrequencyRange outputFilter) 
  {
    signalSource = localOsc; 
    // Kept apart from signalSource so that tuning and range queries can use LocalOscillator
    // methods; null for any other source.
    oscillator = localOsc instanceof LocalOscillator ? (LocalOscillator)signalSource : null;
    // A null factor means no multiplier, and getMultiplier then reports one.
    multiplier = loMultiplier == null ? null : new SignalMultiplier(null, loMultiplier);
    filter = outputFilter == null ? null : SignalFilter.make(null, outputFilter);
  }

  public LocalOscillatorPath(
      SignalSource localOsc, 
      int loMultiplier, 
      FrequencyRange outputFilter) 
  {
    this(localOsc, new BigDecimal(loMultiplier), outputFilter);
  }
	
  
  /////////////////////////////////////////////////////////////////////////////
  
  public Frequency getLOFreqToMoveCenterViaSubtraction(Frequency from, Frequency to) {
    // Computes (to + from) / multiplier; from 1 GHz, to 3 GHz with multiplier 2 gives 2 GHz.
    Frequency loTuning = to.clone().add(from);
    loTuning.divideBy(getMultiplier());
    return loTuning;
  }
  
  public Frequency getLOFreqToMoveCenterViaAddition(Frequency from, Frequency to) {
    // Computes (to - from) / multiplier; from 1 GHz, to 3 GHz with multiplier 2 gives 1 GHz.
    Frequency loTuning = to.clone().subtract(from);
    loTuning.divideBy(getMultiplier());
    return loTuning;
  }
  
  public void setLOToMoveCenterViaSubtraction(Frequency from, Frequency to) {
    if (oscillator != null) {
      // tuneTo clamps and snaps, so the oscillator can end up away from the computed value.
      oscillator.tuneTo(getLOFreqToMoveCenterViaSubtraction(from, to));
    }
  }
  
  public void setLOToMoveCenterViaAddition(Frequency from, Frequency to) {
    if (oscillator != null) {
      oscillator.tuneTo(getLOFreqToMoveCenterViaAddition(from, to));
    }
  }

  ///////////////////////////////////////////////////////////////////////////// 
    
	@Override
  public Signal getSignal() {
    Signal signal = null;
    
    // Gives null when there is no source or the source returns null; the multiplier runs before
    // the filter, so the pass band is matched against multiplied frequencies.
    if (signalSource != null) {
      if ((signal = signalSource.getSignal()) != null) {
        if (multiplier != null) 
          { signal = multiplier.multiply(signal); }
        if (filter != null) 
          { signal = filter.filter(signal); }
      }
    }
    
    return signal;
  }
	
  public BigDecimal getMultiplier() {
		return multiplier == null ? BigDecimal.ONE : multiplier.getMultiplicationFactor();
	}
	
  public FrequencyRange getOutputRange() {
    // Without an oscillator the result starts as a default-constructed range.
    FrequencyRange output = new FrequencyRange();
    
    if (oscillator != null) {
      output = oscillator.getTunableRange();
    }
    
    // The multiplier is skipped for a range of infinite width.
    if (multiplier != null && !output.getWidth().isInfinite()) { 
      output.multiplyBy(multiplier.getMultiplicationFactor());
    }
    
    if (filter != null) { 
      output.intersectWith(filter.getPassBand());
    }
    
    return output;
  }
  
  
	
}
