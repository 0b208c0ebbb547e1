package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.electronics.LocalOscillatorPath;
import edu.lorvero.sss.electronics.SignalFilter;
import edu.lorvero.sss.electronics.SignalManifold;
import edu.lorvero.sss.electronics.SignalMixer;
import edu.lorvero.sss.electronics.SignalPipe;
import edu.lorvero.sss.electronics.SignalSource;
import edu.lorvero.sss.electronics.SignalSwitch;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * The U/X converter, for the K, Ka, Q and Ku bands. Each side (top and bottom polarization) has
 * three paths: DIRECT passes the input through a filter unchanged; LO1 mixes it down with the
 * first, multiplied LO; LO2 filters it and mixes it down with the second, multiplied LO. Output
 * switch 1 picks DIRECT or LO1 for the A/C output; output switch 2 picks a copy of output 1
 * (OUTPUT1) or LO2 for the B/D output.
 */
public class T303 {
    /**
     * This prefixes the names of both sides, "UX.TOP" and "UX.BOTTOM", and of all their parts.
     */
    private static final String NAME = "UX";

    // The direct path feeds the down-converters, so it passes what their input filters pass. The
    // LO path takes the higher IFs of signals below the A/C lower limit, and Ku band itself.
    private static final FrequencyRange DIRECT_PATH_FILTER =
            new FrequencyRange(new Frequency("7.5"), new Frequency("12.5"));
    /**
     * This overlaps the direct path filter between 11.5 and 12.5, so a signal in that span can
     * reach both paths.
     */
    private static final FrequencyRange LO_PATH_FILTER =
            new FrequencyRange(new Frequency("11.5"), new Frequency("26.0"));
    /**
     * The filter applies after the multiplier of 2, so only a source LO from 10.0 to 20.0 passes:
     * 2 × 10.0 = 20.0 and 2 × 20.0 = 40.0.
     */
    private static final FrequencyRange LO1_FILTER =
            new FrequencyRange(new Frequency("20.0"), new Frequency("40.0"));
    private static final FrequencyRange LO2_FILTER =
            new FrequencyRange(new Frequency("20.0"), new Frequency("40.0"));
    /**
     * BigDecimal is immutable, so the multipliers are returned without a copy, unlike the
     * FrequencyRange constants.
     */
    private static final BigDecimal LO1_MULTIPLIER = new BigDecimal("2");
    private static final BigDecimal LO2_MULTIPLIER = new BigDecimal("2");

    private Side top;
    private Side bottom;

    /**
     * @param localOsc1 source of the first LO before multiplication, shared by both sides
     * @param localOsc2 source of the second LO before multiplication, shared by both sides
     */
    public T303(SignalSource localOsc1, SignalSource localOsc2) {
        // Each LO is forked once for both sides: output 0 goes to the top side and output 1 to the
        // bottom.
        SignalManifold lo1Fork = new SignalManifold(2);
        SignalManifold lo2Fork = new SignalManifold(2);
        // Each fork is fed through a LocalOscillatorPath built from the source with its multiplier
        // and its filter.
        lo1Fork.getInputPipe().connectInputTo(
                new LocalOscillatorPath(localOsc1, LO1_MULTIPLIER, LO1_FILTER));
        lo2Fork.getInputPipe().connectInputTo(
                new LocalOscillatorPath(localOsc2, LO2_MULTIPLIER, LO2_FILTER));

        top = new Side(NAME + ".TOP", lo1Fork.getOutputPipe(0), lo2Fork.getOutputPipe(0));
        bottom = new Side(NAME + ".BOTTOM", lo1Fork.getOutputPipe(1), lo2Fork.getOutputPipe(1));
    }

    /**
     * The pass band is returned as a clone, so the shared constant is never handed out.
     */
    public FrequencyRange getDirectPathFilterPassBand() {
        return DIRECT_PATH_FILTER.clone();
    }

    /**
     * The pass band of the filter in front of the LO2 mixer.
     */
    public FrequencyRange getLocOscPathFilterPassBand() {
        return LO_PATH_FILTER.clone();
    }

    /**
     * The pass band of the filter on the multiplied first LO.
     */
    public FrequencyRange getLocOsc1FilterPassBand() {
        return LO1_FILTER.clone();
    }

    public BigDecimal getLocOsc1Multiplier() {
        return LO1_MULTIPLIER;
    }

    /**
     * The pass band of the filter on the multiplied second LO.
     */
    public FrequencyRange getLocOsc2FilterPassBand() {
        return LO2_FILTER.clone();
    }

    public BigDecimal getLocOsc2Multiplier() {
        return LO2_MULTIPLIER;
    }

    /**
     * The input goes straight into the side's three-way fork, with no switch in front of it.
     */
    public SignalPipe getTopInputPipe() {
        return top.inputFork.getInputPipe();
    }

    public SignalPipe getBottomInputPipe() {
        return bottom.inputFork.getInputPipe();
    }

    /**
     * Index 0 is the A/C output (output switch 1) and index 1 the B/D output (output switch 2).
     */
    public List<SignalPipe> getTopOutputPipes() {
        return top.getOutputPipes();
    }

