package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.util.StringUtil;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A spectral line: the species that emits it and its rest frequency. The line gives its observed
 * frequency for a velocity between source and observer under a velocity convention.
 */
public class SpectralLine implements Cloneable {

    private static final String DEFAULT_SPECIES = "";

    /**
     * The emitting species, e.g. "HI"; read from XML only.
     */
    @XmlAttribute
    private String species;
    private Frequency frequency;

    /**
     * A line with no species and a default rest frequency.
     */
    public SpectralLine() {
        // equals and hashCode call methods on species, so it must not be null; this empty default
        // covers lines not read from XML.
        species = DEFAULT_SPECIES;
        frequency = new Frequency();
    }

    public String getSpecies() {
        return species;
    }

    /**
     * @return the rest frequency.
     */
    public Frequency getFrequency() {
        return frequency;
    }

    /**
     * A null rest frequency is replaced by a default one, so the getter never returns null.
     */
    public void setFrequency(Frequency restFrequency) {
        frequency = (restFrequency == null) ? new Frequency() : restFrequency;
    }

    /**
     * Returns the rest frequency multiplied by the convention's shift factor for the velocity.
     * Positive velocities recede and lower the frequency: in the radio convention, 1420 MHz at
     * c/100 gives 1405.8 MHz.
     *
     * @param velocity the velocity of the source away from the observer; null counts as zero.
     * @param convention the velocity convention in which the velocity is given.
     * @return a new Frequency; the rest frequency is not changed.
     */
    public Frequency getShiftedFrequency(LinearVelocity velocity, VelocityConvention convention) {
        // Cloning first leaves the rest frequency as it is, whatever multiplyBy does to its
        // receiver. A null convention throws NullPointerException.
        return frequency.clone().multiplyBy(convention.getFrequencyShiftFactor(velocity));
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();
        String EOL = StringUtil.EOL;

        buff.append("Species:   ").append(getSpecies()).append(EOL);
        buff.append("Frequency: ").append(getFrequency()).append(EOL);

        return buff.toString();
    }

    @Override
    public SpectralLine clone() {
        SpectralLine clone = null;
        try {
            clone = (SpectralLine) super.clone();
            // The frequency is copied, so changing the clone's does not change this line's.
            clone.frequency = frequency.clone();
        } catch (Exception ex) {
            // super.clone cannot fail for a Cloneable class; any failure, including one from
            // frequency.clone, is rethrown unchecked.
            throw new RuntimeException(ex);
        }
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null) return false;
        // The classes must match exactly, so an instance of a subclass never equals a plain
        // SpectralLine.
        if (!o.getClass().equals(this.getClass())) return false;

        SpectralLine other = (SpectralLine) o;
        return other.species.equals(species) && other.frequency.equals(frequency);
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + species.hashCode();
        result = 37 * result + frequency.hashCode();
        return result;
    }
}
