package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.geom.HorizontalDirection;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Azimuth grid line whose initial horizontal direction is never null, so equals and hashCode can
 * use it directly.
 */
public class HolographyGridLineAz extends HolographyGridLine {

    private HorizontalDirection initialDirection;

    public HolographyGridLineAz() {
        super();
        initialDirection = HorizontalDirection.LEFT;
    }

    @XmlAttribute(required = true)
    public void setInitialDirection(HorizontalDirection newDir) {
        // A null direction falls back to LEFT, the same default the constructor sets, keeping the
        // field non-null.
        this.initialDirection = (newDir != null) ? newDir : HorizontalDirection.LEFT;
    }

    public HorizontalDirection getInitialDirection() {
        return this.initialDirection;
    }

    @Override
    public HolographyGridLineAz clone() {
        return (HolographyGridLineAz) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!super.equals(o)) {
            return false;
        }

        // Reached only when super.equals accepted o, so the cast relies on the base check having
        // rejected objects of other classes.
        HolographyGridLineAz other = (HolographyGridLineAz) o;

        return this.getInitialDirection().equals(other.getInitialDirection());
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal grid lines get equal hashes.
        int result = 37 * super.hashCode();
        result = 37 * result + this.getInitialDirection().hashCode();
        return result;
    }
}
