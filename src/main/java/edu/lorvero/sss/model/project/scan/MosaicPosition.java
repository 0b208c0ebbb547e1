/*
 * Holds a named sky position for a mosaic as a right ascension and a declination, neither of which
 * is ever null. Both coordinate setters replace null with a fresh default coordinate. The name
 * setter ignores null or empty input, keeping the previous or default name. For XML, the
 * coordinates appear as private attributes in degrees that write into the existing coordinate
 * objects, while the object-valued setters are transient. clone gives the copy its own coordinate
 * objects, and equals and hashCode use the name and both coordinates.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.model.ModelUtility;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

public class MosaicPosition implements Cloneable {

    /**
     * Kept whenever the constructor or setter receives a null or empty name.
     */
    private String name = "[New Position]";
    private Longitude ra;
    private Latitude dec;

    public MosaicPosition() {
        // JAXB needs a no-argument constructor; passing nulls yields the default name and fresh
        // default coordinates.
        this(null, null, null);
    }

    public MosaicPosition(String name, Longitude rightAscension,
                          Latitude declination) {
        setName(name);
        setRightAscension(rightAscension);
        setDeclination(declination);
    }

    @XmlAttribute(required = true)
    public void setName(String newName) {
        // Null or empty input is skipped without error. A non-empty name must pass the shared
        // legality check, otherwise the exception is thrown and the old name stays.
        if ((newName != null) && !newName.isEmpty()) {
            ModelUtility mu = ModelUtility.getSharedInstance();

            if (!mu.isLegalName(newName))
                throw mu.illegalNameException(newName);

            name = newName;
        }
    }

    public String getName() {
        return this.name;
    }

    /** Sets the position's declination. */
    @XmlTransient
    public void setDeclination(Latitude newDeclination) {
        dec = (newDeclination == null) ? new Latitude() : newDeclination;
    }

    /** Gets the position's declination. */
    public Latitude getDeclination() {
        return dec;
    }

    @XmlAttribute(required = true)
    private void setDecDegrees(double decDegrees) {
        // Writes into the current declination object instead of replacing it, so any Latitude
        // shared through setDeclination sees the change. It relies on the constructor having set a
        // non-null value.
        this.getDeclination().set(BigDecimal.valueOf(decDegrees), ArcUnits.DEGREE);
    }

    private double getDecDegrees() {
        return this.getDeclination().toUnits(ArcUnits.DEGREE).doubleValue();
    }

    /** Sets the position's right ascension. */
    @XmlTransient
    public void setRightAscension(Longitude newRA) {
        ra = (newRA == null) ? new Longitude() : newRA;
    }

    /** Gets the position's right ascension. */
    public Longitude getRightAscension() {
        return ra;
    }

    @XmlAttribute(required = true)
    private void setRaDegrees(double decDegrees) {
        // Sets degrees on the existing right ascension object in place, in the same way the
        // declination attribute does.
        this.getRightAscension().set(BigDecimal.valueOf(decDegrees), ArcUnits.DEGREE);
    }

    private double getRaDegrees() {
        return this.getRightAscension().toUnits(ArcUnits.DEGREE).doubleValue();
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();

        buff.append(getName());
        buff.append(',').append(getRightAscension());
        buff.append(',').append(getDeclination());

        return buff.toString();
    }

    @Override
    public MosaicPosition clone() {
        MosaicPosition clone = null;

        try {
            clone = (MosaicPosition) super.clone();

            // Give the clone its own copies of the coordinates.
            clone.setRightAscension(this.getRightAscension().clone());
            clone.setDeclination(this.getDeclination().clone());

            return clone;
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (o == this)
            return true;

        // Requires an exact class match, so an instance of a subclass is never equal to a
        // MosaicPosition.
        if (!o.getClass().equals(this.getClass())) {
            return false;
        }

        MosaicPosition other = (MosaicPosition) o;

        return this.getName().equals(other.getName()) &&
               this.getRightAscension().equals(other.getRightAscension()) &&
               this.getDeclination().equals(other.getDeclination());
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Uses the same three fields as equals; none can be null, so no null checks are needed.
        int result = 17;

        result = 37 * result + this.getName().hashCode();
        result = 37 * result + this.getRightAscension().hashCode();
        result = 37 * result + this.getDeclination().hashCode();

        return result;
    }
}
