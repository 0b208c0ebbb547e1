package edu.lorvero.sss.electronics;

/**
 * <p>
 * <h1>{@link SignalProcessorSink} Purpose</h1>
 * </p>
 * <p>
 * Signal processor placed at the end of a signal chain. When the chain is
 * executed from its start through this sink, the sink records the signal
 * arriving at its input pipe.
 * </p>
 * <p>
 * <h1>Major Datamembers</h1>
 * </p>
 * <p>
 * This signal processor's signal-collecting input pipe, which is welded
 * to this sink.
 * </p>
 * 
 */
public class SignalProcessorSink
    implements SignalProcessor {

    // =========================================================================
    //
    // DATAMEMBERS
    //
    // =========================================================================

    /** Most recent signal captured by this collector.*/
    private Signal       signal;
    /** Pipe from which this collector gets its signal to collect. */ 
    private SignalPipe   inputPipe;

    // =========================================================================
    //
    // CONSTRUCTORS
    //
    // =========================================================================

    public SignalProcessorSink() {
        // No signal is held until the chain has run through executeFromStartOfChainUpTo.
        this.signal    = null;
        // The input pipe is welded to this sink for good; since the sink is not a pipe, the weld
        // cannot fail, so the result is never null.
        this.inputPipe = SignalPipe.makeAndWeldOutputTo(this);
    }

    // =========================================================================
    //
    // METHODS
    //
    // =========================================================================

    public SignalPipe getInputPipe() {
        return this.inputPipe;
    }

    /**
     * Null until the chain has run, or after eraseSignalMemory; may also be null if the chain gave
     * no signal.
     */
    public Signal getMostRecentSignal() {
        return this.signal;
    }

    /**
     * Erases any memory of signals this device has collected.
     */
    public void eraseSignalMemory() {
        // The input pipe and its connection are left alone.
        this.signal = null;
    }
    
    /**
     * Does nothing.
     * 
     * @see SignalProcessor#execute()
     */
    @Override
    public void execute() {
    }

    /**
     * Does nothing.
     * 
     * @see SignalProcessor#executeUpTo(SignalProcessor)
     */
    @Override
    public void executeUpTo(SignalProcessor firstUnexecutedDevice) {
    }

    /**
     * Executes the chain to the input to this {@link SignalProcessorSink} and
     * records the input signal.
     * 
     * @see SignalProcessor#executeFromStartOfChainUpTo(SignalProcessor)
     */
    @Override
    public void executeFromStartOfChainUpTo(SignalProcessor firstUnexecutedDevice) {
        // Upstream devices run first, so that the signal read next is already up to date.
        this.inputPipe.executeFromStartOfChainUpTo(firstUnexecutedDevice);
        // Stored as returned, without cloning.
        this.signal = this.inputPipe.getSignal();
    }
}
