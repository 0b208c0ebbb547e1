package edu.lorvero.sss.electronics;

import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;

import java.math.BigDecimal;

/**
 * A class representing a signal mixer.
 * <br><br>
 * Mixers shift bandwidth ranges by adding the frequency of a local oscillator
 * signal to, or subtracting the input frequencies from it.
 * <p>The current band is transformed with the local oscillator frequency as a
 * base, where the lower and upper current frequencies are transformed via that
 * base, while the proxied frequency range is normally left as it is.  Only
 * when subtraction would create negative frequencies is the proxied range
 * adjusted.
 */
public class SignalMixer implements SignalProcessor, SignalSource
{
// =============================================================================
// CLASS DATA MEMBERS
// =============================================================================
    private static final String DEFAULT_NAME = "[unnamed-mixer]";

// =============================================================================
// DATA MEMBERS
// =============================================================================
    /** arbitrary name to use as a label for the component in a path */
    private String name;
    /** the most recent signal received on this device's input */
    private Signal inputSignal;
    /** the most recent signal received on this device's output */
    private Signal outputSignal;
    /** the pipe that carries input directly to this device */
    private SignalPipe inputPipe;
    /** the pipe that carries output directly from this device */
    private SignalPipe outputPipe;
    /** the sink that receives the local oscillator signal */
    private SignalProcessorSink loSink;
    /** the frequency of this mixer's local oscillator */
    private Frequency loFreq;
    /** flag that is true when the device is in the middle of getting an update */
    private boolean performingAnUpdateNow;
    /** determines whether or not to use subtraction or addition for the mixing */
    private boolean useSubtraction;

// =============================================================================
// CONSTRUCTORS
// =============================================================================
    private SignalMixer( String deviceName )
    {
        // The name may be null. getName() then derives a name from the local oscillator.
        name            = deviceName;
        inputSignal     = null;
        outputSignal    = null;

        inputPipe       = SignalPipe.makeAndWeldOutputTo( this );
        outputPipe      = SignalPipe.makeAndWeldInputTo( this );

        // The local oscillator arrives through this sink, separate from the main input pipe.
        loSink          = new SignalProcessorSink();
    }

// =============================================================================
// FACTORY CONSTRUCTORS
// =============================================================================
    public static SignalMixer makeAdditiveMixer( String deviceName )
    {
        SignalMixer newMixer    = new SignalMixer( deviceName );
        newMixer.useSubtraction = false;
        return newMixer;
    }

    public static SignalMixer makeSubtractiveMixer( String deviceName )
    {
        SignalMixer newMixer    = new SignalMixer( deviceName );
        newMixer.useSubtraction = true;
        return newMixer;
    }

// =============================================================================
// ACCESSOR METHODS
// =============================================================================
    public SignalPipe getLocalOscillatorInputPipe()
    {
        return loSink.getInputPipe();
    }

    public SignalPipe getInputPipe()
    {
        return inputPipe;
    }

    public SignalPipe getOutputPipe()
    {
        return outputPipe;
    }

    /**
     * Gets a clone of this device's most recent input signal.
     * <p>null can be returned here if the device has not yet been simulated
     * or if the most recent input encountered an error.
     * @return A clone signal object if one can be found, null otherwise
     */
    public Signal getMostRecentInput()
    {
        return inputSignal == null ? null : inputSignal.clone();
    }

    /**
     * Gets a clone of this device's most recent output signal.
     * <p>null can be returned here if the device has not yet been simulated
     * or if the most recent input/output encountered an error.
     * @return A clone signal object if one can be found, null otherwise
     */
    public Signal getMostRecentOutput()
    {
        return outputSignal == null ? null : outputSignal.clone();
    }

    public String getName()
    {
        // An explicit name always wins. Otherwise the name is DEFAULT_NAME until an update records
        // loFreq, and after that it is "mixer-" followed by that frequency's text.
        if ( name != null )
            return name;
        return ( loFreq == null ) ? DEFAULT_NAME : "mixer-" + loFreq.toString();
    }

// =============================================================================
// MUTATOR METHODS
// =============================================================================
    /**
     * temporary (for testing) method to clear out the signal memory.
     */
    public void eraseSignalMemory()
    {
        inputSignal  = null;
        outputSignal = null;
    }

// =============================================================================
// INTERFACE METHODS
// =============================================================================
    @Override
    public Signal getSignal()
    {
        return outputSignal == null ? null : outputSignal.clone();
    }

    @Override
    public void execute()
    {
        updateOutputSignal();
        outputPipe.execute();
    }

