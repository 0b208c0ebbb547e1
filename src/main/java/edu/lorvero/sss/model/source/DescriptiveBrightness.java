/*
 * Publishes polarization, valid frequency range, and peak and total flux densities as JAXB
 * elements, in the order set by propOrder. Each override only forwards to SourceBrightness, where
 * the values live. The annotations on the setters are what make these properties serialize. Point
 * brightness extends this class directly, and area brightness extends it to add shape.
 */
package edu.lorvero.sss.model.source;

import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.FluxDensity;
import edu.lorvero.sss.measure.FrequencyRange;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = {"polarization", "validFrequency", "peakFluxDensity", "totalFluxDensity"})
public abstract class DescriptiveBrightness extends SourceBrightness {
    // Package-private, so subclasses must live in this package.
    DescriptiveBrightness() {
        // Nothing needed
    }

    @Override
    @XmlElement
    public void setPolarization(StokesParameter newPolarization) {
        super.setPolarization(newPolarization);
    }

    @Override
    @XmlElement
    public void setValidFrequency(FrequencyRange newRange) {
        super.setValidFrequency(newRange);
    }

    @Override
    @XmlElement
    public void setPeakFluxDensity(FluxDensity newDensity) {
        super.setPeakFluxDensity(newDensity);
    }

    @Override
    @XmlElement
    public void setTotalFluxDensity(FluxDensity newDensity) {
        super.setTotalFluxDensity(newDensity);
    }

    @Override
    public StokesParameter getPolarization() {
        return super.getPolarization();
    }

    @Override
    public FrequencyRange getValidFrequency() {
        return super.getValidFrequency();
    }

    @Override
    public FluxDensity getPeakFluxDensity() {
        return super.getPeakFluxDensity();
    }

    @Override
    public FluxDensity getTotalFluxDensity() {
        return super.getTotalFluxDensity();
    }
}
