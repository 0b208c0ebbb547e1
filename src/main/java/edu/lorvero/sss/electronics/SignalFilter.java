package edu.lorvero.sss.electronics;

import edu.lorvero.sss.math.MathUtil;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;

/**
 * Class representing a simple high, low or band pass filter that is usually
 * used to narrow the bandwidth of the output signal in order to limit the
 * range of data processed downhill.
 * <br><br>
 * The proxied range limits of the output are the proxied frequencies that
 * correspond to the limits of the filtered current range.
 */
public class SignalFilter implements SignalProcessor, SignalSource
{
// =============================================================================
// DATA MEMBERS
// =============================================================================
    /** arbitrary name to use as a label for the component in a path */
    private String name;
    /** the frequency ranges the filter lets through */
    private FrequencyRange passBand;
    /** the most recent signal received on this device's input */
    private Signal inputSignal;
    /** the most recent signal received on this device's output */
    private Signal outputSignal;
    /** the pipe that carries input directly to this device */
    private SignalPipe inputPipe;
    /** the pipe that carries output directly from this device */
    private SignalPipe outputPipe;

// =============================================================================
// CONSTRUCTORS
// =============================================================================
    private SignalFilter( String deviceName, FrequencyRange allowableFrequencies )
    {
        // A null name falls back to the passband's text, so two unnamed filters with the same band
        // get the same label.
        name            = ( deviceName == null ) ? allowableFrequencies.toString() : deviceName;
        passBand        = allowableFrequencies;
        inputSignal     = null;
        outputSignal    = null;

        inputPipe       = SignalPipe.makeAndWeldOutputTo( this );
        outputPipe      = SignalPipe.makeAndWeldInputTo( this );
    }

// =============================================================================
// FACTORY CONSTRUCTORS
// =============================================================================
    public static SignalFilter makeHighPass( String deviceName, String minFreqGHz )
    {
        // The upper limit is positive infinity, so everything from minFreqGHz up passes.
        return new SignalFilter( deviceName, new FrequencyRange( new Frequency( minFreqGHz ),
                                                                 new Frequency( MathUtil.POSITIVE_INFINITY ) ) );
    }

    public static SignalFilter makeLowPass( String deviceName, String maxFreqGHz )
    {
        // The lower limit is zero, so everything from zero up to maxFreqGHz passes.
        return new SignalFilter( deviceName, new FrequencyRange( new Frequency( "0.0" ),
                                                                 new Frequency( maxFreqGHz ) ) );
    }

    public static SignalFilter make( String deviceName, String minFreqGHz, String maxFreqGHz )
    {
        return new SignalFilter( deviceName, new FrequencyRange( new Frequency( minFreqGHz ),
                                                                 new Frequency( maxFreqGHz ) ) );
    }

    public static SignalFilter make( String deviceName, FrequencyRange passingRange )
    {
        // The filter keeps a clone rather than the caller's range object.
        return new SignalFilter( deviceName, passingRange.clone() );
    }

// =============================================================================
// ACCESSOR METHODS
// =============================================================================
    public FrequencyRange getPassBand()
    {
        return passBand.clone();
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
     * Just a common mutator method for execute() and executeUpTo();
     */
    private void updateOutputSignal()
    {
        // The input is stored even when null, and then the output is cleared too. This way
        // getMostRecentInput and getMostRecentOutput always reflect the latest run.
        inputSignal = inputPipe.getSignal();
        if ( inputSignal != null )
        {
            outputSignal = filter( inputSignal );
            // The name is appended only if the path does not already end with it, so the same
            // label is not added twice in a row.
            if ( !outputSignal.getDevicePath().endsWith( name ) )
                outputSignal.appendToDevicePath( name );
        }
        else outputSignal = null;
    }

    @Override
    public void executeFromStartOfChainUpTo( SignalProcessor firstUnexecutedDevice )
    {
        // The same stop point is passed upstream unchanged. This method does not update the filter
        // itself.
        inputPipe.executeFromStartOfChainUpTo( firstUnexecutedDevice );
    }

// =============================================================================
// PUBLIC METHODS
// =============================================================================
    /**
     * Executes the filter and returns the output signal.
     * <br><br>
     * First, note that this implementation uses the object's passband
     * instead of its stopband.
     * <p>The filter operation is straightforward. If the input signal is
     * already in the passband, a clone of it is returned unchanged.  Otherwise
     * its range is intersected with the filter's passband.  If the result of
     * that intersection has zero width, then the output signal is nullified,
     * otherwise it is transformed to the new range with a proxied range
     * starting at the proxied frequency that represents the new range's lower
     * limit, and ending at the proxied frequency that represents the new
     * range's upper limit.
     * @param input the signal to be filtered
     * @return a clone of the signal with a range that is the same as the
     *         input signal if it was within the range of frequencies allowed
     *         by the filter, or with a range that is a subset of the input
     *         signal's range.  A nullified clone if the input signal lies
     *         outside of the filter passband.
     */
    public Signal filter( Signal input )
    {
        // All changes are applied to this clone, not to input.
        Signal output  = input.clone();
        FrequencyRange currRange = input.getCurrentRange();
        // A range fully inside the passband returns the clone unchanged. Example: passband 2-4
        // GHz, input 2.5-3 GHz.
        if ( !passBand.contains( currRange ) )
        {
            // Example: passband 2-4 GHz and input 1-3 GHz give 2-3 GHz.
            FrequencyRange newRange = currRange.clone().intersectWith( passBand );
            // A range that meets the passband only at an edge, such as input 1-2 GHz against 2-4
            // GHz, leaves zero width. The output is then nullified.
            if ( newRange.getWidth().getValue().signum() == 0 )
                output.nullify();     // zero width ranges altho not null are invalid
            else
            {
                // Map the limits of the new range onto their proxied frequencies.
                //
                FrequencyRange newProxiedRange =
                    new FrequencyRange( input.getProxiedFrequencyFor( newRange.getLowFrequency() ),
                                        input.getProxiedFrequencyFor( newRange.getHighFrequency() ) );
                // The proxied limits come from the input's own mapping at the new edges, so the
                // current-to-proxied correspondence carries over. The false adds no reversal.
                output.transform( newRange, newProxiedRange, false );
            }
        }

        return output;
    }
}
