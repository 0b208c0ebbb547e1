package edu.lorvero.sss.electronics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * <h1>{@link SignalSwitch} Purpose</h1>
 * </p>
 * <p>
 * A signal switch has multiple input pipes, and a single output pipe; or
 * a single input pipe, and multiple output pipes. One input pipe and one
 * output pipe are selected at any time, and the signal of the selected
 * input is passed to the selected output. Switch poles can be assigned
 * names.
 * </p>
 * <p>
 * <h1>Design Considerations</h1>
 * </p>
 * <p>
 * The input and output pipes are welded to this switch.
 * </p>
 * <p>
 * <h1>Major Datamembers</h1>
 * </p>
 * <p>
 * Selected input and output pipes.
 * </p>
 * <p>
 * List of pipes wired to switch input poles. Each pipe is welded to this
 * switch.
 * </p>
 * <p>
 * List of pipes wired to switch output poles. Each pipe is welded to this
 * switch.
 * </p>
 * <p>
 * Maps of {@link String} pole names to {@link SignalPipe} instances.
 * </p>
 * <p>
 * <h1>Major Methods</h1>
 * </p>
 * <p>
 * {@link #makeMultiInputSwitch(String, int)} and
 * {@link #makeMultiOutputSwitch(String, int)} are the means by which
 * instances are created. Poles can be named, and selected or retrieved
 * by index or by name.
 * </p>
 * 
 */
public class SignalSwitch
    implements SignalProcessor, SignalSource {

    // =========================================================================
    //
    // DATAMEMBERS
    //
    // =========================================================================

    // -- Constants ----------------------------------------------------------

    private static final String DEFAULT_NAME = "[unnamed-switch]";
    
    // -- Instance datamembers -----------------------------------------------

    /** Human-readable identifier for this switch. */
    private String                    name;
    /** List of pipes wired to this switch's input poles. */ 
    private List<SignalPipe>          inputPipes;
    /** List of pipes wired to this switch's output poles. */
    private List<SignalPipe>          outputPipes;
    /** Look-up table for input pipes by name. */
    private Map<String, SignalPipe>   inputPipeNameMap;
    /** Look-up table for output pipes by name. */
    private Map<String, SignalPipe>   outputPipeNameMap;
    /** Selected input pole. */
    private SignalPipe                selectedInput;
    /** Selected output pole */
    private SignalPipe                selectedOutput;
    
    
    // =========================================================================
    //
    // CONSTRUCTORS
    //
    // =========================================================================
    
    private SignalSwitch(String switchName, int numInputs, int numOutputs) {
        
        // Only null gets DEFAULT_NAME.
        this.name           = (switchName == null) ? DEFAULT_NAME : switchName;
        // Capacity hint only; the loops below fill the lists.
        this.inputPipes     = new ArrayList<SignalPipe>(numInputs);
        this.outputPipes    = new ArrayList<SignalPipe>(numOutputs);
        
        for (int p = 0; p < numInputs; p++) {
            // The switch is not a pipe, so these welds cannot fail and every pole pipe is
            // non-null; the poles stay attached to this switch permanently.
            this.inputPipes.add(SignalPipe.makeAndWeldOutputTo(this));
        }
        
        for (int p = 0; p < numOutputs; p++) {
            this.outputPipes.add(SignalPipe.makeAndWeldInputTo(this));
        }
        
        this.inputPipeNameMap  = new HashMap<String, SignalPipe>();
        this.outputPipeNameMap = new HashMap<String, SignalPipe>();
        // get(0) throws IndexOutOfBoundsException if a pole count is zero or negative, so every
        // switch needs at least one input and one output.
        this.selectedInput     = this.inputPipes.get(0);
        this.selectedOutput    = this.outputPipes.get(0);
        
        // Runs after both pipe lists are full, because naming walks those lists.
        initPoleNames(numInputs, numOutputs);
    }

    /**
     * The single output pole is index 0 and is always selected.
     */
    public static SignalSwitch makeMultiInputSwitch(String deviceName, int numberOfInputPoles) {
        return new SignalSwitch(deviceName, numberOfInputPoles, 1);
    }

    /**
     * The single input pole is index 0 and is always selected.
     */
    public static SignalSwitch makeMultiOutputSwitch(String deviceName, int numberOfOutputPoles) {
        return new SignalSwitch(deviceName, 1, numberOfOutputPoles);
    }
    
    // =========================================================================
    //
    // METHODS
    //
    // =========================================================================

    public String getName() {
        return this.name;
    }
    
    /**
     * Default names are the indices as strings, e.g. 3 inputs get "0", "1", "2", so
     * selectInput("1") and selectInput(1) pick the same pole.
     */
    private void initPoleNames(int numInputs, int numOutputs) {
        
        // Set input names to index strings.
        String[] poleNames = new String[numInputs];
        
        for (int in = 0; in < numInputs; in++) {
            poleNames[in] = Integer.toString(in);
        }
        
        nameInputs(poleNames);
        
        // Set output names to index strings.
        poleNames = new String[numOutputs];
        
        for (int out = 0; out < numOutputs; out++) {
            poleNames[out] = Integer.toString(out);
        }
        
        nameOutputs(poleNames);
    }
    
    public int getNumberOfInputPoles() {
        return this.inputPipes.size();
    }
    
    public int getNumberOfOutputPoles() {
        return this.outputPipes.size();
    }
    
    /**
     * Old names stay in the map after renaming, so a replaced name may still report true.
     */
    public boolean hasInputNamed(String poleName) {
        return this.inputPipeNameMap.containsKey(poleName);
    }
    
    public boolean hasOutputNamed(String poleName) {
        return this.outputPipeNameMap.containsKey(poleName);
    }
    
    /**
     * Sets the names of the input poles. These names may be used to
     * identify the input pole to be used as the source of the output
     * signal.
     * 
     * @param poleNames Names of the input poles in order of the pipes departing
     *     from them. If the number of names is less than the number of input
     *     poles, only the names that are present will be applied to the
     *     initial input poles. If more names than input poles are provided,
     *     then only those names that have a corresponding input pole will
     *     be used.
     *     
     * @see #selectInput(String)
     * @see #nameOutputs(String...)
     */
    public void nameInputs(String... poleNames) {
    
        // Extra names beyond the pole count are ignored, and missing ones leave the later poles as
        // they were.
        int count = Math.min(poleNames.length, this.inputPipes.size());
        
        for (int i = 0; i < count; i++) {
        
            String     poleName = poleNames[i];
            SignalPipe input    = this.inputPipes.get(i);
            
            // The old name's entry is kept, so both old and new names map to this pipe. Duplicate
            // names in one call leave the later pole under that key.
            this.inputPipeNameMap.put(poleName, input);
            // An empty name enters the map but the pipe keeps its old name, so the map and
            // getNamesOfInputPoles can disagree.
            input.setName(poleName);
        }
    }
    
    /**
     * Sets the names of the output poles. These names may be used to identify
     * the output pole to be used as the destination for the input signal.
     * 
     * @param poleNames Names of the output poles in order of the pipes
     *     terminating at them. If the number of names is less than the number
     *     of output poles, only the names that are present will be applied to
     *     the initial output poles. If more names than output poles are
     *     provided, then only those names that have a corresponding output pole
     *     will be used.
     *     
     * @see #selectOutput(String)
     */
    public void nameOutputs(String... poleNames) {
        
        // Same limits as nameInputs: only min(names, poles) entries are applied.
        int count = Math.min(poleNames.length, this.outputPipes.size());
        
        for (int i = 0; i < count; i++) {
        
            String     poleName = poleNames[i];
            SignalPipe output   = this.outputPipes.get(i);
            
            // Earlier names are not removed, so one pipe may answer to several names.
            this.outputPipeNameMap.put(poleName, output);
            // An empty name is mapped but does not change the pipe's own name.
            output.setName(poleName);
        }
    }
    
    /**
     * A fresh list of the pipes' own names, in pole order; these may differ from the map keys.
     */
    public List<String> getNamesOfInputPoles() {
    
        List<String> names = new ArrayList<String>();
        
        for (SignalPipe inputPipe : this.inputPipes) {
            names.add(inputPipe.getName());
        }
        
        return names;
    }
    
    public List<String> getNamesOfOutputPoles() {
    
        List<String> names = new ArrayList<String>();
        
        for (SignalPipe outputPipe : this.outputPipes) {
            names.add(outputPipe.getName());
        }
        
        return names;
    }
    
    /**
     * Selects the input pole with the given name.
     *  
     * @param poleName String identifier of an input pole that is to be
     *     designated as the one that will be this switch's input source.
     *     
     * @return the input pole selected for use as this switch's input source;
     *     never <code>null</code>.
     *     
     * @throws IllegalArgumentException if this switch has no input pole
     *     with the given name.
     *     
     * @see #selectInput(int)
     * @see #selectOutput(String)
     */
    public SignalPipe selectInput(String poleName) {
    
        SignalPipe input = this.inputPipeNameMap.get(poleName);
        
        // A pole that is unknown, or a null pole name, is reported with every key that is still
        // known, stale ones included.
        if (input == null) {
            
            throw new IllegalArgumentException(
                "Switch " + this.name
                + " has no input pole named " + poleName
                + ". The names of this switch's input poles are: "
                + this.inputPipeNameMap.keySet());
        }
        
        this.selectedInput = input;
            
        return input;
    }
    
    /**
     * Selects the input pole identified by the given index.
     * 
     * @param inputPole Index of the input pole.
     * 
     * @return the selected input pole.
     *    
     * @see #selectInput(String)
     * @see #selectOutput(int)
     */
    public SignalPipe selectInput(int inputPole) {
    
        // An out-of-range index throws IndexOutOfBoundsException and leaves the old selection in
        // place.
        this.selectedInput = this.inputPipes.get(inputPole);
        return this.selectedInput;
    }
    
    /**
     * Selects the output pole with the given name.
     *  
     * @param poleName String identifier of an output pole that is to be
     *     designated as the one that will receive this switch's signal.
     *     
     * @return the output pole selected for use as this switch's output;
     *     never <code>null</code>.
     *     
     * @throws IllegalArgumentException if this switch has no output pole
     *     with the given name.
     *     
     * @see #selectOutput(int)
     * @see #selectInput(String)
     */
    public SignalPipe selectOutput(String poleName) {
    
        SignalPipe output = this.outputPipeNameMap.get(poleName);
        
        if (output == null) {
            
            throw new IllegalArgumentException(
                "Switch " + this.name
                + " has no output pole named " + poleName
                + ". The names of this switch's output poles are: "
                + this.outputPipeNameMap.keySet());
        }
        
        this.selectedOutput = output;
            
        return output;
    }
    
    /**
     * Selects the output pole identified by the given index.
     * 
     * @param outputPole Index of the output pole.
     * 
     * @return the selected output pole.
     *    
     * @see #selectOutput(String)
     * @see #selectInput(int)
     */
    public SignalPipe selectOutput(int outputPole) {
    
        // A bad index throws before the assignment, so the selection is unchanged.
        this.selectedOutput = this.outputPipes.get(outputPole);
        return this.selectedOutput;
    }
    
    public SignalPipe getSelectedInput() {
        return this.selectedInput;
    }

    public SignalPipe getSelectedOutput() {
        return this.selectedOutput;
    }
    
    public SignalPipe getInputPipe(int index) {
        return this.inputPipes.get(index);
    }
    
    public SignalPipe getOutputPipe(int index) {
        return this.outputPipes.get(index);
    }
    
    /**
     * Never -1, because the selection always comes from outputPipes or inputPipes.
     */
    public int getIndexOfSelectedInput() {
        return this.inputPipes.indexOf(this.selectedInput);
    }

    public int getIndexOfSelectedOutput() {
        return this.outputPipes.indexOf(this.selectedOutput);
    }
    
    public String getNameOfSelectedInput() {
        return this.selectedInput.getName();
    }

    public String getNameOfSelectedOutput() {
        return this.selectedOutput.getName();
    }

    // -- SignalSource -------------------------------------------------------

    /**
     * Returns the signal of the currently selected input pipe, with this
     * switch's name appended to its device path.
     * <p>
     * <strong>Note:</strong>
     * An output pipe that should receive a signal only while it is selected
     * should call {@link #getSignal(SignalPipe)} instead.
     * 
     * @return the signal from the selected input pipe, or <code>null</code>
     *     if there is none
     *     
     * @see SignalSource#getSignal()
     * @see #getSignal(SignalPipe)
     */
    @Override
    public Signal getSignal() {
        
        // Never null for the pipe itself, because the constructor selects pole 0.
        Signal signal = this.selectedInput.getSignal();
        
        // The device path is added to in place on the object the pipe returned, and only when the
        // path does not already end with this name.
        if (signal != null  &&  ! signal.getDevicePath().endsWith(this.name)) {
            signal.appendToDevicePath(this.name);
        }
        
        return signal;
    }
    
    /**
     * Returns this switch's signal for the given output pipe.
     * 
     * @param outputPipe Output pipe asking for the signal.
     * @return the switch's signal if <code>outputPipe</code> is the selected
     *     output; <code>null</code> otherwise
     *     
     * @see #getSignal()
     */
    public Signal getSignal(SignalPipe outputPipe) {
        // Compares references; unselected outputs get null, which makes SignalPipe.getSignal
        // report no signal on those branches.
        return (outputPipe == this.selectedOutput) ? getSignal() : null;
    }
    
    // -- SignalProcessor ----------------------------------------------------
    
    /**
     * Executes the output chain from this switch's selected output pipe.
     * 
     * @see SignalProcessor#execute()
     */
    @Override
    public void execute() {
        // Only the selected branch runs; the other output poles are skipped.
        this.selectedOutput.execute();
    }
    
    /**
     * Executes the chain from this switch's selected output pipe up to, but
     * not including, the given processor. Does nothing if the given
     * processor is this switch.
     * 
     * @see SignalProcessor#executeUpTo(SignalProcessor) 
     */
    @Override
    public void executeUpTo(SignalProcessor firstUnexecutedDevice) {

        // The boundary check comes first, so when the switch itself is the boundary nothing
        // downstream runs.
        if (firstUnexecutedDevice == this) {
            return;
        }

        this.selectedOutput.executeUpTo(firstUnexecutedDevice);
    }
    
    /**
     * Executes the chain leading to this switch's selected input pipe, from
     * its start, up to, but not including, the given processor.
     * 
     * @see SignalProcessor#executeFromStartOfChainUpTo(SignalProcessor)
     */
    @Override
    public void executeFromStartOfChainUpTo(SignalProcessor firstUnexecutedDevice) {
        // Only the chain feeding the selected input runs; the other inputs' upstream devices are
        // not executed.
        this.selectedInput.executeFromStartOfChainUpTo(firstUnexecutedDevice);
    }
}
