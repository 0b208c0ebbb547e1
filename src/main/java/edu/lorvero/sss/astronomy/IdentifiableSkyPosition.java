package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.util.Identifiable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Base of the sky positions: carries the identifier under which a position is stored and the
 * class test on which the subclasses' equals methods build. The identifier plays no part in
 * equality.
 */
public abstract class IdentifiableSkyPosition implements SkyPosition {

    /**
     * Kept apart from the coordinates; equals and hashCode ignore it.
     */
    private Long id;

    protected IdentifiableSkyPosition() {
        this.id = Identifiable.UNIDENTIFIED;
    }

    /**
     * Returns the position to its unstored state; subclasses extend this to restore their own
     * defaults.
     */
    void reset() {
        // Subclasses overriding this must call it so the id is cleared too.
        clearId();
    }

    @Override
    @XmlAttribute
    public Long getId() {
        return this.id;
    }

    private void setId(Long id) {
        this.id = id;
    }

    @Override
    public void clearId() {
        this.id = Identifiable.UNIDENTIFIED;
    }

    /**
     * A shallow copy; subclasses replace their mutable fields with copies.
     */
    @Override
    public Object clone() {
        try {
            // The clone keeps the same id, so it stands for the same stored row until clearId is
            // called.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Equal only to an object of exactly the same class, so subclasses may cast after this
     * returns true.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Exact class match keeps equality symmetric between a class and its subclasses.
        return o.getClass().equals(getClass());
    }

    @Override
    public int hashCode() {
        // Constant, because equality here rests only on class; subclasses mix in their own fields.
        return 17;
    }
}
