/*
 * Adds a vertical starting direction to a holography grid line and keeps it non-null: the
 * constructor and the setter both fall back to DOWN. Because of that, equals and hashCode can call
 * methods on the direction without a null check. The setter is bound as a required XML attribute.
 * clone relies on the parent's shallow copy, so the copy shares the same direction object.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.geom.VerticalDirection;

import javax.xml.bind.annotation.XmlAttribute;

public class HolographyGridLineEl extends HolographyGridLine {

    private VerticalDirection initialDirection;

    public HolographyGridLineEl() {
        super();
        initialDirection = VerticalDirection.DOWN;
    }

    @XmlAttribute(required = true)
    public void setInitialDirection(VerticalDirection newDir) {
        // A null argument, including one produced while reading XML, is replaced with DOWN instead
        // of being stored.
        this.initialDirection = (newDir != null) ? newDir : VerticalDirection.DOWN;
    }

    public VerticalDirection getInitialDirection() {
        return this.initialDirection;
    }

    @Override
    public HolographyGridLineEl clone() {
        try {
            // Make a shallow copy of this object.
            HolographyGridLineEl clone = (HolographyGridLineEl) super.clone();

            return clone;
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
          return true;
        }

        // The cast below depends on super.equals having returned false for null or for any object
        // that is not a HolographyGridLineEl.
        if (!super.equals(o)) {
            return false;
        }

        HolographyGridLineEl other = (HolographyGridLineEl) o;

        return this.getInitialDirection().equals(other.getInitialDirection());
    }

    @Override
    public int hashCode() {
        // Combines the parent's hash with the direction's hash using multiplier 37, covering the
        // same fields that equals compares.
        int result = 37 * super.hashCode();
        result = 37 * result + this.getInitialDirection().hashCode();
        return result;
    }

}