    @Override
    public void executeUpTo( SignalProcessor firstUnexecutedDevice )
    {
        if ( firstUnexecutedDevice == this ) return;
        updateOutputSignal();
        outputPipe.executeUpTo( firstUnexecutedDevice );
    }

    /**
     * Just a common mutator method for execute() and executeUpTo().
     * This is also slightly complicated as the mixer's name may depend on its
     * local oscillator frequency, so we set the flag performingAnUpdateNow,
     * which tells mix() to record the current local oscillator frequency.
     */
    private void updateOutputSignal()
    {
        inputSignal = inputPipe.getSignal();
        if ( inputSignal != null )
        {
            // The flag lets mix() record loFreq only during an update. A direct public call to
            // mix() therefore does not rename an unnamed mixer.
            performingAnUpdateNow   = true;
            outputSignal            = mix( inputSignal );
            performingAnUpdateNow   = false;

            // getName() is read after mix() because an unnamed mixer's name depends on the loFreq
            // just recorded.
            String deviceName = getName();
            if ( !outputSignal.getDevicePath().endsWith( deviceName ) )
                outputSignal.appendToDevicePath( deviceName );
        }
        else outputSignal = null;
    }

    @Override
    public void executeFromStartOfChainUpTo( SignalProcessor firstUnexecutedDevice )
    {
        inputPipe.executeFromStartOfChainUpTo( firstUnexecutedDevice );
    }

// =============================================================================
// PUBLIC METHODS
// =============================================================================
    /**
     * This does the mixing and also performs a pipeline simulation in order
     * to obtain signal's local oscillator frequency.
     * @param input the input signal to mix
     * @return a clone of the input signal with a current range that represents
     *         the mixed bandwidth, an unchanged clone if there is no local
     *         oscillator signal, or null if input is null
     */
    public Signal mix( Signal input )
    {
        // TODO: signal inversions will necessitate further work here
        if ( input == null ) return null;

        Signal output = null;
        // This runs the oscillator chain up to, but not into, this mixer, so the sink holds a
        // current signal without re-entering this device.
        loSink.executeFromStartOfChainUpTo( this );
        Signal loSignal = loSink.getMostRecentSignal();
        // Without an oscillator signal no mixing happens, and the input passes on as an unchanged
        // clone.
        if ( loSignal == null )
            return input.clone();
        else
        {
            FrequencyRange currRange = input.getCurrentRange();
            // The oscillator frequency is the center of the oscillator signal's range. Example:
            // 9.9-10.1 GHz gives 10 GHz.
            Frequency mixerFreq = loSignal.getCurrentRange().getCenterFrequency();

            if ( performingAnUpdateNow )
                loFreq = mixerFreq.clone();
            Frequency mix1 = null;
            Frequency mix2 = null;

            if ( useSubtraction )
            {
                Frequency currHigh = currRange.getHighFrequency();
                // With the oscillator at or above the top edge, both differences stay
                // non-negative. Example: oscillator 10 GHz and input 2-3 GHz give mix1 8 and mix2
                // 7 GHz. The low edge yields the higher frequency, which is why the transform is
                // reversed.
                if ( mixerFreq.compareTo( currHigh ) >= 0 )
                {
                    // mix1 starts from a clone, leaving mixerFreq for mix2.
                    mix1 = mixerFreq.clone().subtract( currRange.getLowFrequency() );
                    mix2 = mixerFreq.subtract( currHigh );
                }
                else
                    output = handleMixingThatCreatesNegativeFrequencies( input, loSignal );
            }
            else
            {
                // Additive mixing shifts the band up without reversal. Example: 10 GHz with 2-3
                // GHz gives 12-13 GHz.
                mix1 = mixerFreq.clone().add( currRange.getLowFrequency() );
                mix2 = mixerFreq.add( currRange.getHighFrequency() );
            }
            // output is already set only when the negative-frequency helper ran. Otherwise the
            // reversal flag follows useSubtraction, and the proxied range passes on as is.
            if ( output == null )
                output = input.clone().transform( new FrequencyRange( mix1, mix2 ),
                                                  input.getProxiedRange(), useSubtraction );
        }
        return output;
    }

// =============================================================================
// HELPER METHODS
// =============================================================================

