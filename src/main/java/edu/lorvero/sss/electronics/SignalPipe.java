package edu.lorvero.sss.electronics;

/**
 * Entity that serves as either a signal processor or signal source with
 * exactly one input signal processor or source and exactly one output signal
 * processor.
 * 
 */
public class SignalPipe implements SignalSource, SignalProcessor {

    // =========================================================================
    //
    // DATAMEMBERS
    //
    // =========================================================================

    // -- Constants ----------------------------------------------------------

    /** Default pipe name. */
    private static final String DEFAULT_NAME = "[unnamed pipe]";

    // -- Instance datamembers -----------------------------------------------

    /** Human-readable name of this pipe. */
    private String                name;
    /** Signal source or processor that supplies the signal to this pipe. */
    SignalSource                  input;
    /** Signal processor that this pipe supplies with its signal. */
    SignalProcessor               output;
    /**
     * Flag indicating whether this pipe's input cannot be disconnected.
     * <strong>Note:</strong> Welds are created only by the factory methods,
     *     making it impossible to remove a weld once it has been made.
     */
    private boolean               inputIsWelded;
    /** Flag indicating whether this pipe's output cannot be disconnected. */
    private boolean               outputIsWelded;
    
    // =========================================================================
    //
    // CONSTRUCTORS and FACTORY METHODS
    //
    // =========================================================================

    /**
     * Creates a signal pipe that has <em>no</em> input device and <em>no</em>
     * output device. The pipe will be given a default name.
     * @see #SignalPipe(String)
     */
    public SignalPipe() {
        // Passes null so the one-argument constructor substitutes DEFAULT_NAME.
        this(null);
    }

    /**
     * Creates a signal pipe that has <em>no</em> input device and <em>no</em>
     * output device.
     * 
     * @param pipeName Name for the pipe. If <code>null</code>, the pipe
     *     will be given a default name.
     *     
     * @see #setName(String)
     * @see #getSignal()
     */
    public SignalPipe(String pipeName) {
        
        // Only null gets the default; an empty string is kept as given here, though setName would
        // refuse it later.
        this.name           = (pipeName == null) ? DEFAULT_NAME : pipeName;
        this.input          = null;
        this.output         = null;
        this.inputIsWelded  = false;
        this.outputIsWelded = false;
    }

    /**
     * Creates a signal pipe and welds its input to the given signal source.
     * 
     * @param source Device from which this pipe will request a signal.
     *     If the device is itself a signal pipe,
     *     that pipe must have a willingness to be connected to its output
     *     (that is, it must <i>not</i> have its output welded to anything).
     *     
     * @returns a new signal pipe whose input is welded to <code>source</code>;
     *     <code>null</code> if <code>source</code> is a pipe unwilling to be
     *     connected to its output
     *     
     * @see #SignalPipe()
     * @see #connectInputTo(SignalSource)
     */
    public static SignalPipe makeAndWeldInputTo(SignalSource source) {
        
        // The pipe is built unwelded so that connectInputTo can run its normal checks before any
        // weld is set.
        SignalPipe newPipe = new SignalPipe();
        boolean    success = newPipe.connectInputTo(source);
        
        if (success) {
            
            // The weld is set only after the connection succeeded; a failed connect leaves both
            // sides unwelded and the new pipe is thrown away.
            newPipe.inputIsWelded = true;
            
            // Both ends are welded, so neither this pipe's disconnectInput nor the source's
            // disconnectOutput can break the link afterwards.
            if (source instanceof SignalPipe) {
                ((SignalPipe) source).outputIsWelded = true;
            }
        }
        else {
            // The caller gets null rather than an unconnected pipe; owners such as SignalSwitch
            // store the result without checking it.
            newPipe = null;
        }
        
        return newPipe;
    }
    
    /**
     * Creates a signal pipe and welds its output to the given signal processor.
     * When the new pipe is supplied with a signal, the signal processor
     * will receive as its input signal the signal that the pipe got from
     * its source.
     * 
     * @param processor Device to which the pipe will supply its signal upon
     *     request. If the device is itself a
     *     signal pipe, that pipe must have a willingness to be connected
     *     to its input (that is, it must <i>not</i> have its input welded to
     *     anything).
     *     
     * @returns a new signal pipe whose output is welded to
     *     <code>processor</code>; <code>null</code> if <code>processor</code>
     *     is a pipe unwilling to be connected to its input
     *     
     * @see #SignalPipe()
     * @see #connectOutputTo(SignalProcessor)
     */
    public static SignalPipe makeAndWeldOutputTo(SignalProcessor processor) {
        
        // Mirror of makeAndWeldInputTo: connect first, weld only on success.
        SignalPipe newPipe = new SignalPipe();
        boolean    success = newPipe.connectOutputTo(processor);
        
        if (success) {
            
            newPipe.outputIsWelded = true;
            
            // Welding the processor's input too keeps the weld symmetric, which disconnectInput
            // and disconnectOutput assert.
            if (processor instanceof SignalPipe) {
                ((SignalPipe) processor).inputIsWelded = true;
            }
        }
        else {
            // Null signals that the processor was a pipe whose input was already welded.
            newPipe = null;
        }
        
        return newPipe;
    }
    
