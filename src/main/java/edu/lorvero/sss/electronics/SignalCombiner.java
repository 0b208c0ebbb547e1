package edu.lorvero.sss.electronics;

import edu.lorvero.sss.astronomy.PolarizationType;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A Signal combiner is a passive component that serves as a third and
 * generally dummy component within a SignalPath.  A third component is needed
 * since the distinction between the parallel signal inputs should be regarded
 * as irrelevant within SignalPaths and the default SignalComponent does not
 * allow a single SignalOutput to be attached to multiple SignalInput instances.
 * A dummy component is also needed, as there can be no null component; there
 * must always be an actual component within the SignalPath between all of the
 * inputs and the output.
 * <br><br>
 * If the combiner does not receive input from one or more of its input pipes,
 * it just won't use them during signal generation. In addition to the actual
 * range of frequencies covered by the input signals, the dummy device also keeps
 * track of the range of frequencies proxied by the input signals.  If any of
 * the input signals has a reversed proxy range, then all of them are expected to.
 * <br><br>
 * The output is a clone of the first non-null input, transformed so that its
 * current range is the smallest range (lowest and highest frequency) that
 * encompasses all of the input ranges and its proxied range is the smallest
 * range that encompasses all of the input proxied ranges.
 */
public class SignalCombiner implements SignalProcessor, SignalSource
{
// =============================================================================
// DATA MEMBERS
// =============================================================================
    /** the most recent signal produced on this device's output */
    private Signal outputSignal = null;
    /** the pipes that carry input directly to this device */
    private List<SignalPipe> inputPipes;
    /** the pipe that carries output directly from this device */
    private SignalPipe outputPipe;

// =============================================================================
// CONSTRUCTORS
// =============================================================================
    /**
     * Creates a Signal dummy combiner.
     * <p>This constructor takes only a maximum number of inputs, not a name,
     * as the default should be that the name is unimportant.
     * @param numberOfInputs the maximum number of inputs connected to this device
     */
    public SignalCombiner( int numberOfInputs )
    {
        // The input count is fixed here, and every pipe is welded to this device. getInputPipe
        // accepts indexes 0 to numberOfInputs - 1. A count of zero is allowed, and then combine()
        // always gets an empty list and returns null.
        inputPipes = new ArrayList<SignalPipe>( numberOfInputs );
        for ( int p = 0; p < numberOfInputs; p++ )
            inputPipes.add( SignalPipe.makeAndWeldOutputTo( this ) );

        outputPipe = SignalPipe.makeAndWeldInputTo( this );
    }

// =============================================================================
// ACCESSOR METHODS
// =============================================================================
    public int getNumberOfInputs()
    {
        return inputPipes.size();
    }

    public SignalPipe getInputPipe( int index )
    {
        return inputPipes.get( index );
    }

    public SignalPipe getOutputPipe()
    {
        return outputPipe;
    }

// =============================================================================
// MUTATOR METHODS
// =============================================================================
    public void eraseSignalMemory()
    {
        outputSignal    = null;
    }

// =============================================================================
// INTERFACE METHODS
// =============================================================================
    @Override
    public Signal getSignal()
    {
        // Callers get a clone. The result is null before the first update or after
        // eraseSignalMemory().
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
        // Reaching the stop point means this device stays unexecuted.
        if ( firstUnexecutedDevice == this ) return;
        updateOutputSignal();
        // The output pipe is not entered when it is itself the stop point.
        if ( outputPipe != firstUnexecutedDevice )
            outputPipe.executeUpTo( firstUnexecutedDevice );
    }

    /** This just changes the inputs into a list and applies combine() */
    private void updateOutputSignal()
    {
        // Null pipe signals stay in the list so the list order matches the pipe order. combine()
        // skips them, and the first non-null one becomes the template.
        ArrayList<Signal> input = new ArrayList<Signal>( inputPipes.size() );
        for ( SignalPipe inputPipe : inputPipes )
            input.add( inputPipe.getSignal() );
        outputSignal = combine( input );
    }