    /**
     * Handles subtractive mixing where the local oscillator frequency lies
     * below the top of the input range.
     */
    private Signal handleMixingThatCreatesNegativeFrequencies( Signal input, Signal loSignal )
    {
        // The transform starts reversed, as for ordinary subtraction. Only the branches below
        // clear the flag.
        boolean reversingTransformation = true;
        FrequencyRange currRange = input.getCurrentRange();
        FrequencyRange proxiedRange = input.getProxiedRange();
        Frequency mixerFreq = loSignal.getCurrentRange().getCenterFrequency();
        FrequencyUnits mixerUnits = mixerFreq.getUnits();

        BigDecimal mixerValue = mixerFreq.getValue();
        // The edges are converted to the oscillator's units so the BigDecimal comparisons and
        // differences share one scale.
        BigDecimal lowValue = currRange.getLowFrequency().toUnits( mixerUnits );
        BigDecimal highValue = currRange.getHighFrequency().toUnits( mixerUnits );
        Frequency mix1;
        Frequency mix2;

        // If the mixer lies at or below the range, the new band is the input
        // band shifted down by the mixer frequency, without reversal.
        //
        if ( mixerValue.compareTo( lowValue ) <= 0 )
        {
            // With the oscillator at or below the low edge, the band is the input minus the
            // oscillator, and no reversal applies. Example: oscillator 1 GHz and input 2-3 GHz
            // give mix1 2 and mix2 1 GHz.
            mix1 = new Frequency( highValue.subtract( mixerValue ), mixerUnits );
            mix2 = new Frequency( lowValue.subtract( mixerValue ), mixerUnits );
            reversingTransformation = false;
        }

        // If the mixer lies within the range, the part below the mixer folds
        // over onto the part above it, so the new band runs from zero up to
        // the larger distance between the mixer and a range boundary
        // *************************************************************************
        else
        {
            // The greatest divergence distance will determine which boundary
            // will become the mixed central frequency...
            //
            BigDecimal diffHigh = highValue.subtract( mixerValue );
            // Here the oscillator lies strictly inside the input. Example: oscillator 2.5 GHz and
            // input 2-4 GHz give diffHigh 1.5 and diffLow 0.5, so the band becomes 0-1.5 GHz.
            BigDecimal diffLow = mixerValue.subtract( lowValue );
            BigDecimal biggerDiff = diffHigh.compareTo( diffLow ) > 0 ? diffHigh : diffLow;
            mix1 = new Frequency( BigDecimal.ZERO, mixerUnits );
            mix2 = new Frequency( biggerDiff, mixerUnits );
            // Because mix1 is zero, mix2 is also the new band's width, and the proxied range
            // shrinks to that width.
            Frequency newWidth = mix2.clone();

            // The lower part of the input dominates: keep the proxied range
            // anchored at the end that maps to the input's low boundary.
            //
            if ( diffHigh.compareTo( diffLow ) <= 0 )
            {
                // The lower part dominates, ties included, and the transform stays reversed. When
                // the proxied range is reversed, its high end goes with the input's low edge, so
                // that end is kept. Example: proxied 100-102 GHz with width 1.5 gives 100.5-102
                // GHz.
                if ( input.proxiedRangeIsReversed() )
                {
                    Frequency pHigh = proxiedRange.getHighFrequency();
                    proxiedRange.set( pHigh.clone().subtract( newWidth ), pHigh );
                }
                else
                {
                    // When the proxied range is not reversed, its low end is kept. Example:
                    // 100-102 GHz with width 1.5 gives 100-101.5 GHz.
                    Frequency pLow = proxiedRange.getLowFrequency();
                    proxiedRange.set( pLow, pLow.clone().add( newWidth ) );
                }
            }

            // Otherwise the upper part dominates: keep the proxied range
            // anchored at the end that maps to the input's high boundary,
            // and the mapping is not reversed.
            //
            else
            {
                // The upper part dominates, so the proxied end tied to the input's high edge is
                // kept. That is the low end when reversed and the high end otherwise, and the
                // transform is not reversed.
                if ( input.proxiedRangeIsReversed() )
                {
                    Frequency pLow = proxiedRange.getLowFrequency();
                    proxiedRange.set( pLow, pLow.clone().add( newWidth ) );
                }
                else
                {
                    Frequency pHigh = proxiedRange.getHighFrequency();
                    proxiedRange.set( pHigh.clone().subtract( newWidth ), pHigh );
                }
                reversingTransformation = false;
            }
        }

        // proxiedRange is narrowed only in the inside-oscillator branch. In the below-range branch
        // it is used as read from input.
        return input.clone().transform( new FrequencyRange( mix1, mix2 ),
                                        proxiedRange, reversingTransformation );
    }
}
