/*
 * Holds one prioritization metric as a type, a raw value and a weight. Its weighted value is the
 * raw value times the weight, and the static helpers sum these over a collection. Optionally, they
 * first require a complete set with exactly one entry for each ObservationPriorityType.
 */
package edu.lorvero.sss.model.project;

import java.util.Collection;
import java.util.EnumSet;

import javax.xml.bind.annotation.XmlAttribute;

public class ObservationPriority implements Cloneable, Comparable<ObservationPriority> {
    private ObservationPriorityType type;
    private double rawValue;
    private double weight;

    /**
     * The no-argument constructor borrows NICE's defaults to get past the null check and then
     * clears the type, leaving JAXB to set it from XML.
     */
    ObservationPriority() {
        this(ObservationPriorityType.NICE);
        type = null;
    }

    /**
     * Takes the raw value and weight from the type's defaults; a null type fails here when those
     * defaults are read.
     */
    public ObservationPriority(final ObservationPriorityType type) {
        this(type, type.getDefaultValue(), type.getDefaultWeight());
    }

    public ObservationPriority(final ObservationPriorityType type, final double rawValue, final double weight) {
        if (type == null) {
            throw new IllegalArgumentException("Cannot have NULL ObservationPriorityType.");
        }

        this.type = type;
        this.rawValue = rawValue;
        this.weight = weight;
    }

    public ObservationPriorityType getType() {
        return type;
    }

    @XmlAttribute(required = true)
    private void setType(final ObservationPriorityType newType) {
        this.type = newType;
    }

    public double getRawValue() {
        return rawValue;
    }

    @XmlAttribute(name = "value", required = true)
    public void setRawValue(final double newRawValue) {
        this.rawValue = newRawValue;
    }

    public double getWeight() {
        return weight;
    }

    @XmlAttribute(required = true)
    public void setWeight(final double newWeight) {
        this.weight = newWeight;
    }

    public double getWeightedValue() {
        // For example, PRIMARY with its defaults gives 4.0 * 3.0 = 12.0.
        return rawValue * weight;
    }

    public static double getWeightedValue(final Collection<ObservationPriority> priorities) {
        return getWeightedValue(priorities, false);
    }

    /**
     * Returns NaN, not a partial sum, when completeness is requested and the collection is not
     * complete. Otherwise it sums every entry's weighted value, and an empty collection sums to
     * 0.0.
     */
    public static double getWeightedValue(final Collection<ObservationPriority> priorities,
            boolean ensureCollectionIsComplete) {
        if (ensureCollectionIsComplete) {
            if (!isCompleteCollection(priorities)) {
                return Double.NaN;
            }
        }

        double score = 0.0;
        for (ObservationPriority p : priorities) {
            score += p.getWeightedValue();
        }

        return score;
    }

    public static boolean isCompleteCollection(final Collection<ObservationPriority> priorities) {
        // A null or empty collection is never complete.
        if ((priorities == null) || priorities.isEmpty()) {
            return false;
        }

        EnumSet<ObservationPriorityType> allTypes = EnumSet.allOf(ObservationPriorityType.class);
        // The size check rules out extra entries early. The removal loop then rules out
        // duplicates, because a second entry of the same type finds nothing left to remove and
        // returns false.
        if (allTypes.size() != priorities.size()) {
            return false;
        }

        for (ObservationPriority p : priorities) {
            if (!allTypes.remove(p.getType())) {
                return false;
            }
        }

        return allTypes.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder val = new StringBuilder();

        val.append("Type: ").append(getType()).append(", ");
        val.append("Raw Value: ").append(getRawValue()).append(", ");
        val.append("Weight: ").append(getWeight()).append(", ");
        val.append("Weighted Value: ").append(getWeightedValue()).append(", ");

        return val.toString();
    }

    @Override
    public ObservationPriority clone() {
        ObservationPriority clone = null;
        try {
            clone = (ObservationPriority) super.clone();
            return clone;
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o == null) {
            return false;
        }

        // Requires the exact same runtime class, so a subclass instance never equals a base
        // instance.
        if (!o.getClass().equals(getClass())) {
            return false;
        }

        ObservationPriority that = (ObservationPriority) o;
        return getType().equals(that.getType())
                && (getRawValue() == that.getRawValue())
                && (getWeight() == that.getWeight());
    }

    @Override
    public int hashCode() {
        int result = 17;

        result = 37 * result + getType().hashCode();
        result = 37 * result + new Double(getRawValue()).hashCode();
        result = 37 * result + new Double(getWeight()).hashCode();

        return result;
    }

    @Override
    public int compareTo(final ObservationPriority other) {
        // Orders first by the type's display string, then by ascending raw value. Last, the
        // operands are swapped so that a higher weight sorts earlier.
        int answer = getType().toString().compareTo(other.getType().toString());

        if (answer == 0) {
            answer = Double.compare(getRawValue(), other.getRawValue());

            if (answer == 0) {
                answer = Double.compare(other.getWeight(), getWeight());
            }
        }

        return answer;

    }
}
