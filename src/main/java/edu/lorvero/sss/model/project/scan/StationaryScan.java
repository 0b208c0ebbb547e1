package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.SimpleSkyPosition;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.validation.Validator;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A scan that holds the antennas at a fixed azimuth and elevation instead of tracking a source.
 * Its source is made from those angles, so no catalog source is ever set.
 */
@XmlRootElement
@XmlType(propOrder = { "azimuth", "elevation" })
public class StationaryScan extends Scan {

    // Neither angle is ever null: the constructor and both setters assign a non-null value.
    private Longitude azimuth;
    private Latitude elevation;

    // JAXB needs a no-argument constructor; other callers use Scan.createFor.
    StationaryScan() {
        azimuth = new Longitude();
        elevation = new Latitude();
    }

    // stationary scans have no catalog source; the new source is ignored
    @Override
    public void setSource(Source newSource) {
    }

    /**
     * A new source, named after the scan, whose position is this scan's azimuth and elevation;
     * the time does not matter.
     */
    @Override
    public Source getSource(Date dateTime) {
        // A horizontal-system position holds azimuth as longitude and elevation as latitude.
        SimpleSkyPosition pos = new SimpleSkyPosition(CelestialCoordinateSystem.HORIZONTAL, Epoch.J2000);
        // The angles are cloned, so changing the returned source leaves this scan's angles
        // unchanged.
        pos.setLongitude(azimuth.clone());
        pos.setLatitude(elevation.clone());

        // A new source is built on each call, so edits to it are not kept by the scan.
        Source src = new Source(getName());
        src.getCentralSubsource().setPosition(pos);
        return src;
    }

    public void setAzimuth(Longitude newAzimuth) {
        // A null azimuth becomes a new default Longitude, keeping the field non-null.
        azimuth = (newAzimuth == null) ? new Longitude() : newAzimuth;
    }

    public Longitude getAzimuth() {
        return azimuth;
    }

    public void setElevation(Latitude newElevation) {
        // A null elevation becomes a new default Latitude, keeping the field non-null.
        elevation = (newElevation == null) ? new Latitude() : newElevation;
    }

    public Latitude getElevation() {
        return elevation;
    }

    @Override
    public String toSummaryString() {
        StringBuilder buff = new StringBuilder(super.toSummaryString());
        buff.append(", az=").append(azimuth);
        buff.append(", el=").append(elevation);
        return buff.toString();
    }

    @Override
    @XmlTransient
    public Validator getValidator() {
        // A new validator is returned on each call.
        return new SimpleScanValidator();
    }

    @Override
    public StationaryScan clone() {
        StationaryScan clone = null;
        try {
            clone = (StationaryScan) super.clone();
            // Copies the angles, so the clone and this scan do not share mutable angle objects.
            clone.azimuth = azimuth.clone();
            clone.elevation = elevation.clone();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return clone;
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
        // rejected other classes.
        StationaryScan other = (StationaryScan) o;
        return other.azimuth.equals(azimuth) && other.elevation.equals(elevation);
    }

    @Override
    public int hashCode() {
        int result = 37 * super.hashCode();
        // Hashes the same fields equals compares.
        result = 37 * result + azimuth.hashCode();
        result = 37 * result + elevation.hashCode();
        return result;
    }
}
