package edu.lorvero.sss.electronics;

import java.util.ArrayList;
import java.util.List;

/**
 * This simulated dummy component makes it possible to have more than one
 * SignalProcessor receive output from a single device in a SignalPath.
 * <br><br>
 * A third component is needed since the distinction between the parallel signal
 * inputs should be regarded as irrelevant within SignalPaths and the default
 * SignalComponent does not allow a single SignalOutput to be attached to multiple
 * SignalInput instances.  Also, there can be no null component; there must
 * always be an actual component within the SignalPath between all of the inputs
 * and the output, so this dummy devices allows us to have a large enough space
 * to exist in between.
 */
public class SignalManifold implements SignalProcessor, SignalSource
{
// =============================================================================
// DATA MEMBERS
// =============================================================================
    /** the pipe that carries input directly to this manifold */
    private SignalPipe inputPipe;
    /** list of pipes that carry output down to one device down from this one */
    private List<SignalPipe> outputPipes;

// =============================================================================
// CONSTRUCTORS
// =============================================================================
    /**
     * Creates a Signal dummy manifold.
     * <p>This constructor takes only a number of outputs, not a name,
     * as the default should be that the name is unimportant.
     * @param numberOfOutputs the number of outputs connected to this device
     */
    public SignalManifold( int numberOfOutputs )
    {
        // The single input pipe is welded first. The output count is fixed, and getOutputPipe
        // accepts indexes 0 to numberOfOutputs - 1.
        inputPipe = SignalPipe.makeAndWeldOutputTo( this );

        outputPipes = new ArrayList<SignalPipe>( numberOfOutputs );
        for ( int p = 0; p < numberOfOutputs; p++ )
            outputPipes.add( SignalPipe.makeAndWeldInputTo( this ) );
    }

// =============================================================================
// ACCESSOR METHODS
// =============================================================================
    public int getNumberOfOutputs()
    {
        return outputPipes.size();
    }

    public SignalPipe getInputPipe()
    {
        return inputPipe;
    }

    public SignalPipe getOutputPipe( int index )
    {
        return outputPipes.get( index );
    }

// =============================================================================
// INTERFACE METHODS
// NOTE: there is no output signal here, inputPipe provides something to
//       eventually return
// =============================================================================
    @Override
    public Signal getSignal()
    {
        // Nothing is stored here. Each call passes through whatever the input pipe holds, and this
        // class makes no clone of it.
        return inputPipe.getSignal();
    }

    @Override
    public void execute()
    {
        // Every branch runs in list order and sees the same input.
        for ( SignalPipe outputPipe : outputPipes )
            outputPipe.execute();
    }

    @Override
    public void executeUpTo( SignalProcessor firstUnexecutedDevice )
    {
        // Reaching the stop point leaves all branches unexecuted.
        if ( firstUnexecutedDevice == this ) return;

        for ( SignalPipe outputPipe : outputPipes )
            outputPipe.executeUpTo( firstUnexecutedDevice );
    }

    @Override
    public void executeFromStartOfChainUpTo( SignalProcessor firstUnexecutedDevice )
    {
        inputPipe.executeFromStartOfChainUpTo( firstUnexecutedDevice );
    }
}