    // =========================================================================
    //
    // METHODS
    //
    // =========================================================================

    // TODO: Need to account for COLLISION: there are other pipes
    //     with same name in same signal chain
    public void setName(String newName) {
        
        // Compares references, so an equal but distinct string is still assigned; a null newName
        // throws NullPointerException, and an empty one is ignored.
        if ((newName != this.name)  &&  (newName.length() > 0)) {
            this.name = newName;
        }
    }

    /**
     * Never null, because the constructor replaces null with DEFAULT_NAME and setName rejects null
     * and empty names.
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * Tells whether this pipe is willing to be connected
     * to the given source. A pipe is unwilling to connect to a source that
     * is itself a pipe having its output welded.
     * 
     * @param source Device to which <code>input</code> is being asked if it
     *     is willing to be connected.
     *     
     * @returns <code>true</code> if not currently welded, and, if given a
     *     <code>source</code> that is a signal pipe, <code>source</code>
     *     <em>cannot</em> have its output welded; <code>false</code>
     *     otherwise
     */
    public boolean canConnectInputTo(SignalSource source) {
    
        // A welded input refuses any new source, including null, so a welded pipe can never be
        // cleared.
        boolean canConnect = ! this.inputIsWelded;
        
        if (canConnect  &&  (source instanceof SignalPipe)) {
            // A source that is not a pipe, or is null, has no weld flag and is always accepted.
            canConnect = ! ((SignalPipe) source).outputIsWelded;
        }
        
        return canConnect;
    }
    
    /**
     * Sets the given source as this signal pipe's input device. This signal
     * pipe will use the source whenever returning a signal. For a pipe
     * whose input is welded, this method returns false.
     *
     * @param source Device to which this signal pipe is being asked to get
     *     its input. If <code>null</code>,
     *     then this signal pipe will no longer have an input device.
     *     
     * @return <code>true</code> if the input device has been successfully set,
     *     or if <code>source</code> is <code>null</code>; <code>false</code>
     *     if this pipe's input is welded, or if <code>source</code> is
     *     a pipe unwilling to be connected to its output
     *     
     * @see #disconnectInput()
     * @see #connectOutputTo(SignalProcessor)
     * @see #getSignal()
     */
    public boolean connectInputTo(SignalSource source) {
        
        // The check runs before disconnecting, so a refused connect leaves the existing link
        // intact.
        boolean success = canConnectInputTo(source);
        
        if (success) {
            
            // Disconnect from source's output.
            success = disconnectInput();
            
            // Always true here, because canConnectInputTo already showed the input is not welded.
            if (success) {
    
                // Remember the new input.
                this.input = source;
                
                // If input is a pipe, let it know that I am its output.
                if (source instanceof SignalPipe) {
                    ((SignalPipe) source).disconnectOutput();
                    ((SignalPipe) source).output = this;
                }
            }
        }
        
        // Connecting to a pipe that already has an output first disconnects that pipe from its
        // old output, so no pipe is left pointing back at the source.
        return success;
    }
    
    /**
     * Disconnects this signal pipe from the device that supplies it with
     * its signal.
     * 
     * @return <code>true</code> if there is no input device or if there is
     *     an input device and it has been successfully disconnected;
     *     <code>false</code> if this pipe's input is welded to its input
     *     device
     *     
     * @see #disconnectOutput()
     * @see #connectInputTo(SignalSource)
     */
    public boolean disconnectInput() {
        
        // Only remove the signal source if there isn't a weld.
        boolean canDisconnect = ! this.inputIsWelded;
        
        // Returns true even when there was no input, so a disconnect from nothing counts as
        // success.
        if (canDisconnect) {
            
            // Let the current input (if any) know that I am no longer its
            // output.
            if (this.input instanceof SignalPipe) {
                
                SignalPipe inputPipe = (SignalPipe) this.input;
                
                // The two pipes hold references to each other; this asserts that the back-link was
                // kept in step by connectInputTo and connectOutputTo.
                assert (inputPipe.output == this) :
                    "Output of my input was not me.";
                
                // A weld is always set on both ends together, so an unwelded input here means the
                // source's output must be unwelded too.
                assert (! inputPipe.outputIsWelded) : "Inconsistent welds.";
                
                // Clears the back-link first so the upstream pipe does not keep feeding this pipe
                // after the disconnect.
                inputPipe.output = null;
            }
            
            // Non-pipe sources hold no back-reference, so only this side needs clearing.
            this.input = null;
        }
        
        return canDisconnect;
    }
    
