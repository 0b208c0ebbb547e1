/*
 * Models a correlator baseband fed by two digital input signals and held by a VLA configuration.
 * Frequency mapping, range reversal, the proxied range and the initial quantization follow input A
 * alone, while the name, polarizations, equality and hash use both inputs. Bandwidths are
 * discrete, from 195.3125 kHz to 50 MHz, and the baseband allows one subband and offers an empty
 * subband grid. The inputs are set only by the two-argument constructor; the no-argument
 * constructor leaves them null for JAXB, which sees them through the annotated private getters.
 */
package edu.lorvero.sss.model.resource.vla;

import edu.lorvero.sss.astronomy.PolarizationType;
import edu.lorvero.sss.electronics.DigitalSignal;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.model.resource.CorrelatorBasebandAbs;
import edu.lorvero.sss.model.resource.CorrelatorConfiguration;
import edu.lorvero.sss.model.resource.CorrelatorSubband;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A correlator baseband fed by a pair of digital input signals.
 */
@XmlRootElement
public class VlaBasebandPair extends CorrelatorBasebandAbs {
    /**
     * Both limits are handed out only as clones from the bandwidth getters below.
     */
    private static final Frequency MIN_BW = new Frequency("195312.5", FrequencyUnits.HERTZ);
    private static final Frequency MAX_BW = new Frequency("50000000.0", FrequencyUnits.HERTZ);
    
    private DigitalSignal inputSignalA;
    private DigitalSignal inputSignalB;
    /**
     * Assigned through setContainer, whose cast makes any configuration other than
     * VlaConfiguration fail with a ClassCastException.
     */
    private VlaConfiguration container = null;
    
    protected VlaBasebandPair(DigitalSignal inputA, DigitalSignal inputB) {
        this();
        initInput(inputA, inputB);
    }
    
    protected VlaBasebandPair() {
        // JAXB needs a default constructor.
    }
    
    private void initInput(DigitalSignal inputA, DigitalSignal inputB) {
        // A null input throws before either field is assigned, so construction never leaves just
        // one input set.
        if (inputA == null || inputB == null) {
            throw new IllegalArgumentException(
                    "Cannot configure correlator baseband with a NULL input signal.");
        }
        setInputSignalA(inputA);
        setInputSignalB(inputB);
    }
    
    @XmlElement
    private DigitalSignal getInputSignalA() {
        return inputSignalA;
    }
    @XmlElement
    private DigitalSignal getInputSignalB() {
        return inputSignalB;
    }

    private void setInputSignalA(DigitalSignal newSignal) {
        inputSignalA = newSignal;
    }
    
    private void setInputSignalB(DigitalSignal newSignal) {
        inputSignalB = newSignal;
    }

    @Override
    public boolean isSinglet() {
        return false;
    }

    @Override
    public String getName() {
        // Joins the two input names with a slash, A first: inputs named X and Y give "X/Y".
        return getInputSignalA().getName() + "/" + inputSignalB.getName();
    }
    
    @Override
    protected CorrelatorConfiguration getContainer() {
        return container;
    }

    @Override
    protected void setContainer(CorrelatorConfiguration newContainer) {
        container = (VlaConfiguration)newContainer;
    }

    @Override
    public FrequencyRange getProxiedRange() {
        return getProxiedRange(getInputSignalA());
    }

    @Override
    public boolean proxiedRangeIsReversed() {
        return getInputSignalA().proxiedRangeIsReversed();
    }

    @Override
    public Frequency getProxiedFrequency(Frequency basebandFrequency) {
        return getProxiedFrequency(getInputSignalA(), basebandFrequency);
    }

    @Override
    public Frequency getFrequency(Frequency proxiedFrequency) {
        return getFrequency(getInputSignalA(), proxiedFrequency);
    }

    @Override
    public Frequency getMinimumBandwidth() {
        return MIN_BW.clone();
    }

    @Override
    public Frequency getMaximumBandwidth() {
        return MAX_BW.clone();
    }

    @Override
    public boolean hasDiscreteBandwidths() {
        return true;
    }

    @Override
    public SortedSet<Frequency> getAllowableBandwidths() {
        SortedSet<Frequency> bws = new TreeSet<Frequency>();
        BigDecimal minHz = getMinimumBandwidth().toUnits(FrequencyUnits.HERTZ);
        double maxHz = getMaximumBandwidth().toUnits(FrequencyUnits.HERTZ).doubleValue();
        bws.add(new Frequency(minHz, FrequencyUnits.HERTZ).normalize());
        // Starting at four times the minimum skips 390625 Hz. The set is 195312.5 Hz, then 781250,
        // 1562500, 3125000, 6250000, 12500000, 25000000 and 50000000 Hz, the same values as the
        // nominal bandwidths in BandwidthCode. Each step doubles an exact binary value, so the
        // double arithmetic stays exact.
        for(double hertz = minHz.doubleValue()*4; hertz <= maxHz; hertz *= 2) {
            bws.add(new Frequency(new BigDecimal(hertz), FrequencyUnits.HERTZ).normalize());
        }
        return bws;
    }

    @Override
    public int getInitialQuantization() {
        return getInputSignalA().getBitDepth();
    }

    @Override
    public List<PolarizationType> getPolarizations() {
        // The list always has two entries, A's polarization first, and they may be equal.
        List<PolarizationType> answer = new ArrayList<PolarizationType>();
        answer.add(getInputSignalA().getPolarization());
        answer.add(getInputSignalB().getPolarization());
        return answer;
    }

    @Override
    public int getMaxSubbandCount() {
        return 1;
    }

    @Override
    public VlaSubband makeNewSubband() {
        return new VlaSubband();
    }

    @Override
    public SortedSet<Frequency> getSubbandGrid() {
        // No subband grid is offered; each call returns a fresh empty set.
        return new TreeSet<Frequency>();
    }

    @Override
    public void addSubband(CorrelatorSubband newSubband) {
        // A subband that is not a VlaSubband fails the cast with a ClassCastException.
        addNewSubband((VlaSubband)newSubband);
    }

    @Override
    protected void createdSubbandsFromPersistentStore() {
        return;
    }
    
    @Override
    public VlaBasebandPair clone() {
        VlaBasebandPair clone = null;
        try {
            clone = (VlaBasebandPair) super.clone();
            // Both inputs are replaced by their own clones, so the copy holds separate signal
            // objects.
            clone.setInputSignalA(getInputSignalA().clone());
            clone.setInputSignalB(getInputSignalB().clone());
            return clone;
        } catch (Exception ex) {
            // Any failure during cloning is rethrown unchecked, wrapping the original exception.
            throw new RuntimeException(ex);
        }
    }
    
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        VlaBasebandPair other = (VlaBasebandPair)o;
        // Input order does not matter once the superclass checks pass: a pair with inputs (X, Y)
        // equals one with (Y, X).
        return  other.getInputSignalA().equals(getInputSignalA()) && other.getInputSignalB().equals(getInputSignalB())  
                || other.getInputSignalA().equals(getInputSignalB()) && other.getInputSignalB().equals(getInputSignalA());
    }
    
    public int hashCode() {
        int result = super.hashCode();
        // Summing the two input hashes keeps the result independent of input order, consistent
        // with the swapped-input case in equals.
        result = 37 * result + (getInputSignalA().hashCode() + getInputSignalB().hashCode()); 
        return result;
    }
}
