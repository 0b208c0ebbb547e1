package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.model.RepositoryException;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceCatalog;
import edu.lorvero.sss.model.source.SourceGroup;
import edu.lorvero.sss.validation.Validator;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement
public class MosaicScan extends Scan {

    private static final Logger LOG = LoggerFactory.getLogger(MosaicScan.class);
    private String mosaicName;
    private List<MosaicPosition> positions;

    MosaicScan() {
        mosaicName = "[New Mosaic]";
        positions = new ArrayList<MosaicPosition>();
    }

    public static MosaicScan createFrom(SourceGroup srcGroup) {
        // The cast assumes the factory returns a MosaicScan for MOSAICKING mode.
        MosaicScan scan = (MosaicScan) Scan.createFor(ScanMode.MOSAICKING);

        return scan.configureFrom(srcGroup);
    }

    public static List<MosaicScan> createFrom(SourceCatalog srcCatalog) {
        ArrayList<MosaicScan> scanList = new ArrayList<MosaicScan>();

        for (SourceGroup group: srcCatalog.getGroups()) {
            scanList.add(MosaicScan.createFrom(group));
        }

        return scanList;
    }

    /**
     * Replaces all positions with one per source in the group, converted to equatorial J2000.
     */
    public MosaicScan configureFrom(SourceGroup srcGroup) {
        SourceCatalog srcCat = srcGroup.getCatalog();

        // With no catalog, the mosaic name stays as it was.
        if (srcCat != null) {
            this.setMosaicName(srcCat.getName());
        }

        this.setName(srcGroup.getName());
        this.getPositions().clear();

        try {
            // For each source in the group, append a position to this scan.
            for (Source src: srcGroup.getSources()) {
                try {
                    SkyPosition raDecPos = src.getPosition().toPosition(
                                               CelestialCoordinateSystem.EQUATORIAL,
                                               Epoch.J2000, null, null);
                    MosaicPosition newPos =
                        new MosaicPosition(src.getName(),
                                           raDecPos.getLongitude(),
                                           raDecPos.getLatitude());

                    this.getPositions().add(newPos);
                }
                catch (CoordinateConversionException ex) {
                    LOG.error("Failed to add position for source " +
                              src.getName(), ex);
                }
            }
        }
        catch (RepositoryException ex) {
            LOG.error("Could not fetch sources from a group.", ex);
        }

        return this;
    }

    /** This does NOTHING. */
    @Override
    public void setSource(Source newSource) {
        // do nothing
    }

    /**
     * @return null
     * @see #getXmlTimeSpec
     */
    @Override
    public ScanTimeSpecification getTimeSpec() {
        // Callers get null here, unlike holography scans, which compute a duration.
        return null;
    }

    /** Mosaic scans carry no ScanTimeSpecification, so this returns null. */
    @Override
    @XmlElement(name = "timeSpec")
    ScanTimeSpecification getXmlTimeSpec() {
        return null;
    }

    /** This does NOTHING. */
    @Override
    void setXmlTimeSpec(ScanTimeSpecification newSpec) {
        // do nothing
    }

    /** Sets the name of the mosaic as a String. */
    @XmlAttribute(required = true)
    public void setMosaicName(String newName) {
        // Null or empty names are ignored, so the name is never null and equals and hashCode can
        // use it.
        if ((newName != null) && !newName.isEmpty()) {
            mosaicName = newName;
        }
    }

    /** Gets the name of the mosaic as a String. */
    public String getMosaicName() {
        return mosaicName;
    }

    public void setPositions(List<MosaicPosition> replacementList) {
        // The given list is kept, not copied, so later changes by the caller show in this scan.
        positions =
            (replacementList == null) ? new ArrayList<MosaicPosition>() :
                                           replacementList;
    }

    @XmlElementWrapper
    @XmlElement(name="mosaicPosition")
    public List<MosaicPosition> getPositions() {
        return positions;
    }

    /**
     * Creates a new position in the mosaic and adds it to the end of the list.
     * @return the new, empty position
     */
    public MosaicPosition addPosition() {
        MosaicPosition newPosition = new MosaicPosition();

        getPositions().add(newPosition);

        return newPosition;
    }

    /**
     * Creates a new position in the mosaic and adds it to the end of the list.
     * @param name the name of the new position
     * @param rightAscension the right ascension of the new position
     * @param declination the declination of the new position
     *
     * @return the new position
     */
    public MosaicPosition addPosition(String name,
                                      Longitude rightAscension,
                                      Latitude declination) {
        MosaicPosition newPosition =
            new MosaicPosition(name, rightAscension, declination);

        getPositions().add(newPosition);

        return newPosition;
    }

    /** {@inheritDoc} */
    @Override
    public String toSummaryString() {
        StringBuilder buff = new StringBuilder(super.toSummaryString());
        buff.append(", mosaicName=").append(getMosaicName());
        buff.append(", posCnt=").append(this.getPositions().size());
        return buff.toString();
    }

    /** {@inheritDoc} */
    @Override
    @XmlTransient
    public Validator getValidator() {
        return new SimpleScanValidator();
    }

    /** {@inheritDoc} */
    @Override
    public MosaicScan clone() {
        MosaicScan clone = null;

        try {
            clone = (MosaicScan) super.clone();

            // clone down the position list
            List<MosaicPosition> clonedPositions = new ArrayList<MosaicPosition>();

            for (MosaicPosition pp: this.getPositions()) {
                clonedPositions.add(pp.clone());
            }

            clone.setPositions(clonedPositions);

            return clone;
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;

        if (!super.equals(o))
            return false;

        MosaicScan other = (MosaicScan) o;

        // List equality is order-sensitive; the same positions in another order are not equal.
        return other.getMosaicName().equals(this.getMosaicName()) &&
               other.getPositions().equals(this.getPositions());
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        int result = 37 * super.hashCode();
        result = 37 * result + this.getMosaicName().hashCode();
        result = 37 * result + this.getPositions().hashCode();

        return result;
    }
}