    /**
     * Tells whether this pipe is willing to be connected
     * to the given processor. A pipe is unwilling to connect to a processor
     * that is itself a pipe having its input welded.
     * 
     * @param processor Device to which <code>output</code> is being asked if
     *     it is willing to be connected.
     *     
     * @returns <code>true</code> if not currently welded, and, if given a
     *     <code>processor</code> that is a signal pipe,
     *     <code>processor</code> <em>cannot</em> have its input welded;
     *     <code>false</code> otherwise
     */
    public boolean canConnectOutputTo(SignalProcessor processor) {
    
        // A welded output refuses every new processor, null included.
        boolean canConnect = ! this.outputIsWelded;
        
        if (canConnect  &&  (processor instanceof SignalPipe)) {
            // A non-pipe or null processor is always acceptable.
            canConnect = ! ((SignalPipe) processor).inputIsWelded;
        }
        
        return canConnect;
    }
    
    /**
     * Sets the given signal processor as this signal pipe's output device.
     * For a pipe whose output is welded, this method returns false.
     *
     * @param processor Device to which this signal pipe is being asked to set
     *     as its output. If <code>null</code>, then this signal pipe will
     *     no longer have an output device.
     *     
     * @return <code>true</code> if the output device has been successfully set,
     *     or if <code>processor</code> is <code>null</code>;
     *     <code>false</code> if this pipe's output is welded, or if
     *     <code>processor</code> is a pipe unwilling to be connected to
     *     its input
     *     
     * @see #disconnectOutput()
     * @see #connectInputTo(SignalSource)
     * @see SignalProcessor#execute()
     */
    public boolean connectOutputTo(SignalProcessor processor) {
        
        // Nothing is torn down unless the new connection is allowed.
        boolean success = canConnectOutputTo(processor);
        
        if (success) {
            
            // Disconnect from processor's input.
            success = disconnectOutput();
            
            // Always true at this point, since a welded output already failed canConnectOutputTo.
            if (success) {
    
                // Remember the new output.
                this.output = processor;
                
                // If output's a pipe, tell it that I am its input.
                if (processor instanceof SignalPipe) {
                    ((SignalPipe) processor).disconnectInput();
                    ((SignalPipe) processor).input = this;
                }
            }
        }
        
        // The processor pipe is first disconnected from its previous input, as in
        // connectInputTo.
        return success;
    }
    
    /**
     * Disconnects this signal pipe from the device to which it supplies a
     * signal.
     * 
     * @return <code>true</code> if there is no output device or if there is
     *     an output device and it has been successfully disconnected;
     *     <code>false</code> if this pipe's output is welded to its output
     *     device
     *     
     * @see #disconnectInput()
     * @see #connectOutputTo(SignalProcessor)
     */
    public boolean disconnectOutput() {
        
        // Only remove the signal sink if there isn't a weld.
        boolean canDisconnect = ! this.outputIsWelded;
        
        // Succeeds when there is no output, as long as the output is not welded.
        if (canDisconnect) {
            
            // Let the current output (if any) know that I no longer have
            // an input device.
            if (this.output instanceof SignalPipe) {
                
                // Mirror of disconnectInput: the link must be symmetric and the welds must agree
                // on both ends.
                SignalPipe outputPipe = (SignalPipe) this.output;
                
                assert (outputPipe.input == this) :
                    "Input of my output was not me.";
                
                assert (! outputPipe.inputIsWelded) : "Inconsistent welds.";
                
                // Drop the downstream back-reference before forgetting it here.
                outputPipe.input = null;
            }
            
            // A plain SignalProcessor output holds no reference to this pipe, so only this side
            // needs clearing.
            this.output = null;
        }
        
        return canDisconnect;
    }
    
    // -- SignalSource -------------------------------------------------------
    
    /**
     * Returns the signal coming into this pipe, or <code>null</code> if there
     * is no input signal source.
     * <p>
     * <strong>Note:</strong> If this pipe is connected to an input
     * {@link SignalSwitch}, then this pipe will report the signal only
     * if it is the switch's currently selected output pipe.
     * 
     * @see edu.lorvero.sss.electronics.SignalSource#getSignal()
     * @see #connectInputTo(SignalSource)
     */
    @Override
    public Signal getSignal() {
        
        // A switch hands its signal only to its selected output pipe, so the pipe passes itself
        // in; calling getSignal() with no argument would give every output pole the signal.
        if (this.input instanceof SignalSwitch) {
            
            SignalSwitch ss = (SignalSwitch) this.input;
            return ss.getSignal(this);
        }
        
        // Null when there is no source, as the SignalSource contract allows.
        return (this.input == null) ? null : this.input.getSignal();
    }

