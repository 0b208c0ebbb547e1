/*
 * Holds a source's radial velocity together with the velocity convention, the rest frame and the
 * frequency range it applies to. Every setter replaces null with a default: the default
 * convention, the default frame, an empty FrequencyRange, or zero velocity in the convention's
 * default units. calcShiftedFrequency converts the velocity into the convention's default units
 * and scales a rest frequency by the convention's shift factor. equals, hashCode and compareTo all
 * use the frame, frequency range and velocity, and leave the convention out.
 */
package edu.lorvero.sss.model.source;

import edu.lorvero.sss.astronomy.VelocityConvention;
import edu.lorvero.sss.astronomy.VelocityFrame;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.LinearVelocity;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType
public class SourceVelocity implements Cloneable, Comparable<SourceVelocity> {
    private VelocityConvention convention;
    private VelocityFrame restFrame;
    private FrequencyRange validFrequency;
    private LinearVelocity radialVelocity;
    
    public SourceVelocity() {
        initialize();
    }
    
    /**
     * The convention is set before the radial velocity, because a null velocity defaults to zero
     * in the convention's default units.
     */
    private void initialize() {
        setConvention(null);
        setRestFrame(null);
        setValidFrequency(null);
        setRadialVelocity(null);
    }
    
    public void reset() {
        initialize();
        // initialize has just installed a new FrequencyRange, and this also calls reset on it.
        getValidFrequency().reset();
    }
    
    @XmlAttribute(required=true)
    public void setConvention(VelocityConvention newConvention) {
        if (newConvention == null) newConvention = VelocityConvention.getDefault();
    	this.convention = newConvention;
    }
    
    public VelocityConvention getConvention() {
        return convention;
    }
    
    @XmlAttribute(required=true)
    public void setRestFrame(VelocityFrame newFrame) {
        if (newFrame == null) newFrame = VelocityFrame.getDefault();
        this.restFrame = newFrame;        
    }
    
    public VelocityFrame getRestFrame() {
        return restFrame;
    }
    
    public void setRadialVelocity(LinearVelocity newSpeed) {
        // A null speed becomes zero in the current convention's default units, falling back to the
        // default convention if none is set yet.
        if (newSpeed != null) {
            radialVelocity = newSpeed;
        } else {
            VelocityConvention vc = getConvention();
            if (vc == null) vc = VelocityConvention.getDefault();
            radialVelocity = new LinearVelocity(BigDecimal.ZERO, vc.getDefaultUnits());    
        }
    }
    
    public LinearVelocity getRadialVelocity() {
        return radialVelocity;
    }
    
    public void setValidFrequency(FrequencyRange newRange) {
        this.validFrequency = (newRange == null) ? new FrequencyRange() : newRange;
    }
    
    public FrequencyRange getValidFrequency() {
        return validFrequency;
    }
    
    public Frequency calcShiftedFrequency(Frequency restFreq) {
        // The velocity must be in the convention's default units before getFrequencyShiftFactor
        // turns it into a multiplier, which is then applied to a clone of restFreq.
        BigDecimal velocityInConventionalUnits = getRadialVelocity().toUnits(getConvention().getDefaultUnits());
        BigDecimal factor = getConvention().getFrequencyShiftFactor(velocityInConventionalUnits);
        return restFreq.clone().multiplyBy(factor);
    }
    
    public String toString() {
        String DELIM = ";";
        StringBuilder buff = new StringBuilder();
        buff.append("velocity = ").append(getRadialVelocity()).append(DELIM);
        buff.append(" frame = ").append(getRestFrame()).append(DELIM);
        buff.append(" convention = ").append(getConvention()).append(DELIM);
        buff.append(" frequency = ").append(getValidFrequency()).append(DELIM);
        return buff.toString();
    }
    
    @Override
    public SourceVelocity clone() {
        SourceVelocity clone = null;
        try {
            // Object.clone copies field references, so the frequency range and velocity are
            // replaced with clones, while the convention and frame instances are shared with the
            // original.
            clone = (SourceVelocity)super.clone();
            clone.setValidFrequency(this.getValidFrequency().clone());
            clone.setRadialVelocity(this.getRadialVelocity().clone());
            return clone;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }               
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null) return false;
        if (!o.getClass().equals(this.getClass())) return false;
        SourceVelocity other = (SourceVelocity)o;
        // The convention is not compared, so two velocities that differ only in convention are
        // equal; hashCode and compareTo ignore it too, which keeps all three consistent.
        if (!other.getRestFrame().equals(this.getRestFrame())) return false;
        if (!other.getValidFrequency().equals(this.getValidFrequency())) return false;
        if (!other.getRadialVelocity().equals(this.getRadialVelocity())) return false;         
        return true;
    }
    
    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + this.getRadialVelocity().hashCode();
        result = 37 * result + this.getRestFrame().hashCode();
        result = 37 * result + this.getValidFrequency().hashCode();
        return result;
    }
    
    public int compareTo(SourceVelocity other) {
        // Ordering is by frequency range first, then rest frame, then radial velocity; the first
        // non-zero comparison decides.
        int answer  = this.getValidFrequency().compareTo(other.getValidFrequency());
        if (answer != 0) return answer;
        answer  = this.getRestFrame().compareTo(other.getRestFrame());
        if (answer != 0) return answer;
        answer  = this.getRadialVelocity().compareTo(other.getRadialVelocity());
        if (answer != 0) return answer;
        return 0;
    }

}
