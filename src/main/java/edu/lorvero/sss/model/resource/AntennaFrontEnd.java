/*
 * Models a receiver front end that yields one signal stream per polarization, built as a chain of
 * signal pipes. Without a local oscillator, each polarization's RadioSource feeds its output pipe
 * directly. With one, the oscillator path feeds a manifold that splits it to one mixer per
 * polarization, and each mixer combines that oscillator leg with the polarization's RadioSource.
 * execute asks every output pipe to run its chain. A RadioSource returns a signal only while the
 * front end is on. A static factory builds EVLA front ends from per-band multipliers and filter
 * ranges.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.astronomy.PolarizationType;
import edu.lorvero.sss.electronics.LocalOscillatorPath;
import edu.lorvero.sss.electronics.Signal;
import edu.lorvero.sss.electronics.SignalManifold;
import edu.lorvero.sss.electronics.SignalMixer;
import edu.lorvero.sss.electronics.SignalPipe;
import edu.lorvero.sss.electronics.SignalSource;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AntennaFrontEnd {

    private ReceiverBand receiverBand;
    private Signal signalTemplate;
    private LocalOscillatorPath loSignalPath;
    private SignalManifold loSignalFork;
    private boolean useSubtractiveMixers;
    private HashMap<PolarizationType, SignalMixer> mixers;
    private HashMap<PolarizationType, SignalPipe> outputs;
    
    /**
     * Starts false, so every RadioSource yields null until turnOn is called.
     */
    private boolean isOn;

    //
    // constructor
    //
    
    public AntennaFrontEnd(ReceiverBand band, Set<PolarizationType> polarizations) {
        // Builds a front end with no oscillator, so the multiplier and filter are unused here;
        // mixDown is true, which still decides the formula in
        // suggestLOFrequencyToMoveOutputCenterTo.
        this(band, polarizations, null, 1, null, true);
    }
    
    public AntennaFrontEnd(ReceiverBand band, Set<PolarizationType> polarizations, SignalSource localOscillator, 
                           int loMultiplier, FrequencyRange filterRange, boolean mixDown) {
        
        receiverBand        = band;
        // Spans the band's tuning limits with an unspecified polarization; each RadioSource clones
        // it for its own polarization, so this and receiverBand must be set before the init
        // methods run.
        signalTemplate      = new Signal(receiverBand.getTuningLimits(), PolarizationType.UNSPECIFIED);
        // Assigned before initForLocOsc, because that method reads it to choose subtractive or
        // additive mixers.
        useSubtractiveMixers = mixDown;
        outputs      = new HashMap<PolarizationType, SignalPipe>(); 
        
        if(localOscillator == null) {
            initForNoLocOsc(polarizations);
        }
        else {
            initForLocOsc(polarizations, localOscillator, loMultiplier, filterRange);
        }
    }
    
    private void initForNoLocOsc(Set<PolarizationType> polarizations) {
        
        // With no oscillator, loSignalPath and mixers stay null; the null path is what sends
        // suggestLOFrequencyToMoveOutputCenterTo to its direct formula.
        loSignalPath        = null;
        loSignalFork        = null;
        mixers              = null;
        
        for(PolarizationType p : polarizations) {
            // Each output pipe is welded straight to its own RadioSource, so the chain is one pipe
            // long.
            outputs.put(p, SignalPipe.makeAndWeldInputTo(new RadioSource(p)));
        }
    }
    
    private void initForLocOsc(Set<PolarizationType> polarizations,  SignalSource LO,
                               int mult, FrequencyRange filterRange) {
        
        int                         outputCount = polarizations.size();
        
        loSignalPath            = new LocalOscillatorPath(LO, mult, filterRange);
        // The manifold gets exactly one output per polarization; outFork below hands them out in
        // iteration order, so each mixer gets a distinct leg and the index stays within the count.
        loSignalFork            = new SignalManifold(outputCount);
        loSignalFork.getInputPipe().connectInputTo(loSignalPath);
        mixers              = new HashMap<PolarizationType, SignalMixer>(); 
        int                         outFork = 0;
        
        for(PolarizationType p : polarizations) {
            SignalMixer          mixer = 
                (useSubtractiveMixers ? 
                    SignalMixer.makeSubtractiveMixer("mix-down") :
                    SignalMixer.makeAdditiveMixer("mix-up")
                );
            // The output pipe is welded to the mixer's output, so the pipe stored in outputs is
            // the end of the mixer chain.
            SignalPipe           output = SignalPipe.makeAndWeldInputTo(mixer.getOutputPipe());
            mixers.put(p, mixer);
            outputs.put(p, output);
            
            mixer.getInputPipe().connectInputTo(new RadioSource(p));
            // Post-increment gives the first polarization fork output 0, the second output 1, and
            // so on.
            mixer.getLocalOscillatorInputPipe().connectInputTo(loSignalFork.getOutputPipe(outFork++));
        }
    }
    
    //
    // helpful initilization for Evla telescopes
    //
    
    // multiplier represents the ALMA & Beyond multipliers by the pretiplexers that we lump in with receivers
    // x2 for EVLA K on and x3 for EVLA Ka and Q
    private static final Map<ReceiverBand, Integer> EVLA_LO_MULTIPLIERS = new HashMap<ReceiverBand, Integer>();
    
    // filters are specified in ALMA & Beyond for the loLibration process in the pretiplexers
    // those are built into the receiver for the EVLA
    private static final Map<ReceiverBand, FrequencyRange> EVLA_LO_FILTERS; 

    static {
        // multiplier represents the ALMA & Beyond multipliers by the pretiplexers that we lump in with receivers
        // x2 for EVLA K on and x3 for EVLA Ka and Q
        EVLA_LO_MULTIPLIERS.put(ReceiverBand.EVLA_Q, 3);
        EVLA_LO_MULTIPLIERS.put(ReceiverBand.EVLA_Ka, 3);
        EVLA_LO_MULTIPLIERS.put(ReceiverBand.EVLA_K, 2);

        // filters are specified in ALMA & Beyond for the loLibration process in the pretiplexers
        // those are built into the receiver for the EVLA
        EVLA_LO_FILTERS = new HashMap<ReceiverBand, FrequencyRange>();
        EVLA_LO_FILTERS.put(ReceiverBand.EVLA_Q, 
            new FrequencyRange(new Frequency("47.999"), new Frequency("58.501")));
        EVLA_LO_FILTERS.put(ReceiverBand.EVLA_Ka, 
            new FrequencyRange(new Frequency("43.999"), new Frequency("49.001")));
        EVLA_LO_FILTERS.put(ReceiverBand.EVLA_K, 
            new FrequencyRange(new Frequency("29.999"), new Frequency("36.001")));
    } 
    public static Map<ReceiverBand, AntennaFrontEnd> makeEvlaFrontEnds(Map<ReceiverBand, SignalSource> loSignals) {
        
        HashMap<ReceiverBand, AntennaFrontEnd> frontEnds = new HashMap<ReceiverBand, AntennaFrontEnd>();
        
        for(ReceiverBand band : TelescopeType.EVLA.getReceivers()) {
            
            // Bands with no entry get multiplier 1, and EVLA_LO_FILTERS.get gives them a null
            // filter range.
            int                 multiplier = (EVLA_LO_MULTIPLIERS.containsKey(band) ? EVLA_LO_MULTIPLIERS.get(band) : 1);
            FrequencyRange      filterRange = EVLA_LO_FILTERS.get(band);
            
            frontEnds.put(band, 
                new AntennaFrontEnd(band, band.getPolarizations(), loSignals.get(band), multiplier, filterRange, true));
        }
        
        return frontEnds;
    }
    
    //
    // info
    //
    
    public ReceiverBand getBand() { 
        return receiverBand;
    }
    
    public Set<PolarizationType> getPolarizations() {
        // Returns a new set, so callers cannot change the keys of outputs.
        return new HashSet<PolarizationType>(outputs.keySet());
    }
    
    public SignalPipe getOuputPipe(PolarizationType polarizationType) {
        // Returns null for a polarization this front end was not built with.
        return outputs.get(polarizationType);
    }
    
    public LocalOscillatorPath getLocalOscillatorPath() {
        return loSignalPath;
    }
    
    /**
     * With no oscillator path, a subtractive front end suggests ifCenter plus the band's nominal
     * center, and an additive one suggests ifCenter minus it. For example, center 22 and target 3
     * give 25 in the subtractive case. The arithmetic is done on a clone of ifCenter.
     */
    public Frequency suggestLOFrequencyToMoveOutputCenterTo(Frequency ifCenter) {
        
        Frequency                       loFreq = null;
        Frequency                       currCtr = receiverBand.getNominalRange().getCenterFrequency();
        
        if(loSignalPath == null) {
            loFreq = (useSubtractiveMixers ? 
                (ifCenter.clone().add(currCtr)) : 
                (ifCenter.clone().subtract(currCtr))
                );
        }
        else {
            // With an oscillator path, the calculation is passed to the path, which holds the
            // multiplier and filter range.
            loFreq = (useSubtractiveMixers ? 
                loSignalPath.getLOFreqToMoveCenterViaSubtraction(currCtr, ifCenter) : 
                loSignalPath.getLOFreqToMoveCenterViaAddition(currCtr, ifCenter)
                );
        }
        
        return loFreq;
    }
    
    //
    // runner
    //
    
    public void execute() {
        // Runs every output's chain; the order follows the HashMap and is not defined.
        for(SignalPipe output : outputs.values()) {
            output.executeFromStartOfChainUpTo(null);
        }
    }
    
    public boolean isOn() {
        return isOn;
    }
    
    public boolean isOff() {
        return !isOn;
    }
    
    public void turnOn() {
        isOn = true;
    }
    
    public void turnOff() {
        isOn = false;
    }
    
    //
    // define root sources
    //
    
    private class RadioSource implements SignalSource {
        
        private Signal               signal;
        
        RadioSource(PolarizationType p) {
            signal = signalTemplate.clone(p);
            // Tags the device path as band name, a dash, and polarization name.
            signal.appendToDevicePath(receiverBand.name() + "-" + p.name());
        }
        
        @Override
        public Signal getSignal() {
            // When the front end is off, this returns null; when it is on, each call returns a
            // fresh clone of the stored signal.
            return (isOn ? signal.clone() : null);
        }
    }
}