    // -- SignalProcessor ----------------------------------------------------
    
    /**
     * Triggers execution of the signal processor to which output from this
     * pipe currently goes.
     * <p>
     * <strong>Note:</strong> If this pipe is connected to an output
     * {@link SignalSwitch}, then the switch is executed only if this pipe is
     * that switch's currently selected input pipe.
     * 
     * @see edu.lorvero.sss.electronics.SignalProcessor#execute()
     * @see #connectOutputTo(SignalProcessor)
     */
    @Override
    public void execute() {
        // Stops at an unselected switch, so only the active branch runs downstream.
        if (outputIsConnected()) {
            this.output.execute();
        }
    }
    
    /**
     * Triggers execution of the signal processors downstream of this pipe,
     * stopping at but <em>not</em> executing the given boundary
     * processor.
     * <p>
     * <strong>Note:</strong> If this pipe is connected to an output
     * {@link SignalSwitch}, then the switch is executed only if this pipe is
     * that switch's currently selected input pipe.
     * 
     * @see edu.lorvero.sss.electronics.SignalProcessor#executeUpTo(SignalProcessor)
     * @see #connectOutputTo(SignalProcessor)
     */
    @Override
    public void executeUpTo(SignalProcessor firstUnexecutedDevice) {
        
        // Reaching the boundary stops the walk before its output runs; a null boundary never
        // matches, so the whole chain runs.
        if (outputIsConnected()  &&  (firstUnexecutedDevice != this)) {
            this.output.executeUpTo(firstUnexecutedDevice);
        }
    }
    
    /**
     * Triggers execution of all signal processors along the signal chain that
     * ends at this pipe, stopping just before execution of the specified
     * boundary processor.
     * <p>
     * <strong>Note:</strong> If this pipe is connected to an input
     * {@link SignalSwitch}, then this pipe will be connected only to that
     * switch's currently selected output pipe.
     * 
     * @param firstUnexecutedDevice Boundary of the signal chain that should
     *     not be executed. If <code>null</code>, it is assumed that no
     *     boundary is wanted, and thus every device in the chain will be
     *     executed.
     * 
     * @see edu.lorvero.sss.electronics.SignalProcessor#executeFromStartOfChainUpTo(SignalProcessor)
     * @see #connectInputTo(SignalSource)
     */
    @Override
    public void executeFromStartOfChainUpTo(SignalProcessor firstUnexecutedDevice) {
        
        // Walks upstream while the input is itself a processor and currently connected; the first
        // pipe reached this way begins the downstream run.
        if (inputIsConnected()  &&  (this.input instanceof SignalProcessor)) {
            ((SignalProcessor) this.input).executeFromStartOfChainUpTo(firstUnexecutedDevice);
        }
        else {
            // At the head of the chain, such as a plain source, no input, or an unselected switch
            // pole, execution starts downstream from here.
            this.executeUpTo(firstUnexecutedDevice);
        }
    }
    
    // -- Private methods ----------------------------------------------------
    
    /**
     * Tells whether this pipe is connected to an input source. If the
     * input source is a {@link SignalSwitch}, then it will be considered
     * connected only if this pipe is the switch's currently selected
     * output pipe.
     * 
     * @return <code>true</code> if this pipe has a non-<code>null</code>
     *     input source and either the source is not a switch or the source is
     *     a switch whose current selection is this pipe.
     */
    private boolean inputIsConnected() {
        
        // Null input means not connected, whatever the switch state.
        boolean connected = this.input != null;
        
        if (connected  &&  (this.input instanceof SignalSwitch)) {
            // Compares references, so an output pole of the switch counts only while the switch
            // has it selected.
            connected = ((SignalSwitch) this.input).getSelectedOutput() == this;
        }
        
        return connected;
    }
    
    /**
     * Tells whether the output processor of this pipe is currently connected
     * to this pipe. A pipe may have a non-<code>null</code> output yet not be
     * connected to it, namely, when the output is a {@link SignalSwitch}
     * and that switch's currently selected input pipe is <em>not</em> this
     * pipe.
     * 
     * @return <code>true</code> if this pipe has a non-<code>null</code>
     *     output device and either that device is not a switch or the
     *     device is a switch whose current selection is this pipe.
     */
    private boolean outputIsConnected() {
        
        // A null output means there is nothing to execute.
        boolean connected = this.output != null;
        
        if (connected  &&  (this.output instanceof SignalSwitch)) {
            // An input pole of a switch counts as connected only while it is the selected input.
            connected = ((SignalSwitch) this.output).getSelectedInput() == this;
        }
        
        return connected;
    }
}
