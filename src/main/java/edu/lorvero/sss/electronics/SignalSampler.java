package edu.lorvero.sss.electronics;

import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;

import java.math.BigDecimal;

/**
 * <p>
 * <h1>{@link SignalSampler} Purpose</h1>
 * </p>
 * <p>
 * Maintains the state of an analog-to-digital converter (ADC) device for the
 * purpose of executing the device by sampling a signal it receives as input.
 * </p>
 * <p>
 * <h1>Design Considerations</h1>
 * </p>
 * <p>
 * The local oscillator of the virtual mixer is a signal
 * whose frequency is the sampling rate. No tuner is used.
 * </p>
 * <p>
 * <h1>Major Datamembers</h1>
 * </p>
 * <p>
 * Most-recent input and output signals.
 * </p>
 * <p>
 * This signal processor's input and output pipes.
 * </p>
 * 
 */
public class SignalSampler
    implements SignalProcessor, SignalSource {

    // =========================================================================
    //
    // DATAMEMBERS
    //
    // =========================================================================

    // -- Instance datamembers -----------------------------------------------

    private String                     name;
    /** Specifies the resolution of the sampling. */
    private int                        bitsPerSample;
    /** Number of samples to take per second. */
    private Frequency                  samplingRate;
    /**
     * Mixes the input signal with a signal at the sampling rate before
     * it is converted to a digital signal. The only exception is when the
     * input signal has both of its bounding frequencies set to zero; such a
     * signal is passed on unmixed.
     */
    private SignalMixer                virtualMixer;
    /**
     * Last signal read from the input pipe; null before any run or when no signal arrived.
     */
    private Signal                     inputSignal;
    /**
     * Sampled form of inputSignal; getters hand out clones so callers cannot change it.
     */
    private DigitalSignal              outputSignal;
    /**
     * Welded to this sampler at construction; only its upstream side can be rewired.
     */
    private SignalPipe                 inputPipe;
    /**
     * Welded to this sampler as its source; only its downstream side can be rewired.
     */
    private SignalPipe                 outputPipe;
 
    // =========================================================================
    //
    // CONSTRUCTORS
    //
    // =========================================================================

    public SignalSampler(String deviceName,
                         int numberOfBitsPerSample,
                         Frequency samplesPerSecond) {

        // With no name given, one is built from the bit count and rate, so two samplers with equal
        // settings get equal names.
        this.name          =
            (deviceName == null)
            ? (numberOfBitsPerSample + "-bit-at-" + samplesPerSecond)
            : deviceName;
        this.bitsPerSample = numberOfBitsPerSample;
        // The rate is cloned so that later changes to the caller's Frequency do not alter this
        // sampler.
        this.samplingRate  = samplesPerSecond.clone();
        this.virtualMixer  = SignalMixer.makeSubtractiveMixer(null);
        this.inputSignal   = null;
        this.outputSignal  = null;
        // Both pipes are welded before resetMixerLO runs, but neither depends on the mixer; only
        // the LO feed does.
        this.inputPipe     = SignalPipe.makeAndWeldOutputTo(this);
        this.outputPipe    = SignalPipe.makeAndWeldInputTo(this);
        // Must run after virtualMixer is built, since it rewires that mixer's LO input pipe.
        resetMixerLO();
    }

    // =========================================================================
    //
    // METHODS
    //
    // =========================================================================

    /** Feeds the virtual mixer's LO with a signal at the sampling rate. */
    private void resetMixerLO() {
        // The anonymous source reads samplingRate each time it is asked, so the LO follows the
        // field's value rather than a fixed snapshot.
        this.virtualMixer.getLocalOscillatorInputPipe().connectInputTo(
            new SignalSource() {
                @Override
                public Signal getSignal() {
                    return new Signal(SignalSampler.this.samplingRate);
                }
            }
        );
    }
    
    /**
     * Same rules as SignalPipe.setName: reference compare, and a null name throws while an empty
     * name is ignored.
     */
    public void setName(String newName) {
                
        if ((newName != this.name)  &&  newName.length() > 0) {
            this.name = newName;
        }
    }
    
    public String getName() {
        return this.name;
    }
    
    public SignalPipe getInputPipe() {
        return this.inputPipe;
    }

    public SignalPipe getOutputPipe() {
        return this.outputPipe;
    }

    /**
     * Clones so that callers cannot change the stored signal.
     */
    public Signal getMostRecentInput() {
        return (this.inputSignal == null) ? null : this.inputSignal.clone();
    }

    public DigitalSignal getMostRecentOutput() {
        return (this.outputSignal == null) ? null : this.outputSignal.clone();
    }

    /**
     * Erases the input and output signal.
     */
    public void eraseSignalMemory() {
        this.inputSignal  = null;
        this.outputSignal = null;
    }

    /**
     * @return a clone of the current output signal, or null if this
     *     signal sampler has no output signal
     * @see SignalSource#getSignal()
     */
    @Override
    public Signal getSignal() {
        // Same value as getMostRecentOutput, returned as the SignalSource type for downstream
        // pipes.
        return (this.outputSignal == null) ? null : this.outputSignal.clone();
    }

    /**
     * Samples the signal at this {@link SignalSampler}'s input, updating
     * the output signal, and then executes the chain from this processor's
     * output pipe.
     * 
     * @see SignalProcessor#execute()
     */
    @Override
    public void execute() {
        // Sampling must come before the downstream run so later devices read the fresh output.
        updateOutputSignal();
        this.outputPipe.execute();
    }
    
    /**
     * Samples the signal at this {@link SignalSampler}'s input, updating
     * the output signal, and executes the chain from this processor's
     * output pipe, stopping before the given device. Does nothing if the
     * given device is this sampler.
     * 
     * @see SignalProcessor#executeUpTo(SignalProcessor)
     */
    @Override
    public void executeUpTo(SignalProcessor firstUnexecutedDevice) {

        // Stopping here leaves both this sampler and everything below it unexecuted.
        if (firstUnexecutedDevice == this) {
            return;
        }

        updateOutputSignal();
        this.outputPipe.executeUpTo(firstUnexecutedDevice);
    }

    /**
     * Updates the output signal of this sampler by sampling the current
     * signal, which this method gets from the sampler's input pipe.
     */
    private void updateOutputSignal() {

        // Overwritten every call, so a missing input clears the previous output as well.
        this.inputSignal = this.inputPipe.getSignal();

        if (this.inputSignal != null) {
            
            this.outputSignal = sample(this.inputSignal);
            
            // Avoids appending this name twice when the same signal object passes through again.
            if (! this.outputSignal.getDevicePath().endsWith(this.name)) {
                this.outputSignal.appendToDevicePath(this.name);
            }
        }
        else {
            this.outputSignal = null;
        }
    }

    /**
     * Executes the signal chain that leads to this {@link SignalSampler}'s
     * input, from its start, up to the given device.
     * 
     * @see SignalProcessor#executeFromStartOfChainUpTo(SignalProcessor)
     */
    @Override
    public void executeFromStartOfChainUpTo(SignalProcessor firstUnexecutedDevice) {

        // Runs the upstream devices only; the sampler itself runs when that chain reaches it
        // through its input pipe.
        this.inputPipe.executeFromStartOfChainUpTo(firstUnexecutedDevice);
    }

    /**
     * Produces a digital signal from the given input signal, using this
     * sampler's sampling rate and bits per sample.
     * If the input signal's current range has both bounding frequencies
     * equal to zero, a clone of the input signal is converted unmixed;
     * otherwise the input signal is first passed through the virtual mixer.
     * 
     * @param input The input signal to be output as a digital signal.
     * 
     * @return A digital signal representation of the given input,
     *     or <code>null</code> if <code>input</code> is <code>null</code>.
     */
    public DigitalSignal sample(Signal input) {

        DigitalSignal output = null;

        if (input != null) {

            // Holds either a clone or the mixed result, so the caller's input signal is never
            // changed.
            Signal temp = null;
            
            FrequencyRange inputRange = input.getCurrentRange();
            
            // compareTo is used instead of equals so that BigDecimal zeros with different scale,
            // such as 0 and 0.00, both count as zero.
            if ((inputRange.getLowFrequency().getValue().compareTo(BigDecimal.ZERO)
                 == 0)  &&
                (inputRange.getHighFrequency().getValue().compareTo(BigDecimal.ZERO)
                 == 0)) {
                
                // A zero-width range at zero passes through unmixed, as the virtualMixer field
                // documents.
                temp = input.clone();
            }
            else {
                temp = this.virtualMixer.mix(input);
            }
            
            // The rate is passed by reference, not cloned.
            output = new DigitalSignal(temp, this.samplingRate, this.bitsPerSample);
        }

        return output;
    }
}
