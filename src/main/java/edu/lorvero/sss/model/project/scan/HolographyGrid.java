package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The raster of a holography scan: an azimuth line and an elevation line, the axis moved along
 * first and the dwell time at each point of the raster.
 */
@XmlType(propOrder = { "azimuthLine", "elevationLine" })
public class HolographyGrid implements Cloneable {

    private HolographyGridLineAz azimuthLine;
    private HolographyGridLineEl elevationLine;
    private boolean moveInAzimuthFirst;
    private double dwellSeconds;

    public HolographyGrid() {
        azimuthLine = new HolographyGridLineAz();
        elevationLine = new HolographyGridLineEl();
        // Defaults pass the setter checks: azimuth-first traversal and a positive 10 s dwell.
        moveInAzimuthFirst = true;
        dwellSeconds = 10.0;
    }

    @XmlElement(required = true)
    public HolographyGridLineAz getAzimuthLine() {
        return this.azimuthLine;
    }

    // Null is ignored and the current line kept, so neither line is ever null.
    private void setAzimuthLine(HolographyGridLineAz line) {
        if (line != null) {
            this.azimuthLine = line;
        }
    }

    @XmlElement(required = true)
    public HolographyGridLineEl getElevationLine() {
        return this.elevationLine;
    }

    private void setElevationLine(HolographyGridLineEl line) {
        if (line != null) {
            this.elevationLine = line;
        }
    }

    /**
     * True if each raster line is traversed in azimuth, the lines being stepped in elevation.
     */
    @XmlAttribute(required = true)
    public void setToMoveInAzimuthFirst(boolean azimuthFirst) {
        this.moveInAzimuthFirst = azimuthFirst;
    }

    public boolean isToMoveInAzimuthFirst() {
        return this.moveInAzimuthFirst;
    }

    /**
     * @throws IllegalArgumentException if the time is not positive
     */
    @XmlAttribute(required = true)
    public void setDwellTimeInSeconds(double seconds) {
        // Zero is rejected along with negatives, since a point needs some dwell.
        if (seconds <= 0.0) {
            throw new IllegalArgumentException("Dwell time must be positive; " + seconds +
                                               " is not a valid value.");
        }
        this.dwellSeconds = seconds;
    }

    public double getDwellTimeInSeconds() {
        return this.dwellSeconds;
    }

    /**
     * Every point of the raster, azimuth points times elevation points, is dwelt on once; e.g. 11
     * by 11 points at 10 s gives 1210 s. A new duration is returned on every call.
     */
    public TimeDuration getApproxTimeToTraverse() {
        // The cast to long happens before multiplying so large counts cannot overflow int; e.g.
        // 50000 by 50000 points is 2.5e9, beyond int range.
        long points = (long) azimuthLine.getPointsPerLine() * elevationLine.getPointsPerLine();
        // BigDecimal.valueOf uses the double's shortest decimal text, so a 0.1 s dwell stays
        // exactly 0.1 rather than its binary expansion.
        BigDecimal seconds = BigDecimal.valueOf(dwellSeconds).multiply(BigDecimal.valueOf(points));
        return new TimeDuration(seconds, TimeUnits.SECOND);
    }

    @Override
    public HolographyGrid clone() {
        try {
            HolographyGrid clone = (HolographyGrid) super.clone();
            // Lines are cloned because they are mutable through their setters; sharing them would
            // let a change to one grid alter the other.
            clone.azimuthLine = this.azimuthLine.clone();
            clone.elevationLine = this.elevationLine.clone();
            return clone;
        }
        catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o == null || !o.getClass().equals(this.getClass())) {
            return false;
        }

        HolographyGrid other = (HolographyGrid) o;

        // Dwell times are compared exactly, so values differing only by rounding are unequal.
        return (this.moveInAzimuthFirst == other.moveInAzimuthFirst) &&
               (this.dwellSeconds == other.dwellSeconds) &&
               this.azimuthLine.equals(other.azimuthLine) &&
               this.elevationLine.equals(other.elevationLine);
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + Boolean.valueOf(this.moveInAzimuthFirst).hashCode();
        result = 37 * result + Double.valueOf(this.dwellSeconds).hashCode();
        result = 37 * result + this.azimuthLine.hashCode();
        result = 37 * result + this.elevationLine.hashCode();
        return result;
    }
}
