package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.electronics.LocalOscillator;
import edu.lorvero.sss.electronics.SignalCombiner;
import edu.lorvero.sss.electronics.SignalManifold;
import edu.lorvero.sss.electronics.SignalMixer;
import edu.lorvero.sss.electronics.SignalPipe;
import edu.lorvero.sss.electronics.SignalSwitch;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * The 4/P converter. On each side (top and bottom polarization) the P and 4 band signals are
 * combined and mixed up by a fixed internal LO into the range of the L/S/C converter, which they
 * reach through the first output pole of that side's output switch.
 */
public class T301 {
    private static final String NAME = "4P";
    /**
     * This is handed out only as a clone, so callers never hold the shared constant.
     */
    private static final Frequency INTERNAL_LO = new Frequency("1.2");

    private LocalOscillator internalLo;
    private SignalManifold loFork;

    private SignalCombiner topCombiner;
    private SignalCombiner bottomCombiner;
    private SignalMixer topMixer;
    private SignalMixer bottomMixer;
    private SignalSwitch topOutputSwitch;
    private SignalSwitch bottomOutputSwitch;

    public T301() {
        constructInternalComponents();
        connectInternalComponents();
    }

    /**
     * A copy of the frequency that the internal LO adds to every 4 and P band signal.
     */
    public static Frequency getInternalLoFrequency() {
        return INTERNAL_LO.clone();
    }

    private void constructInternalComponents() {
        internalLo = new LocalOscillator(new FrequencyRange(INTERNAL_LO));
        internalLo.setName(NAME + "-LO");
        // The fork has one output per side: output 0 drives the top mixer and output 1 the bottom
        // one.
        loFork = new SignalManifold(2);

        // Input 0 takes the P band and input 1 the 4 band signal.
        topCombiner = new SignalCombiner(2);
        bottomCombiner = new SignalCombiner(2);

        // Additive mixers shift the combined 4 and P band signals up by the internal LO.
        topMixer = SignalMixer.makeAdditiveMixer(NAME + ".TOP.mixer");
        bottomMixer = SignalMixer.makeAdditiveMixer(NAME + ".BOTTOM.mixer");

        // Each output switch has two output poles. Only pole 0 is given out, by getTopOutputPipe
        // and getBottomOutputPipe.
        topOutputSwitch = SignalSwitch.makeMultiOutputSwitch(NAME + ".TOP.output-switch", 2);
        bottomOutputSwitch = SignalSwitch.makeMultiOutputSwitch(NAME + ".BOTTOM.output-switch", 2);
    }

    private void connectInternalComponents() {
        // The LO feeds the fork, and fork outputs 0 and 1 go to the top and bottom mixers.
        loFork.getInputPipe().connectInputTo(internalLo);
        topMixer.getLocalOscillatorInputPipe().connectInputTo(loFork.getOutputPipe(0));
        bottomMixer.getLocalOscillatorInputPipe().connectInputTo(loFork.getOutputPipe(1));

        // Each combiner's output is the only signal input of its side's mixer.
        topMixer.getInputPipe().connectInputTo(topCombiner.getOutputPipe());
        bottomMixer.getInputPipe().connectInputTo(bottomCombiner.getOutputPipe());

        // The mixer output enters the switch on its input pole 0.
        topOutputSwitch.getInputPipe(0).connectInputTo(topMixer.getOutputPipe());
        bottomOutputSwitch.getInputPipe(0).connectInputTo(bottomMixer.getOutputPipe());
    }

    /**
     * Index 0 is the P band input and index 1 the 4 band input.
     */
    public List<SignalPipe> getTopInputPipes() {
        List<SignalPipe> inputs = new ArrayList<SignalPipe>();
        inputs.add(topCombiner.getInputPipe(0));
        inputs.add(topCombiner.getInputPipe(1));
        return inputs;
    }

    /**
     * The order matches getTopInputPipes: index 0 is the P band and index 1 the 4 band.
     */
    public List<SignalPipe> getBottomInputPipes() {
        List<SignalPipe> inputs = new ArrayList<SignalPipe>();
        inputs.add(bottomCombiner.getInputPipe(0));
        inputs.add(bottomCombiner.getInputPipe(1));
        return inputs;
    }

    /**
     * The first output pole of the top output switch.
     */
    public SignalPipe getTopOutputPipe() {
        return topOutputSwitch.getOutputPipe(0);
    }

    /**
     * This is the bottom side's counterpart of getTopOutputPipe.
     */
    public SignalPipe getBottomOutputPipe() {
        return bottomOutputSwitch.getOutputPipe(0);
    }

    /**
     * Names the output poles that getTopOutputPipe and getBottomOutputPipe leave from.
     */
    void nameOutputPolesOfOutputSwitches(String topName, String bottomName) {
        topOutputSwitch.nameOutputs(topName);
        bottomOutputSwitch.nameOutputs(bottomName);
    }

    /**
     * Entries are keyed by switch name, so a switch already in the map under the same name is
     * replaced. The TOP and BOTTOM parts of the names keep both switches.
     */
    void addSwitchesTo(SortedMap<String, SignalSwitch> map) {
        map.put(topOutputSwitch.getName(), topOutputSwitch);
        map.put(bottomOutputSwitch.getName(), bottomOutputSwitch);
    }
}
