package edu.lorvero.sss.model.project.scan;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * One axis of a holography raster: how many points the line has, how finely they are sampled and
 * how far the line is shifted from the source, in points. The direction in which the line is
 * first traversed belongs to the azimuth and elevation subclasses.
 */
public abstract class HolographyGridLine implements Cloneable {

    private int pointsPerLine;
    private double oversamplingFactor;
    private int offset;

    /**
     * Defaults pass the setter checks: 41 points, no oversampling and no shift.
     */
    public HolographyGridLine() {
        pointsPerLine = 41;
        oversamplingFactor = 1.0;
        offset = 0;
    }

    /**
     * @throws IllegalArgumentException if the count is less than one
     */
    @XmlAttribute(required = true)
    public void setPointsPerLine(int count) {
        if (count < 1) {
            throw new IllegalArgumentException("A holography line needs at least one point; " +
                                               count + " is not a valid value.");
        }
        this.pointsPerLine = count;
    }

    public int getPointsPerLine() {
        return this.pointsPerLine;
    }

    /**
     * @throws IllegalArgumentException if the factor is not positive
     */
    @XmlAttribute(required = true)
    public void setOversamplingFactor(double factor) {
        if (factor <= 0.0) {
            throw new IllegalArgumentException("The oversampling factor must be positive; " +
                                               factor + " is not a valid value.");
        }
        this.oversamplingFactor = factor;
    }

    public double getOversamplingFactor() {
        return this.oversamplingFactor;
    }

    /**
     * The offset may be negative, shifting the line the other way.
     */
    @XmlAttribute(required = true)
    public void setOffset(int pointOffset) {
        this.offset = pointOffset;
    }

    public int getOffset() {
        return this.offset;
    }

    @Override
    public HolographyGridLine clone() {
        try {
            // A shallow copy suffices because every field here is primitive; a subclass that adds
            // object fields has to copy them itself.
            return (HolographyGridLine) super.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Lines of different classes are never equal, so an azimuth line never equals an elevation
     * line.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // The exact-class check is what keeps azimuth and elevation lines with equal values apart.
        if (o == null || !o.getClass().equals(this.getClass())) {
            return false;
        }

        HolographyGridLine other = (HolographyGridLine) o;

        // The oversampling factor is compared exactly; a factor reached by a different calculation
        // may not match.
        return (this.pointsPerLine == other.pointsPerLine) &&
               (this.oversamplingFactor == other.oversamplingFactor) &&
               (this.offset == other.offset);
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + this.pointsPerLine;
        result = 37 * result + Double.valueOf(this.oversamplingFactor).hashCode();
        // A negative offset or int overflow in these sums only changes the hash value, which stays
        // consistent with equals.
        result = 37 * result + this.offset;
        return result;
    }
}
