package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.electronics.LocalOscillator;
import edu.lorvero.sss.electronics.SignalFilter;
import edu.lorvero.sss.electronics.SignalManifold;
import edu.lorvero.sss.electronics.SignalMixer;
import edu.lorvero.sss.electronics.SignalPipe;
import edu.lorvero.sss.electronics.SignalSwitch;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;

import java.util.SortedMap;

/**
 * A down-converter. Its input is filtered and mixed down by two LOs into the sampler range. The
 * first LO's output goes, through a switch, either to a narrow filter for the 8-bit sampler
 * (output 0) or to a wide filter for a 3-bit sampler (output 1); the second LO's output is always
 * wide and feeds a 3-bit sampler.
 */
public class T304 {
    /**
     * This name is used when the constructor is given null, and prefixes every part name.
     */
    private static final String DEFAULT_NAME = "[unnamed-T304]";

    // X band comes straight in, so its 3-bit tuning limits are this filter's edges.
    private static final FrequencyRange INPUT_FILTER =
            new FrequencyRange(new Frequency("7.5"), new Frequency("12.5"));
    // 8-bit sampling covers one 1.024 GHz wide Nyquist zone, 3-bit sampling one 2.048 GHz wide.
    private static final FrequencyRange NARROW_OUTPUT_FILTER =
            new FrequencyRange(new Frequency("2.048"), new Frequency("3.072"));
    /**
     * Both filters start at 2.048. The narrow one is 3.072 − 2.048 = 1.024 wide and the wide one
     * is 4.096 − 2.048 = 2.048 wide, one Nyquist zone each.
     */
    private static final FrequencyRange WIDE_OUTPUT_FILTER =
            new FrequencyRange(new Frequency("2.048"), new Frequency("4.096"));

    /**
     * These are the names of the LO1 switch's output poles 0 and 1, and configureForWidestOutput
     * selects by them.
     */
    private static final String NARROW = "NARROW";
    private static final String WIDE = "WIDE";

    private String name;
    private SignalFilter inputFilter;
    private SignalManifold inputFork;
    private SignalMixer mixer1;
    private SignalMixer mixer2;
    private SignalSwitch lo1OutputSwitch;
    private SignalFilter lo1NarrowFilter;
    private SignalFilter lo1WideFilter;
    private SignalFilter lo2WideFilter;

    public T304(String deviceName, LocalOscillator localOsc1, LocalOscillator localOsc2) {
        name = (deviceName == null) ? DEFAULT_NAME : deviceName;
        constructInternalComponents();
        connectInternalComponents(localOsc1, localOsc2);
    }

    private void constructInternalComponents() {
        inputFilter = SignalFilter.make(name + ".input-filter", INPUT_FILTER);
        // Both mixers get the same filtered input: fork output 0 goes to mixer 1 and output 1 to
        // mixer 2.
        inputFork = new SignalManifold(2);
        mixer1 = SignalMixer.makeSubtractiveMixer(name + ".LO1");
        mixer2 = SignalMixer.makeSubtractiveMixer(name + ".LO2");

        lo1OutputSwitch = SignalSwitch.makeMultiOutputSwitch(name + ".LO1.output-switch", 2);
        // The name order sets the pole order: pole 0 is NARROW and pole 1 is WIDE, matching the
        // filters wired to those poles below.
        lo1OutputSwitch.nameOutputs(NARROW, WIDE);
        lo1NarrowFilter = SignalFilter.make(name + ".LO1.narrow", NARROW_OUTPUT_FILTER);
        lo1WideFilter = SignalFilter.make(name + ".LO1.wide", WIDE_OUTPUT_FILTER);
        lo2WideFilter = SignalFilter.make(name + ".LO2.wide", WIDE_OUTPUT_FILTER);
    }

    private void connectInternalComponents(LocalOscillator localOsc1, LocalOscillator localOsc2) {
        inputFork.getInputPipe().connectInputTo(inputFilter.getOutputPipe());
        mixer1.getInputPipe().connectInputTo(inputFork.getOutputPipe(0));
        mixer2.getInputPipe().connectInputTo(inputFork.getOutputPipe(1));
        mixer1.getLocalOscillatorInputPipe().connectInputTo(localOsc1);
        mixer2.getLocalOscillatorInputPipe().connectInputTo(localOsc2);

        // Only mixer 1 goes through the switch; mixer 2 feeds its wide filter directly.
        lo1OutputSwitch.getInputPipe(0).connectInputTo(mixer1.getOutputPipe());
        lo1NarrowFilter.getInputPipe().connectInputTo(lo1OutputSwitch.getOutputPipe(0));
        lo1WideFilter.getInputPipe().connectInputTo(lo1OutputSwitch.getOutputPipe(1));
        lo2WideFilter.getInputPipe().connectInputTo(mixer2.getOutputPipe());
    }

    public SignalPipe getInputPipe() {
        return inputFilter.getInputPipe();
    }

    public FrequencyRange getInputFilterPassBand() {
        return inputFilter.getPassBand();
    }

    /**
     * Output 0 is the narrow (8-bit) output and output 1 the wide (3-bit) output of the first LO.
     */
    public SignalPipe getLO1OutputPipe(int index) {
        // Any index other than 0, negative ones included, gives the wide output.
        return (index == 0) ? lo1NarrowFilter.getOutputPipe() : lo1WideFilter.getOutputPipe();
    }

    public SignalPipe getLO2OutputPipe() {
        return lo2WideFilter.getOutputPipe();
    }

    /**
     * Sends the first LO's signal to the wide output (true) or the narrow one (false).
     */
    void configureForWidestOutput(boolean wide) {
        lo1OutputSwitch.selectOutput(wide ? WIDE : NARROW);
    }

    void addSwitchesTo(SortedMap<String, SignalSwitch> map) {
        map.put(lo1OutputSwitch.getName(), lo1OutputSwitch);
    }
}
