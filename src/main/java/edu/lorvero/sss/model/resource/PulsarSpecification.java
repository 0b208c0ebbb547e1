/*
 * Holds a pulsar's observing parameters: pulse period, dispersion, date-keyed phase polynomials
 * and a list of phase-bin intervals. The constructor gives a zero-millisecond period and empty
 * collections, so no field starts null. clone builds a fully separate copy with cleared identity,
 * and equals and hashCode use the same four value fields.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.math.Polynomial;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeInterval;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.LookupTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Represents the pulsar-specific information: the pulse period, the
 * dispersion, the phase polynomials keyed by date, and the phase bins.
 */
public class PulsarSpecification implements Cloneable {
	
    /**
     * Identity and row version are excluded from equals and hashCode, and clearId or clone resets
     * both.
     */
    private Long id;
    private TimeDuration pulsePeriod;
    private double dispersion;
    
    private LookupTable<Date, Polynomial> phasePolynomials;
    private List<TimeInterval> phaseBins;

    private Long rowVersion = null;
    
    public PulsarSpecification() {
        this.id = Identifiable.UNIDENTIFIED;
        this.pulsePeriod = new TimeDuration("0.0", TimeUnits.MILLISECOND);
        this.dispersion = 0;
        this.phasePolynomials = new LookupTable<Date, Polynomial>();
        this.phaseBins = new ArrayList<TimeInterval>();
    }

    /**
     * Returns the identity fields to the same unidentified state the constructor sets.
     */
    void clearId() {
        id = Identifiable.UNIDENTIFIED;
        rowVersion = null;
    }
    
    @Override
	public PulsarSpecification clone() {
        PulsarSpecification clone = null;
        try {
            clone = (PulsarSpecification)super.clone();
            clone.id = Identifiable.UNIDENTIFIED;
            clone.rowVersion = null;
            clone.pulsePeriod = this.pulsePeriod.clone();
            
            // New containers are filled with cloned elements, so editing the copy's polynomials or
            // intervals leaves the original untouched.
            clone.phasePolynomials = new LookupTable<Date, Polynomial>();
            for (Date key : this.phasePolynomials.getKeySet()) {
                clone.phasePolynomials.put(key, this.phasePolynomials.get(key).clone());
            }
            
            clone.phaseBins = new ArrayList<TimeInterval>();
            for (TimeInterval interval : phaseBins) {
                clone.phaseBins.add(interval.clone());
            }
            
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        
        return clone;
    }
    
    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        } else if(o == null){
            return false;
        } else if(!o.getClass().equals(this.getClass())){
            return false;
        }

		PulsarSpecification other = (PulsarSpecification)o;
        // The phase-bin list compares by position, so the same intervals in a different order are
        // unequal.
        return other.dispersion == dispersion
                && other.pulsePeriod.equals(pulsePeriod)
                && other.phaseBins.equals(phaseBins)
                && other.phasePolynomials.equals(phasePolynomials);
    }

    @Override
    public int hashCode() {
        int result = 17;

        // The same fields that equals compares feed the hash, so equal specifications hash alike.
        result = 37*result + new Double(dispersion).hashCode();
        result = 37*result + pulsePeriod.hashCode();
        result = 37*result + phaseBins.hashCode();
        result = 37*result + phasePolynomials.hashCode();
        
        return result;
    }
}
