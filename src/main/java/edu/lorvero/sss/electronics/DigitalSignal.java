/*
 * Extends Signal with a sampling rate and a bit depth, both mapped for JAXB. Both public
 * constructors let Signal set up the ranges first and then call init, which rejects depths below
 * one and stores a clone of the rate. clone, equals and hashCode build on the Signal versions and
 * add these two fields.
 */
package edu.lorvero.sss.electronics;

import edu.lorvero.sss.astronomy.PolarizationType;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.util.StringUtil;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class DigitalSignal extends Signal {

  // Definitional Fields
  //
  @XmlElement
  private Frequency samplingRate;
  /**
   * Required in the XML; the public constructors keep it at one or more, and only the JAXB
   * constructor sets zero until unmarshalling fills it.
   */
  @XmlAttribute(required=true)
  private int bitDepth;

  /////////////////////////////////////////////////////////////////////////////

  public DigitalSignal(
      FrequencyRange originalRange,
      PolarizationType polarization, 
      Frequency samplingRate,
      int bitsPerSample)
  {
    super(originalRange, polarization);
    init(samplingRate, bitsPerSample);
  }

  /**
   * Takes the analog signal's ranges, mapping, polarization and device path through Signal's
   * package-private copy constructor.
   */
  public DigitalSignal(
      Signal analogSignal, 
      Frequency samplingRate,
      int bitsPerSample) 
  {
    super(analogSignal);
    init(samplingRate, bitsPerSample);
  }
  
  private DigitalSignal() // required for JAXB
  {
    super();
    
    // A non-null default keeps equals and hashCode from failing on a signal whose XML has no
    // samplingRate element.
    samplingRate = new Frequency();
    bitDepth = 0;
  }

  /////////////////////////////////////////////////////////////////////////////

  private void init(Frequency rate, int bits) {
    // Zero or a negative depth throws before any field changes; bits = 0 gives "bitsPerSample may
    // not be 0, it must be greater than zero."
    if (bits < 1) {
        throw new IllegalArgumentException(
          "bitsPerSample may not be " + 
          bits + 
          ", it must be greater than zero."
        );
    }

    samplingRate = rate.clone();
    bitDepth = bits;
  }

  /////////////////////////////////////////////////////////////////////////////

  public Frequency getSamplingRate() {
    // Returns the stored object itself, so changes made by the caller reach this signal.
    return samplingRate;
  }

  public int getBitDepth() {
    return bitDepth;
  }

  @Override
  public String toString() {
    String EOL = StringUtil.EOL;

    StringBuilder buff = new StringBuilder(super.toString());                 
    buff.append("Bits per Sample....").append(bitDepth).append(EOL);
    buff.append("Sampling Rate......").append(samplingRate).append(EOL);

    return buff.toString();
  }

  @Override
  public DigitalSignal clone() {
    DigitalSignal clone = null;
    try {
      clone = (DigitalSignal)super.clone();
      // Signal.clone already copies both ranges; only the rate needs its own copy here, since
      // bitDepth is a primitive.
      clone.samplingRate = samplingRate.clone();
      return clone;
    } catch(Exception ex) { 
      throw new java.lang.RuntimeException(ex);
    }
  }
 
  @Override
  public boolean equals(java.lang.Object o) {
    if (o == this) { return true; }
    if (!super.equals(o)) { return false; }

    // Signal.equals has already rejected null and any other exact class, so this cast only sees a
    // DigitalSignal.
    DigitalSignal other = (DigitalSignal)o;
    return other.samplingRate.equals(samplingRate) && 
           other.bitDepth == bitDepth;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Continues Signal's 37-multiplier chain with the two fields that equals compares.
    result = 37*result + samplingRate.hashCode();
    result = 37*result + bitDepth;               
    return result;
  }

}
