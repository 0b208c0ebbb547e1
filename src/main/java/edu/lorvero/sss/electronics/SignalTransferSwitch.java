/*
 * Routes each of a fixed number of input pipes to one output pipe through pairs of internal pipes,
 * and can rotate that routing by one position. Outer input pipes are welded to internal input
 * pipes, and outer output pipes to internal output pipes, so only the links between the two
 * internal lists ever change. The isClockwise flag records the current wiring and guards both
 * rewiring methods. Execution brings the upstream chains up to date through the inputs before
 * running the downstream chains from each output.
 */
package edu.lorvero.sss.electronics;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * A transfer switch is a switching device that carries its input
 * to its output exactly as received. A multi-pole transfer switch
 * has two possible states: <i>clockwise</i> and <i>counterclockwise</i>.
 * </p>
 * 
 */
public class SignalTransferSwitch
    implements SignalProcessor {

    // =========================================================================
    //
    // DATAMEMBERS
    //
    // =========================================================================

    private static final String DEFAULT_NAME = "[unnamed xfer switch]";
    
    private String           name;
    /** Pipes on the input side of the switch. */
    private List<SignalPipe> inputPipes;
    /** Pipes on the output side of the switch. */
    private List<SignalPipe> outputPipes;
    /** Internal pipes welded to the input pipes; reconnected on rotation. */
    private List<SignalPipe> internalInputPipes;
    /** Internal pipes welded to the output pipes; reconnected on rotation. */
    private List<SignalPipe> internalOutputPipes;
    /**
     * Number of pole pairs; each of the four pipe lists holds this many pipes, indexed 0 to size -
     * 1.
     */
    private int              size;
    private boolean          isClockwise;
    
    // =========================================================================
    //
    // CONSTRUCTORS
    //
    // =========================================================================
    
    public SignalTransferSwitch(String deviceName, int numInputs) {
        
        this.name              = (deviceName == null) ? DEFAULT_NAME : deviceName;
        this.inputPipes        = new ArrayList<SignalPipe>(numInputs);
        this.outputPipes       = new ArrayList<SignalPipe>(numInputs);
        this.internalInputPipes  = new ArrayList<SignalPipe>(numInputs);
        this.internalOutputPipes = new ArrayList<SignalPipe>(numInputs);
        
        for (int p = 0; p < numInputs; p++) {
            
            SignalPipe internalInput = new SignalPipe();
            this.internalInputPipes.add(internalInput);
            // The outer pipe's output is welded to this internal pipe, which also welds the
            // internal pipe's input, so rewiring can only touch its output side.
            this.inputPipes.add(SignalPipe.makeAndWeldOutputTo(internalInput));
        }
        
        for (int p = 0; p < numInputs; p++) {
        
            SignalPipe internalOutput = new SignalPipe();
            this.internalOutputPipes.add(internalOutput);
            // This mirrors the input side: the internal pipe's output is welded to the outer pipe,
            // leaving its input free for rewiring.
            this.outputPipes.add(SignalPipe.makeAndWeldInputTo(internalOutput));
        }
        
        this.size        = numInputs;
        // Starting as false lets the guard in setToClockwiseOutputs pass, so the first wiring is
        // actually made.
        this.isClockwise = false;
        setToClockwiseOutputs();
    }
    
    // =========================================================================
    //
    // METHODS
    //
    // =========================================================================

    public String getName() {
        return this.name;
    }
    
    public void twist() {
        if (this.isClockwise) {
            setToCounterclockwiseOutputs();
        }
        else {
            setToClockwiseOutputs();
        }
    }
    
    /** Connects each input to the output with the same index. */
    public void setToClockwiseOutputs() {
        
        if (! this.isClockwise) {
            
            // Clears every internal link on both sides first, so each internal pipe is free before
            // the new pairing is made.
            breakAllInternalConnections();
            
            for (int p = 0; p < this.size; p++) {
                
                this.internalInputPipes.get(p).connectOutputTo(
                    this.internalOutputPipes.get(p));
            }
            
            this.isClockwise = true;
        }
    }
    
    /** Connects each input to the output one index lower, wrapping around. */
    public void setToCounterclockwiseOutputs() {
    
        if (this.isClockwise) {
            
            breakAllInternalConnections();
            
            // With size 3, inputs 0, 1 and 2 feed outputs 2, 0 and 1.
            this.internalInputPipes.get(0).connectOutputTo(
                this.internalOutputPipes.get(this.size - 1));
            
            for (int p = 1; p < this.size; p++) {
                
                this.internalInputPipes.get(p).connectOutputTo(
                    this.internalOutputPipes.get(p - 1));
            }
            
            this.isClockwise = false;
        }
    }
    
    private void breakAllInternalConnections() {
    
        for (int p = 0; p < this.size; p++) {
            
            this.internalInputPipes.get(p).disconnectOutput();
            this.internalOutputPipes.get(p).disconnectInput();
        }
    }
    
    public boolean isSetToClockwise() {
        return this.isClockwise;
    }
    
    public SignalPipe getInputPipe(int index) {
        return this.inputPipes.get(index);
    }
    
    public SignalPipe getOutputPipe(int index) {
        return this.outputPipes.get(index);
    }
    
    // -- SignalProcessor ----------------------------------------------------
    
    @Override
    public void execute() {
        
        for (SignalPipe input : this.inputPipes) {
            // input.output is the internal input pipe, so each upstream chain runs through the
            // outer pipe and stops there instead of crossing into the switch's wiring.
            input.executeFromStartOfChainUpTo(input.output);
        }
        
        // The downstream chains run from each output pipe only after every input has been brought
        // up to date.
        for (SignalPipe output : this.outputPipes) {
            output.execute();
        }
    }
    
    @Override
    public void executeUpTo(SignalProcessor firstUnexecutedDevice) {

        if (firstUnexecutedDevice == this) {
            return;
        }
        
        for (SignalPipe output : this.outputPipes) {
            output.executeUpTo(firstUnexecutedDevice);
        }
    }
    
    @Override
    public void executeFromStartOfChainUpTo(SignalProcessor firstUnexecutedDevice) {

        for (SignalPipe input : this.inputPipes) {
            // Each upstream chain runs with this switch as its boundary before the downstream
            // chains are executed.
            input.executeFromStartOfChainUpTo(this);
        }
        
        executeUpTo(firstUnexecutedDevice);
    }
}
