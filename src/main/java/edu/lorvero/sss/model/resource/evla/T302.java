package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.electronics.SignalManifold;
import edu.lorvero.sss.electronics.SignalMixer;
import edu.lorvero.sss.electronics.SignalPipe;
import edu.lorvero.sss.electronics.SignalSource;
import edu.lorvero.sss.electronics.SignalSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * The L/S/C converter. On each side an input switch picks the signal to convert, which is then
 * mixed down by two LOs: the first (L301-1) for the A/C path and the second (L301-2) for the B/D
 * path, giving the outputs LO1 and LO2 of that side.
 */
public class T302 {
    /**
     * This prefixes every switch and mixer name, such as "LSC.TOP.input-switch". The switch names
     * are the keys used by addSwitchesTo.
     */
    private static final String NAME = "LSC";

    private SignalSwitch topInputSwitch;
    private SignalSwitch bottomInputSwitch;

    /**
     * Each signal fork hands the selected input to both mixers of its side.
     */
    private SignalManifold topSignalFork;
    private SignalManifold bottomSignalFork;
    private SignalManifold lo1Fork;
    private SignalManifold lo2Fork;

    private SignalMixer topMixer1;
    private SignalMixer topMixer2;
    private SignalMixer bottomMixer1;
    private SignalMixer bottomMixer2;

    /**
     * @param localOsc1 source of the first LO, shared by both sides
     * @param localOsc2 source of the second LO, shared by both sides
     */
    public T302(SignalSource localOsc1, SignalSource localOsc2) {
        constructInternalComponents();
        connectInternalComponents(localOsc1, localOsc2);
    }

    private void constructInternalComponents() {
        // Each input switch has two input poles. What each pole carries is given by the names
        // passed to nameInputPolesOfInputSwitches.
        topInputSwitch = SignalSwitch.makeMultiInputSwitch(NAME + ".TOP.input-switch", 2);
        bottomInputSwitch = SignalSwitch.makeMultiInputSwitch(NAME + ".BOTTOM.input-switch", 2);

        topSignalFork = new SignalManifold(2);
        bottomSignalFork = new SignalManifold(2);
        lo1Fork = new SignalManifold(2);
        lo2Fork = new SignalManifold(2);

        // Subtractive mixers take the LO frequency off the signal, mixing it down.
        topMixer1 = SignalMixer.makeSubtractiveMixer(NAME + ".TOP.LO1");
        topMixer2 = SignalMixer.makeSubtractiveMixer(NAME + ".TOP.LO2");
        bottomMixer1 = SignalMixer.makeSubtractiveMixer(NAME + ".BOTTOM.LO1");
        bottomMixer2 = SignalMixer.makeSubtractiveMixer(NAME + ".BOTTOM.LO2");
    }

    private void connectInternalComponents(SignalSource localOsc1, SignalSource localOsc2) {
        // Each side's fork is fed from output pole 0 of its input switch.
        topSignalFork.getInputPipe().connectInputTo(topInputSwitch.getOutputPipe(0));
        bottomSignalFork.getInputPipe().connectInputTo(bottomInputSwitch.getOutputPipe(0));

        // On each side, fork output 0 goes to the LO1 (A/C) mixer and output 1 to the LO2 (B/D)
        // mixer.
        topMixer1.getInputPipe().connectInputTo(topSignalFork.getOutputPipe(0));
        topMixer2.getInputPipe().connectInputTo(topSignalFork.getOutputPipe(1));
        bottomMixer1.getInputPipe().connectInputTo(bottomSignalFork.getOutputPipe(0));
        bottomMixer2.getInputPipe().connectInputTo(bottomSignalFork.getOutputPipe(1));

        // Each LO drives the mixer of its path on both sides.
        lo1Fork.getInputPipe().connectInputTo(localOsc1);
        lo2Fork.getInputPipe().connectInputTo(localOsc2);
        // For both LO forks, output 0 drives the top side and output 1 the bottom side.
        topMixer1.getLocalOscillatorInputPipe().connectInputTo(lo1Fork.getOutputPipe(0));
        bottomMixer1.getLocalOscillatorInputPipe().connectInputTo(lo1Fork.getOutputPipe(1));
        topMixer2.getLocalOscillatorInputPipe().connectInputTo(lo2Fork.getOutputPipe(0));
        bottomMixer2.getLocalOscillatorInputPipe().connectInputTo(lo2Fork.getOutputPipe(1));
    }

    /**
     * The input poles of the top input switch, in pole order.
     */
    public List<SignalPipe> getTopInputPipes() {
        List<SignalPipe> inputs = new ArrayList<SignalPipe>();
        inputs.add(topInputSwitch.getInputPipe(0));
        inputs.add(topInputSwitch.getInputPipe(1));
        return inputs;
    }

    /**
     * The poles come in the same order as getTopInputPipes.
     */
    public List<SignalPipe> getBottomInputPipes() {
        List<SignalPipe> inputs = new ArrayList<SignalPipe>();
        inputs.add(bottomInputSwitch.getInputPipe(0));
        inputs.add(bottomInputSwitch.getInputPipe(1));
        return inputs;
    }

    /**
     * This is the A/C path output of the top side, mixed down by the first LO.
     */
    public SignalPipe getTopLO1Output() {
        return topMixer1.getOutputPipe();
    }

    public SignalPipe getTopLO2Output() {
        return topMixer2.getOutputPipe();
    }

    public SignalPipe getBottomLO1Output() {
        return bottomMixer1.getOutputPipe();
    }

    public SignalPipe getBottomLO2Output() {
        return bottomMixer2.getOutputPipe();
    }

    /**
     * Names the two input poles of each input switch, top ones first.
     */
    void nameInputPolesOfInputSwitches(String topInput0, String topInput1,
            String bottomInput0, String bottomInput1) {
        topInputSwitch.nameInputs(topInput0, topInput1);
        bottomInputSwitch.nameInputs(bottomInput0, bottomInput1);
    }

    /**
     * Selects the input poles by name; an unknown name throws IllegalArgumentException.
     */
    void setInputSwitches(String topInput, String bottomInput) {
        // The top switch is set first, so a name unknown only to the bottom switch leaves the top
        // one already changed.
        topInputSwitch.selectInput(topInput);
        bottomInputSwitch.selectInput(bottomInput);
    }

    void addSwitchesTo(SortedMap<String, SignalSwitch> map) {
        // Entries are keyed by switch name; the TOP and BOTTOM parts keep the two entries apart.
        map.put(topInputSwitch.getName(), topInputSwitch);
        map.put(bottomInputSwitch.getName(), bottomInputSwitch);
    }
}