    public List<SignalPipe> getBottomOutputPipes() {
        return bottom.getOutputPipes();
    }

    /**
     * The names of the inputs selected by output switches 1 and 2, in that order, taken from the
     * top side; both sides are always set alike.
     */
    public String[] getSelectedOutputs() {
        return new String[] {
            top.outputSwitch1.getNameOfSelectedInput(),
            top.outputSwitch2.getNameOfSelectedInput()
        };
    }

    /**
     * Names the output poles of output switches 1 and 2, top side first.
     */
    void nameOutputPolesOfOutputSwitches(String top1, String top2, String bottom1, String bottom2) {
        top.outputSwitch1.nameOutputs(top1);
        top.outputSwitch2.nameOutputs(top2);
        bottom.outputSwitch1.nameOutputs(bottom1);
        bottom.outputSwitch2.nameOutputs(bottom2);
    }

    /**
     * Sets both sides alike: output switch 1 to DIRECT or LO1, output switch 2 to OUTPUT1 or LO2.
     * An unknown name throws IllegalArgumentException.
     */
    void setOutputSwitches(String output1, String output2) {
        // Both output switch 1s are set before either output switch 2. A name unknown to switch 2
        // therefore leaves switch 1 already changed on both sides.
        top.outputSwitch1.selectInput(output1);
        bottom.outputSwitch1.selectInput(output1);
        top.outputSwitch2.selectInput(output2);
        bottom.outputSwitch2.selectInput(output2);
    }

    void addSwitchesTo(SortedMap<String, SignalSwitch> map) {
        // The four names differ by side and by switch number, so all four entries are kept.
        map.put(top.outputSwitch1.getName(), top.outputSwitch1);
        map.put(top.outputSwitch2.getName(), top.outputSwitch2);
        map.put(bottom.outputSwitch1.getName(), bottom.outputSwitch1);
        map.put(bottom.outputSwitch2.getName(), bottom.outputSwitch2);
    }

    /**
     * The paths and switches of one side.
     */
    private static class Side {
        private SignalManifold inputFork;
        private SignalSwitch outputSwitch1;
        private SignalSwitch outputSwitch2;
        private SignalManifold output1Fork;

        Side(String sideName, SignalPipe lo1, SignalPipe lo2) {
            // The fork has three outputs: 0 to the DIRECT filter, 1 to the LO1 mixer and 2 to the
            // LO2 path filter.
            inputFork = new SignalManifold(3);
            SignalFilter directFilter = SignalFilter.make(sideName + ".DIRECT", DIRECT_PATH_FILTER);
            SignalMixer mixer1 = SignalMixer.makeSubtractiveMixer(sideName + ".LO1");
            SignalFilter loPathFilter = SignalFilter.make(sideName + ".LO2-filter", LO_PATH_FILTER);
            SignalMixer mixer2 = SignalMixer.makeSubtractiveMixer(sideName + ".LO2");

            outputSwitch1 = SignalSwitch.makeMultiInputSwitch(sideName + ".output-switch-1", 2);
            // These input names, and OUTPUT1 and LO2 below, are the names setOutputSwitches
            // accepts.
            outputSwitch1.nameInputs("DIRECT", "LO1");
            outputSwitch2 = SignalSwitch.makeMultiInputSwitch(sideName + ".output-switch-2", 2);
            outputSwitch2.nameInputs("OUTPUT1", "LO2");
            output1Fork = new SignalManifold(2);

            directFilter.getInputPipe().connectInputTo(inputFork.getOutputPipe(0));
            mixer1.getInputPipe().connectInputTo(inputFork.getOutputPipe(1));
            loPathFilter.getInputPipe().connectInputTo(inputFork.getOutputPipe(2));
            // Only the LO2 path is filtered before its mixer; the LO1 mixer takes the input as it
            // comes.
            mixer2.getInputPipe().connectInputTo(loPathFilter.getOutputPipe());
            mixer1.getLocalOscillatorInputPipe().connectInputTo(lo1);
            mixer2.getLocalOscillatorInputPipe().connectInputTo(lo2);

            outputSwitch1.getInputPipe(0).connectInputTo(directFilter.getOutputPipe());
            outputSwitch1.getInputPipe(1).connectInputTo(mixer1.getOutputPipe());
            // Output 1 is forked so that output switch 2 can pass on a copy of it.
            output1Fork.getInputPipe().connectInputTo(outputSwitch1.getOutputPipe(0));
            // Fork output 1 is the copy passed to switch 2; output 0 is kept as the A/C output.
            outputSwitch2.getInputPipe(0).connectInputTo(output1Fork.getOutputPipe(1));
            outputSwitch2.getInputPipe(1).connectInputTo(mixer2.getOutputPipe());
        }

        List<SignalPipe> getOutputPipes() {
            List<SignalPipe> outputs = new ArrayList<SignalPipe>();
            // The A/C output is taken from the fork, because output pole 0 of switch 1 already
            // feeds the fork.
            outputs.add(output1Fork.getOutputPipe(0));
            outputs.add(outputSwitch2.getOutputPipe(0));
            return outputs;
        }
    }
}
