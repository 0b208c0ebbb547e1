package edu.lorvero.sss.electronics;

import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;

import java.math.BigDecimal;

/**
 * Class representing a signal multiplier.
 * <br><br>
 * Multipliers are used to multiply signal frequencies by a given real number,
 * which is constant for the lifetime of the device.
 * <p>The current band is transformed with the multiplied frequency as a base.
 * That is, the lower and upper current frequencies are both multiplied, but
 * the proxied frequency range remains linked to the original band.
 */
public class SignalMultiplier implements SignalProcessor, SignalSource
{
// =============================================================================
// DATA MEMBERS
// =============================================================================
    /** arbitrary name to use as a label for the component in a path */
    private String name;
    /** the number to use do do the multiplication with */
    private BigDecimal multiplier;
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
    public SignalMultiplier( String deviceName, BigDecimal multiplicationFactor )
    {
        // A null name becomes "x" plus the factor's text, so factor 2.5 gives "x2.5".
        name            = ( deviceName == null ) ? "x" + multiplicationFactor : deviceName;
        multiplier      = multiplicationFactor;
        inputSignal     = null;
        outputSignal    = null;

        inputPipe       = SignalPipe.makeAndWeldOutputTo( this );
        outputPipe      = SignalPipe.makeAndWeldInputTo( this );
    }

    public SignalMultiplier( String deviceName, String multiplicationFactor )
    {
        // BigDecimal parses the string exactly. Text that is not a number throws
        // NumberFormatException.
        this( deviceName, new BigDecimal( multiplicationFactor ) );
    }

// =============================================================================
// ACCESSOR METHODS
// =============================================================================
    public BigDecimal getMultiplicationFactor()
    {
        // BigDecimal is immutable, so the stored factor is returned without a copy.
        return multiplier;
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
        // A null input also clears the output, so the previous run's result is not kept.
        inputSignal = inputPipe.getSignal();
        if ( inputSignal != null )
        {
            outputSignal = multiply( inputSignal );
            // The name is appended only if the path does not already end with it, which avoids a
            // doubled label.
            if ( !outputSignal.getDevicePath().endsWith( name ) )
                outputSignal.appendToDevicePath( name );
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
     * This does the multiplication.
     * @param input the input signal to multiply
     * @return a clone of the other signal with a current range that represents
     *         the multiplied bandwidth
     */
    public Signal multiply( Signal input )
    {
        // TODO: signal inversions will necessitate further work here
        if ( input == null ) return null;

        FrequencyRange currRange = input.getCurrentRange();
        // Both edges are scaled by the same factor while the proxied range is kept. The output
        // thus still stands for the original band. Example: factor 3 on 1-2 GHz gives 3-6 GHz.
        FrequencyRange newRange  = new FrequencyRange( currRange.getLowFrequency().multiplyBy( multiplier ),
                                                       currRange.getHighFrequency().multiplyBy( multiplier ) );
        // The false adds no reversal to the mapping.
        return input.clone().transform( newRange, input.getProxiedRange(), false );
    }

    /**
     * A separate multiplication for just multiplying a frequency.
     * Method returns a clone instead of changing the given frequency.
     * @param input the base frequency only to multiply
     * @return a clone of input multiplied by this device's multiplication factor.
     */
    public Frequency multiply( Frequency input )
    {
        // The multiplication is done on a clone, not on the caller's frequency.
        Frequency output = input.clone();
        output.multiplyBy( multiplier );
        return output;
    }
}