    @Override
    public void executeFromStartOfChainUpTo( SignalProcessor firstUnexecutedDevice )
    {
        // Each input chain runs up to, but not into, this combiner. Passing this as the stop point
        // keeps the combiner from updating once per input, so it combines a single time after all
        // inputs are fresh.
        for ( SignalPipe input : inputPipes )
            input.executeFromStartOfChainUpTo( this );
        executeUpTo( firstUnexecutedDevice );
    }

// =============================================================================
// PUBLIC METHODS
// TODO: this class needs to be tested!
// =============================================================================
    /**
     * Combines the bandwidth of the input signals into a single signal.
     * <p>If any input signals are null, they simply don't participate in
     * the combine operation.
     * @param input the signals to combine
     * @return a clone of the first non-null input transformed to cover all
     *         of the inputs, or null if there is no non-null input
     */
    public Signal combine( Collection<Signal> input )
    {
        // null inputs are ignored, so we simplify things by querying each
        // input as we walk the input list looking for the bandwidth ranges
        // that should go into the final result...
        //
        Signal          combined                = null;
        // These first-input values are gathered only to hand to checkInput(). The NaN slope marks
        // the slope as unset until a non-null input arrives.
        boolean         proxyIsReversed         = false;
        PolarizationType polarization           = null;
        double          mappingSlope            = Double.NaN;
        Frequency       mappingIntercept        = null;
        Frequency       currLowest              = null;
        Frequency       currHighest             = null;
        Frequency       proxLowest              = null;
        Frequency       proxHighest             = null;
        boolean         firstInput              = true;

        for ( Signal  in  : input )
        {
            // An empty collection, or one holding only nulls, leaves combined null, and null is
            // returned.
            if ( in == null ) continue;

            // NOTE: grab these values from the first signal in the loop and
            // just check that all of the remaining values match
            //
            if ( firstInput )
            {
                proxyIsReversed         = in.proxiedRangeIsReversed();
                mappingSlope            = in.getMappingSlope().doubleValue();
                mappingIntercept        = in.getMappingIntercept();
                polarization            = in.getPolarization();
                currLowest              = in.getCurrentRange().getLowFrequency();
                currHighest             = in.getCurrentRange().getHighFrequency();
                proxLowest              = in.getProxiedRange().getLowFrequency();
                proxHighest             = in.getProxiedRange().getHighFrequency();
                // Everything but the two ranges, polarization included, comes from this first
                // clone. Later inputs only widen the ranges.
                combined                = in.clone();
                firstInput              = false;
                continue;
            }

            // checkInput() is meant to check the inputs for consistency;
            // it does not check anything yet
            //
            checkInput( in, proxyIsReversed, mappingSlope,
                        mappingIntercept, polarization );

            Frequency currLow = in.getCurrentRange().getLowFrequency();
            Frequency currHigh = in.getCurrentRange().getHighFrequency();
            Frequency proxLow = in.getProxiedRange().getLowFrequency();
            Frequency proxHigh = in.getProxiedRange().getHighFrequency();

            // This widens to the outer bounds of all inputs. Example: current ranges 1-2 GHz and
            // 1.5-3 GHz give 1-3 GHz. Gaps are not excluded, so 1-2 GHz and 5-6 GHz give 1-6 GHz.
            if ( currLow.compareTo( currLowest ) < 0 )
                currLowest = currLow;
            if ( currHigh.compareTo( currHighest ) > 0 )
                currHighest = currHigh;

            // Proxied bounds follow the same min/max rule, independently of the current bounds.
            if ( proxLow.compareTo( proxLowest ) < 0 )
                proxLowest = proxLow;
            if ( proxHigh.compareTo( proxHighest ) > 0 )
                proxHighest = proxHigh;
        }

        // Stretch the first input over the combined current and proxied ranges.
        //
        if ( combined != null )
            combined.transform( new FrequencyRange( currLowest, currHighest ),
                                new FrequencyRange( proxLowest, proxHighest ), false );
        return combined;
    }

// =============================================================================
// HELPER METHODS
// =============================================================================
    /**
     * Intended to check a new input signal for consistency with the first
     * input; it currently performs no checks.
     * @param in the input signal to check
     * @param proxyIsReversed whether the first input's proxied range is reversed
     * @param slope the first input's mapping slope
     * @param intercept the first input's mapping intercept
     * @param polarization the first input's polarization
     */
    private void checkInput( Signal in, boolean proxyIsReversed, double  slope,
                             Frequency intercept, PolarizationType polarization )
    {
        // TODO: implement this check and either return boolean or throw Exception
    }
}
