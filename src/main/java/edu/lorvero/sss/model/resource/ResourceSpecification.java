/*
 * Bundles three kinds of resource specifications (sky frequency, spectral line and pulsar) in
 * separate lists that JAXB maps to wrapped XML elements. Only the sky frequency list takes part in
 * frequency handling. getSpectrum combines its ranges, and the two modifyToFit methods narrow it
 * to a frequency range or a spectrum and return this for chaining. The spectral line list feeds a
 * semicolon-separated text export, while clone, equals and hashCode treat all three lists
 * together.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencySpectrum;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

@XmlRootElement
public class ResourceSpecification implements Cloneable, XmlSerializable {

    /**
     * Each factory wraps a single specification of one kind. Passing null yields an empty
     * specification instead of a list holding null.
     */
    public static ResourceSpecification makeFrom(SkyFrequencySpecification specs) {
        ResourceSpecification result = new ResourceSpecification();
        if (specs != null) {
            result.skyFrequencySpecs.add(specs);
        }
        return result;
    }

    public static ResourceSpecification makeFrom(SpectralLineSpecification specs) {
        ResourceSpecification result = new ResourceSpecification();
        if (specs != null) {
            result.spectralLineSpecs.add(specs);
        }
        return result;
    }

    public static ResourceSpecification makeFrom(PulsarSpecification specs) {
        ResourceSpecification result = new ResourceSpecification();
        if (specs != null) {
            result.pulsarSpecs.add(specs);
        }
        return result;
    }

    /**
     * Clears the id of every contained specification of all three kinds.
     */
    void clearId() {
        for (SkyFrequencySpecification sfs : skyFrequencySpecs) {
            sfs.clearId();
        }

        for (SpectralLineSpecification sls : spectralLineSpecs) {
            sls.clearId();
        }

        for (PulsarSpecification ps : pulsarSpecs) {
            ps.clearId();
        }
    }

    /**
     * Never null as long as it is set through the setters, since they turn null into an empty
     * list.
     */
    private List<SkyFrequencySpecification> skyFrequencySpecs =
        new ArrayList<SkyFrequencySpecification>();

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show up here; null
     * becomes an empty list.
     */
    public void setSkyFrequencySpecs(List<SkyFrequencySpecification> newSpecs) {
        skyFrequencySpecs = newSpecs == null ? new ArrayList() : newSpecs;
    }
    
    @XmlElementWrapper
    @XmlElement(name = "skyFrequencySpecification")
    public List<SkyFrequencySpecification> getSkyFrequencySpecs() {
        return skyFrequencySpecs;
    }

    private List<SpectralLineSpecification> spectralLineSpecs =
        new ArrayList<SpectralLineSpecification>();

    public void setSpectralLineSpecs(List<SpectralLineSpecification> newSpecs) {
        // Same rule as the sky list: the given list is kept as is, and null becomes empty.
        spectralLineSpecs = newSpecs == null ? new ArrayList() : newSpecs;
    }
    
    @XmlElementWrapper
    @XmlElement(name = "spectralLineSpecification")
    public List<SpectralLineSpecification> getSpectralLineSpecs() {
        return spectralLineSpecs;
    }

    private List<PulsarSpecification> pulsarSpecs =
        new ArrayList<PulsarSpecification>();

    public void setPulsarSpecs(List<PulsarSpecification> newSpecs) {
        // Same rule as the other setters: the given list is kept as is, and null becomes empty.
        pulsarSpecs = newSpecs == null ? new ArrayList() : newSpecs;
    }
    
    @XmlElementWrapper
    @XmlElement(name = "pulsarSpecification")
    public List<PulsarSpecification> getPulsarSpecs() {
        return pulsarSpecs;
    }

    /**
     * Only sky frequency specifications contribute. Each one's range is added as a covered range,
     * so the result is empty when there are none.
     */
    public FrequencySpectrum getSpectrum() {
        FrequencySpectrum result = new FrequencySpectrum();
        for (SkyFrequencySpecification sfs : skyFrequencySpecs) {
            result.addCoveredRange
                (sfs.getFrequencyRange());
        }

        return result;
    }

    /**
     * Takes a FrequencyRange and modifies the sky frequency specifications
     * of this ResourceSpecification so that each is narrowed to its
     * intersection with targetRange. Sky frequency specifications that
     * do not overlap targetRange are removed.
     * @param targetRange A FrequencyRange that defines the new 
     * boundaries of the specifications contained in this instance.
     * @return this ResourceSpecification modified to fit
     * targetRange.
     */
    public ResourceSpecification modifyToFit(FrequencyRange targetRange) {
        modifySkyToFit(targetRange);
        return this;
    }

    private void modifySkyToFit(FrequencyRange targetRange) {
        List<SkyFrequencySpecification> nonOverlappingRanges =
            new ArrayList<SkyFrequencySpecification>();
        for (SkyFrequencySpecification sfs : skyFrequencySpecs) {
            // Narrowing goes through the range object returned by getFrequencyRange. Example:
            // target 2 to 4 narrows spec 1 to 3 down to 2 to 3, while spec 5 to 6 has no overlap
            // and is marked for removal.
            FrequencyRange specRange = sfs.getFrequencyRange();
            if (specRange.contains(targetRange)) {
            }
            if (specRange.overlaps(targetRange)) {
                specRange.intersectWith(targetRange);
            }
            else {
                nonOverlappingRanges.add(sfs);
            }
        }
        // Specs without overlap are removed after the loop, because removing them inside a
        // for-each over the same list would throw ConcurrentModificationException.
        skyFrequencySpecs.removeAll(nonOverlappingRanges);
    }

    /**
     * Takes a FrequencySpectrum and modifies the sky frequency
     * specifications of this ResourceSpecification so that each is
     * wholly contained by the targetSpectrum.  Any portion that is not
     * covered by targetSpectrum is eliminated.
     * @param targetSpectrum A FrequencySpectrum that defines the new 
     * boundaries of the specifications contained in this instance.
     * @return this ResourceSpecification modified to be contained by 
     * targetSpectrum.
     */
    public ResourceSpecification modifyToFit(FrequencySpectrum targetSpectrum) {
        modifySkyToFit(targetSpectrum);
        return this;
    }

    private void modifySkyToFit(FrequencySpectrum targetSpectrum) {
        List<SkyFrequencySpecification> newSpecs =
            new ArrayList<SkyFrequencySpecification>();
        for (SkyFrequencySpecification sfs : skyFrequencySpecs) {
            // Each spec gets a fresh clone of the target, so the caller's spectrum and later
            // iterations are untouched by intersectWith.
            FrequencySpectrum fs = targetSpectrum.clone().
                intersectWith(sfs.getFrequencyRange());
            // One spec can split into several. Example: spec 1 to 3 against a target covering 1 to
            // 1.5 and 2 to 4 yields two cloned specs, 1 to 1.5 and 2 to 3. A spec with no overlap
            // yields none and is dropped.
            for (FrequencyRange coveredRange : fs.getCoveredRanges()) {
                SkyFrequencySpecification newSpec = sfs.clone();
                newSpec.setFrequencyRange(coveredRange);
                newSpecs.add(newSpec);
            }
        }
        // Assigns a new list, so a list obtained earlier from getSkyFrequencySpecs no longer
        // reflects this specification.
        skyFrequencySpecs = newSpecs;
    }

    public String toXml() throws XmlSerializationException {
        try {
            return ModelUtility.getSharedInstance().getJaxbUtility().objectToXmlString(this);
        } catch (JAXBException ex) {
            throw new XmlSerializationException(ex);
        }
    }

    public void writeAsXmlTo(Writer writer) throws JAXBException {
        ModelUtility.getSharedInstance().getJaxbUtility().writeObjectAsXmlTo(writer, this, null);
    }

    public static ResourceSpecification fromXml(String xmlFile)
      throws JAXBException, XMLStreamException, FileNotFoundException {
        // Returns the unmarshalled object directly, with no follow-up initialization step.
        return ModelUtility.getSharedInstance().getJaxbUtility().
            xmlFileToObject(xmlFile, ResourceSpecification.class);
    }

    public static ResourceSpecification fromXml(Reader reader)
      throws JAXBException, XMLStreamException {
        return ModelUtility.getSharedInstance().getJaxbUtility().
            readObjectAsXmlFrom(reader, ResourceSpecification.class, null);
    }

    public void writeSpectralLineText(Writer out) throws IOException {
        // Writes a header comment naming the semicolon-separated columns, then lets each spectral
        // line specification write its own line. Sky and pulsar specifications are not written.
        out.append("# Line name ; Rest frequency ; Rest frame ; ")
            .append("Velocity convention ; Velocity ; Minimum range ; ")
            .append("Channel separation ; Polarization products ; ")
            .append("Additional specifications\n");
        for (SpectralLineSpecification spec : getSpectralLineSpecs()) {
            spec.writeText(out);
        }
    }

    @Override
    public ResourceSpecification clone() {
        ResourceSpecification clone = null;
        try {
            // super.clone copies only the list references. Each list is therefore replaced by a
            // new list of cloned elements so the copy is independent, and any failure is rethrown
            // unchecked.
            clone = (ResourceSpecification)super.clone();
            clone.skyFrequencySpecs = new ArrayList<SkyFrequencySpecification>();
            for (SkyFrequencySpecification sfs : skyFrequencySpecs) {
                clone.skyFrequencySpecs.add(sfs.clone());
            }
            clone.spectralLineSpecs = new ArrayList<SpectralLineSpecification>();
            for (SpectralLineSpecification sls : spectralLineSpecs) {
                clone.spectralLineSpecs.add(sls.clone());
            }
            clone.pulsarSpecs = new ArrayList<PulsarSpecification>();
            for (PulsarSpecification ps : pulsarSpecs) {
                clone.pulsarSpecs.add(ps.clone());
            }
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
        if (o == null) {
            return false;
        }
        // Requires exactly the same class, so a subclass instance never equals a base instance.
        // The three lists then compare element by element in order.
        if (!o.getClass().equals(getClass())) {
            return false;
        }
        ResourceSpecification other = (ResourceSpecification)o;
        return other.skyFrequencySpecs.equals(skyFrequencySpecs)
            && other.spectralLineSpecs.equals(spectralLineSpecs)
            && other.pulsarSpecs.equals(pulsarSpecs);
    }

    @Override
    public int hashCode() {
        // Mixes the three list hashes with the 17/37 scheme over the same fields equals compares,
        // so equal specifications hash alike.
        int result = 17;
        result = 37 * result + skyFrequencySpecs.hashCode();
        result = 37 * result + spectralLineSpecs.hashCode();
        result = 37 * result + pulsarSpecs.hashCode();
        return result;
    }

}
