/*
 * Describes a signal by two frequency ranges, the range it now occupies and the proxied range it
 * stands for, linked by the linear map P = slope * C + intercept. updateMapping derives slope and
 * intercept from the two ranges and the reversed flag; transform sets new ranges and then
 * recomputes the map, and afterUnmarshal does the same once JAXB has read the ranges.
 * getProxiedFrequencyFor applies the map and getCurrentFrequencyFor its inverse, each accepting
 * only frequencies inside the matching range. A colon-delimited device path records names added by
 * appendToDevicePath, and clone, equals and hashCode cover the ranges, polarization, reversal and
 * path.
 */
package edu.lorvero.sss.electronics;

import edu.lorvero.sss.astronomy.PolarizationType;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.util.StringUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class Signal implements Cloneable {

  /**
   * 34 significant digits with half-up rounding, used by both divisions in the mapping.
   */
  private static final MathContext PRECISION = 
    new MathContext(
        MathContext.DECIMAL128.getPrecision(), 
        RoundingMode.HALF_UP
  );

  // Definitional Fields
  //
  @XmlAttribute(required = true)
  private PolarizationType polarization;
  /**
   * When true the map runs downward: the current high end maps to the proxied low end and the
   * slope is negative.
   */
  @XmlAttribute(required = true)
  private boolean proxyIsReversed;
  
  @XmlElement
  private FrequencyRange proxiedRange;
  @XmlElement
  private FrequencyRange currentRange;

  // State Fields
  //
  private BigDecimal slope;
  /**
   * slope, intercept and mappingUnits are not written to XML; they are derived from the ranges and
   * rebuilt after reading.
   */
  private BigDecimal intercept;
  private FrequencyUnits mappingUnits;

  @XmlAttribute
  private String devicePath;
  private static final String PATH_DELIM = ":";

  /////////////////////////////////////////////////////////////////////////////

  public Signal(
      FrequencyRange originalRange, 
      PolarizationType polarization) {

    init(originalRange.clone(), polarization);
  }

  public Signal(Frequency centerFrequency) {
    init(new FrequencyRange(centerFrequency), null);
  }
  
  Signal(Signal source) {
    // Ranges are cloned, while the BigDecimal fields can be shared because BigDecimal is
    // immutable.
    currentRange = source.currentRange.clone();
    proxiedRange = source.proxiedRange.clone();
    polarization = source.polarization;
    proxyIsReversed = source.proxyIsReversed; 
    slope = source.slope;
    intercept = source.intercept;
    mappingUnits = source.mappingUnits;
    devicePath = source.devicePath;
  }
  
  Signal() // used by JAXB
  { 
    init();
  }

  // Called by JAXB once the ranges have been read.
  private void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
    // JAXB finds this method by its signature; without it a read signal keeps the identity map set
    // by the no-argument constructor.
    updateMapping();
  }
  
  /////////////////////////////////////////////////////////////////////////////

  private void init() {
    init(new FrequencyRange(), null);
  }

  private void init(FrequencyRange origRange, PolarizationType pol) {
    
    // Stores the given range itself; the public range constructor passes a clone, so the caller's
    // object is not shared.
    currentRange = origRange;
    proxiedRange = origRange.clone();
    proxyIsReversed = false;
    polarization = pol == null ? PolarizationType.UNSPECIFIED : pol;

    slope = BigDecimal.ONE;
    intercept = BigDecimal.ZERO;
    mappingUnits = currentRange.getLowFrequency().getUnits();

    devicePath = "";
  }

  /////////////////////////////////////////////////////////////////////////////
  
  public FrequencyRange getProxiedRange() {
    return proxiedRange.clone();
  }

  public FrequencyRange getCurrentRange() {
    return currentRange.clone();
  }

  public boolean proxiedRangeIsReversed() {
    return proxyIsReversed;
  }

  public PolarizationType getPolarization() {
    return polarization;
  }

  /////////////////////////////////////////////////////////////////////////////

  public Frequency getProxiedFrequencyFor(Frequency currentFrequency) {
    if (!currentRange.contains(currentFrequency)) {
      throw new IllegalArgumentException(
          "The parameter value of " + 
          currentFrequency + 
          " is not in this signal's range of " + 
          currentRange + 
          "."
      );
    }

    // With current 1 to 2 GHz and proxied 10 to 12 GHz, not reversed, slope is 2 and intercept is
    // 8, so 1.5 GHz maps to 11 GHz.
    BigDecimal magnitude = 
      (slope.multiply(currentFrequency.toUnits(mappingUnits))).add(intercept);

    return new Frequency(magnitude, mappingUnits);
  }

  public Frequency getCurrentFrequencyFor(Frequency proxiedFrequency) {
    if (!proxiedRange.contains(proxiedFrequency)) {
      throw new IllegalArgumentException(
          "The parameter value of " +
          proxiedFrequency +
          " is not in this signal's proxied range of " +
          proxiedRange +
          "."
      );
    }

    // Inverse of the forward map: with the same ranges, 11 GHz gives (11 - 8) / 2 = 1.5 GHz.
    BigDecimal magnitude = 
      proxiedFrequency.toUnits(mappingUnits)
                      .subtract(intercept)
                      .divide(slope, PRECISION);

    return new Frequency(magnitude, mappingUnits);
  }

  
  /**
   * Changes this signal in place and returns it; a reversing step flips the flag, so two reversing
   * steps cancel out.
   */
  Signal transform(
      FrequencyRange newCurr, 
      FrequencyRange newProx, 
      boolean reversingTransformation)
  {
    currentRange = newCurr.clone();
    proxiedRange = newProx.clone();
    if (reversingTransformation) { proxyIsReversed = !proxyIsReversed; }

    updateMapping();

    return this;
  }

  private void updateMapping() {
    mappingUnits = currentRange.getLowFrequency().getUnits();

    BigDecimal currWidth = currentRange.getWidth().toUnits(mappingUnits);
    BigDecimal proxWidth = proxiedRange.getWidth().toUnits(mappingUnits);

    // Two zero-width ranges get an identity slope; if only the current width is zero, the divide
    // below throws ArithmeticException.
    if (currWidth.signum() == 0 && proxWidth.signum() == 0) {
      slope = BigDecimal.ONE;
    } else {
      slope = proxWidth.divide(currWidth, PRECISION);
      if (proxyIsReversed) { slope = slope.negate(); }
    }
    
    BigDecimal y = proxiedRange.getLowFrequency().toUnits(mappingUnits);
    // Reversed case: current 1 to 2 GHz, proxied 10 to 12 GHz gives slope -2, x = 2 and intercept
    // 14, so 2 GHz maps to 10 GHz and 1 GHz to 12 GHz.
    BigDecimal x = proxyIsReversed ? 
        currentRange.getHighFrequency().toUnits(mappingUnits) :
        currentRange.getLowFrequency().toUnits(mappingUnits);
             
    intercept = y.subtract(x.multiply(slope));
  }

  void nullify() {
    // Collapses both ranges to zero in the current mapping units and resets the map to identity;
    // polarization and device path are kept.
    currentRange.set(
        new Frequency(BigDecimal.ZERO, mappingUnits),
        new Frequency(BigDecimal.ZERO, mappingUnits)
    );
    
    proxiedRange = currentRange.clone();
    proxyIsReversed = false;
    slope = BigDecimal.ONE;
    intercept = BigDecimal.ZERO;
  }
  
  /////////////////////////////////////////////////////////////////////////////

  public BigDecimal getMappingSlope() {
    // Rebuilds the map if it was never set; an intercept of null triggers the same in
    // getMappingIntercept.
    if (slope == null) {
      updateMapping();
    }
    return slope;
  }

  public Frequency getMappingIntercept() {
    if (intercept == null) {
      updateMapping();
    }
    Frequency answer = new Frequency();
    // The intercept can be negative, as with current 10 to 12 GHz and proxied 1 to 2 GHz, which
    // gives slope 0.5 and intercept -4.
    answer.setAllowNegativeValues(true);
    answer.set(intercept, mappingUnits);
    return answer;
  }

  /////////////////////////////////////////////////////////////////////////////
  
  public String getDevicePath() {
    return devicePath;
  }

  public String getName() {
    // "a:b:c" yields "c", and a path with no colon is returned whole.
    int index = devicePath.lastIndexOf(PATH_DELIM);
    return index < 0 ? devicePath : devicePath.substring(index + 1);
  }

  public void appendToDevicePath(String id) {
    if (id == null || id.length() == 0) { return; }
    // Null and empty ids are ignored, and the first id gets no leading colon.
    devicePath = devicePath.length() == 0 ? id : devicePath + PATH_DELIM + id;
  }

  /////////////////////////////////////////////////////////////////////////////

  @Override
  public String toString() {
    String EOL = StringUtil.EOL;

    StringBuilder buff = new StringBuilder();
    buff.append("Name...............").append(getName()).append(EOL);
    buff.append("Device Path........").append(devicePath).append(EOL);
    buff.append("Current Range......").append(currentRange).append(EOL);
    buff.append("Proxied Range......").append(proxiedRange).append(EOL);
    buff.append("Proxy Reversed.....").append(proxyIsReversed).append(EOL);
    buff.append("Polarization.......").append(polarization).append(EOL);
    buff.append("Mapping Function...")
         .append("P = ")
         .append(slope)
         .append(" * C + ")
         .append(intercept)
         .append(EOL);

    return buff.toString();
  }

  /////////////////////////////////////////////////////////////////////////////

  @Override
  public Signal clone() {
    Signal clone = null;

    try {
      // super.clone shares the immutable BigDecimal fields, units and strings; only the two ranges
      // are mutable and need copies.
      clone = (Signal)super.clone();
      clone.currentRange = currentRange.clone();
      clone.proxiedRange = proxiedRange.clone();

      return clone;
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  public Signal clone(PolarizationType newPolarization) {
    Signal clone = clone();
    // Only the copy's polarization changes; the original keeps its own.
    clone.polarization = newPolarization;
    return clone;
  }

  /////////////////////////////////////////////////////////////////////////////

  @Override
  public boolean equals(java.lang.Object o) {
    // Trivial Solutions
    if (o == this) { return true; }
    if (o == null) { return false; }

    // Verify Inheritance
    if (!o.getClass().equals(this.getClass())) { return false; }

    Signal other = (Signal)o;

    // Slope, intercept and units are left out because they are derived from the compared fields.
    return other.devicePath.equals(devicePath) &&
           other.proxyIsReversed == proxyIsReversed &&
           other.polarization.equals(polarization) &&
           other.currentRange.equals(currentRange) &&
           other.proxiedRange.equals(proxiedRange);
  }

  /////////////////////////////////////////////////////////////////////////////

  @Override
  public int hashCode() {
    int result = 17;

    result = 37*result + devicePath.hashCode();
    result = 37*result + 
      (proxyIsReversed ? Boolean.TRUE.hashCode() : Boolean.FALSE.hashCode());
    result = 37*result + polarization.hashCode();
    result = 37*result + currentRange.hashCode();
    result = 37*result + proxiedRange.hashCode();

    return result;
  }

}
