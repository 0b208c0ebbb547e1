/*
 * Models one antenna's complete receiver signal chain as a graph of switches, oscillators, front
 * ends, converters and samplers, which the constructor builds and wires once. configureFor selects
 * a band: it powers the front ends, sets switch poles by name, applies the master's oscillator
 * plan and sets the default bit depth. tuneTo turns tuning specifications into sky frequencies and
 * hands them to the tuner registered for the current band. execute pushes signals from the current
 * front end through the chain and gathers the samplers' outputs into mostRecentSignals. Tuning
 * specs, the manual-tuning flag and listeners live on the master object, which these methods read
 * and update.
 */
package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.PolarizationType;
import edu.lorvero.sss.electronics.DigitalSignal;
import edu.lorvero.sss.electronics.Digitizer;
import edu.lorvero.sss.electronics.LocalOscillator;
import edu.lorvero.sss.electronics.SignalManifold;
import edu.lorvero.sss.electronics.SignalPipe;
import edu.lorvero.sss.electronics.SignalSource;
import edu.lorvero.sss.electronics.SignalSwitch;
import edu.lorvero.sss.electronics.SignalTransferSwitch;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.model.resource.AntennaElectronicsConfiguration;
import edu.lorvero.sss.model.resource.AntennaFrontEnd;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.TelescopeType;
import edu.lorvero.sss.model.resource.TuningSpecification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also implements EvlaTuner itself. Its three Frequency-based tuneTo overloads wrap their values
 * into named specifications, so every tuning path ends in the same specification-based tuneTo.
 */
class EvlaAntennaElectronicsFull implements EvlaTuner {
    private static final Logger LOG =
            LoggerFactory.getLogger(EvlaAntennaElectronicsFull.class);

    /**
     * Shared by all instances and incremented only in construct, so the first instance gets number
     * 1; the value is what getInstanceNumber returns and the constructor logs.
     */
    private static long INST_COUNT = 0;
    private long instNumber;

    /**
     * Owning electronics object. Its manuallyTuned, tuningSpecs and timeOfLastTuning fields are
     * read and overwritten here, and its listeners are notified after each execution.
     */
    private EvlaAntennaElectronics master;

    // package visibility
    Collection<DigitalSignal> mostRecentSignals;
    /**
     * Messages gathered while configuring or tuning, added whenever a name, orientation or
     * frequency cannot be applied. The list is cleared at the start of configureFrom,
     * configureSwitchesFor, and tuneTo and retune unless they are called internally.
     */
    List<String> configurationProblems;

    // package visibility
    EvlaAntennaElectronicsFull(EvlaAntennaElectronics client) {
        master = client;
        // Must come before the log line, because construct is what assigns instNumber.
        construct();
        LOG.debug("Created new EvlaAntennaElectronicsFull inst #" +
                instNumber);
    }

    // package visibility
    long getInstanceNumber() {
        return instNumber;
    }

    private void construct() {
        // Order matters: components must exist before they are connected, and poles are named
        // after wiring. The band maps and tuners built afterwards rely on those names.
        instNumber = ++INST_COUNT;
        constructInternalComponents();
        connectInternalComponents();
        nameTheSwitchPoles();
        mapReceiversToConverters();
        mapReceiversToSamplingBits();
        initTuners();
        mostRecentSignals = new ArrayList<DigitalSignal>();
        configurationProblems = new ArrayList<String>();
    }

    /**
     * Keyed by band. connectFrontEndOutputs looks up Q, Ka, K, Ku, L, S, C, X, P and 4 here, so
     * each of them must be present in the map returned by makeEvlaFrontEnds.
     */
    private Map<ReceiverBand, AntennaFrontEnd> frontEnds;
    /**
     * In each pair, the _2 switch carries the L polarization (top path) and the _1 switch the R
     * polarization (bottom path), as wired in connectFrontEndOutputs.
     */
    private SignalSwitch switch1_1, switch1_2;
    private SignalSwitch switch2_1, switch2_2;
    private SignalSwitch switch3_1, switch3_2;
    private SignalSwitch switch4_1, switch4_2;

    /**
     * S5 takes the S3 pair and feeds down-converters A and C; S6 takes the S4 pair and feeds B and
     * D.
     */
    private SignalTransferSwitch switch5, switch6;

    /**
     * Oscillator distribution: S8 and S9 each route one L301 synthesizer to a named output. S7
     * passes S8's UX output on to the Q, Ka or K front end, or to the UX converter.
     */
    private SignalSwitch switch7;
    private SignalSwitch switch8;
    private SignalSwitch switch9;

    private LocalOscillator L301_1, L301_2;
    private LocalOscillator L302_1, L302_2, L302_3, L302_4;

    private T301 fourPConverter;
    private T302 lscConverter;
    private T303 uxConverter;
    private T304 downConverterA;
    private T304 downConverterB;
    private T304 downConverterC;
    private T304 downConverterD;

    private D301 samplerA;
    private D301 samplerB;
    private D301 samplerC;
    private D301 samplerD;

    /**
     * The same four samplers in A, B, C, D order; updateSignals iterates this list, so
     * mostRecentSignals follows that order.
     */
    private List<D301> digitizers;

    /**
     * The eleven single-pole switches (the S1 to S4 pairs, S7, S8 and S9) that
     * configureSwitchesFor walks and getSwitches lists. S5 and S6 are kept apart as transfer
     * switches.
     */
    private HashSet<SignalSwitch> signalSwitches;
    /**
     * Maps each band to the converter pole name ("UX", "LSC" or "X") selected on any switch that
     * has no pole named after the band itself.
     */
    private HashMap<ReceiverBand, String> receiverConverterMap;
    /**
     * Maps each band to the pole names passed to the LSC converter's input switches. Only the five
     * LSC bands have entries, so Q, Ka, K, Ku and X leave those switches as they were.
     */
    private HashMap<ReceiverBand, String> lscTopInputMap;
    private HashMap<ReceiverBand, String> lscBottomInputMap;

    /**
     * Bits per sample that configureFor applies to all four samplers: 3 for Q, Ka and K, and 8 for
     * every other band listed.
     */
    private Map<ReceiverBand, Integer> defaultSampleBits;

    /**
     * Set by configureFrontEndsFor and null until the first configureFor. execute, tuneTo and
     * getConfiguration dereference it, so a band must be configured first.
     */
    private AntennaFrontEnd currentFrontEnd;

    private void constructInternalComponents() {
        // Switches and oscillators come first, because the front ends and converters are built
        // with pipes taken from S7, S8 and S9.
        constructSwitches();
        constructOscillators();
        constructFrontEndsAndConnectOscillators();
        constructConvertersAndConnectOscillators();
        constructDigitizers();
    }

    private void constructSwitches() {
        switch1_1 = SignalSwitch.makeMultiInputSwitch("S1-1", 4);
        switch1_2 = SignalSwitch.makeMultiInputSwitch("S1-2", 4);
        switch2_1 = SignalSwitch.makeMultiInputSwitch("S2-1", 4);
        switch2_2 = SignalSwitch.makeMultiInputSwitch("S2-2", 4);
        switch3_1 = SignalSwitch.makeMultiInputSwitch("S3-1", 4);
        switch3_2 = SignalSwitch.makeMultiInputSwitch("S3-2", 4);
        switch4_1 = SignalSwitch.makeMultiInputSwitch("S4-1", 4);
        switch4_2 = SignalSwitch.makeMultiInputSwitch("S4-2", 4);

        switch5 = new SignalTransferSwitch("S5", 2);
        switch6 = new SignalTransferSwitch("S6", 2);

        switch7 = SignalSwitch.makeMultiOutputSwitch("S7", 4);
        switch8 = SignalSwitch.makeMultiOutputSwitch("S8", 4);
        switch9 = SignalSwitch.makeMultiOutputSwitch("S9", 4);
    }

    private void constructOscillators() {
        Frequency lowFreq = new Frequency("11904.0", FrequencyUnits.MEGAHERTZ); // 11.904 GHz
        Frequency highFreq = new Frequency("20096.0", FrequencyUnits.MEGAHERTZ); // 20.096 GHz
        Frequency stepSize = new Frequency("256.0", FrequencyUnits.MEGAHERTZ); // 256 MHz
        L301_1 = new LocalOscillator(new FrequencyRange(lowFreq, highFreq), stepSize);
        // Each copy is named after it is produced, so every oscillator ends up with its own key in
        // getLocalOscillators.
        L301_2 = L301_1.clone();
        L301_1.setName("L301-1");
        L301_2.setName("L301-2");

        lowFreq = new Frequency("10.8", FrequencyUnits.GIGAHERTZ);
        highFreq = new Frequency("14.8", FrequencyUnits.GIGAHERTZ);
        L302_1 = new LocalOscillator(new FrequencyRange(lowFreq, highFreq));
        L302_2 = L302_1.clone();
        L302_3 = L302_1.clone();
        L302_4 = L302_1.clone();

        L302_1.setName("L302-1");
        L302_2.setName("L302-2");
        L302_3.setName("L302-3");
        L302_4.setName("L302-4");
    }

    private void constructFrontEndsAndConnectOscillators() {
        Map<ReceiverBand, SignalSource> loSignals = new HashMap<ReceiverBand, SignalSource>();
        // S7 output poles 0 to 2 carry the names EVLA_Q, EVLA_Ka and EVLA_K given in
        // nameTheSwitchPoles, so selecting the output named for the band sends the oscillator to
        // that front end.
        loSignals.put(ReceiverBand.EVLA_Q, switch7.getOutputPipe(0));
        loSignals.put(ReceiverBand.EVLA_Ka, switch7.getOutputPipe(1));
        loSignals.put(ReceiverBand.EVLA_K, switch7.getOutputPipe(2));
        frontEnds = AntennaFrontEnd.makeEvlaFrontEnds(loSignals);
    }

    private void constructConvertersAndConnectOscillators() {
        fourPConverter = new T301();

        // Chain for K, Ka and Q: L301-1 enters S8, whose output 1 ("UX") drives S7's only input.
        // S7 then passes it to a front end, or on output 3 to the UX converter.
        switch7.getInputPipe(0).connectInputTo(switch8.getOutputPipe(1));
        switch8.getInputPipe(0).connectInputTo(L301_1);
        switch9.getInputPipe(0).connectInputTo(L301_2);
        // LSC gets output 2 of S8 and of S9, both named "LSC"; UX gets S7 output 3 and S9 output
        // 1, both named "UX".
        lscConverter = new T302(
                switch8.getOutputPipe(2),
                switch9.getOutputPipe(2));
        uxConverter = new T303(
                switch7.getOutputPipe(3),
                switch9.getOutputPipe(1));

        // Each of these is connected to two of the synthesizers L302-1 thru L302-4.
        downConverterA = new T304("T304-A", L302_1, L302_3);
        // A and C share L302-1 and L302-3, while B and D share L302-2 and L302-4, so tuning one of
        // these synthesizers affects both converters of its pair.
        downConverterB = new T304("T304-B", L302_2, L302_4);
        downConverterC = new T304("T304-C", L302_1, L302_3);
        downConverterD = new T304("T304-D", L302_2, L302_4);
    }

    private void constructDigitizers() {
        // These names become the keys of getDigitizers, so a configuration passed to configureFrom
        // must use these exact strings.
        samplerA = new D301("D301 (DTS A)");
        samplerB = new D301("D302 (DTS B)");
        samplerC = new D301("D303 (DTS C)");
        samplerD = new D301("D304 (DTS D)");

        // The names line up with connectDigitizers. A's 8-bit input comes from converter A (A0),
        // and its 3-bit inputs come from the LO1 outputs of A and C (A1, C1). C's 3-bit inputs
        // take the LO2 outputs of A and C (A2, C2). B and D mirror this.
        samplerA.setOutputNames("A0", "A1", "C1");
        samplerB.setOutputNames("B0", "B1", "D1");
        samplerC.setOutputNames("C0", "A2", "C2");
        samplerD.setOutputNames("D0", "B2", "D2");

        digitizers = new ArrayList<D301>();
        digitizers.add(samplerA);
        digitizers.add(samplerB);
        digitizers.add(samplerC);
        digitizers.add(samplerD);
    }

    private void connectInternalComponents() {
        connectFrontEndOutputs();
        connectConverters();
        connectDigitizers();
    }

    /* Now that the actual front-ends are constructed, give the switches
     * inputs corresponding to the output pol's of their associated
     * band's front end.
     */
    private void connectFrontEndOutputs() {
        // Input index order Q, Ka, K, Ku must match the order of names given in
        // nameTheSwitchPoles, because poles are later selected by name.
        switch1_2.getInputPipe(0).connectInputTo(
                frontEnds.get(ReceiverBand.EVLA_Q).getOuputPipe(PolarizationType.L));
        switch1_2.getInputPipe(1).connectInputTo(
                frontEnds.get(ReceiverBand.EVLA_Ka).getOuputPipe(PolarizationType.L));
        switch1_2.getInputPipe(2).connectInputTo(
                frontEnds.get(ReceiverBand.EVLA_K).getOuputPipe(PolarizationType.L));
        switch1_2.getInputPipe(3).connectInputTo(
                frontEnds.get(ReceiverBand.EVLA_Ku).getOuputPipe(PolarizationType.L));

        switch1_1.getInputPipe(0).connectInputTo(
                frontEnds.get(ReceiverBand.EVLA_Q).getOuputPipe(PolarizationType.R));
        switch1_1.getInputPipe(1).connectInputTo(
                frontEnds.get(ReceiverBand.EVLA_Ka).getOuputPipe(PolarizationType.R));
        switch1_1.getInputPipe(2).connectInputTo(
                frontEnds.get(ReceiverBand.EVLA_K).getOuputPipe(PolarizationType.R));
        switch1_1.getInputPipe(3).connectInputTo(
                frontEnds.get(ReceiverBand.EVLA_Ku).getOuputPipe(PolarizationType.R));

        // Poles 0 to 2 carry L, S and C; pole 3 is named "spare".
        switch2_2.getInputPipe(0).connectInputTo(
                frontEnds.get(ReceiverBand.EVLA_L).getOuputPipe(PolarizationType.L));
        switch2_2.getInputPipe(1).connectInputTo(
                frontEnds.get(ReceiverBand.EVLA_S).getOuputPipe(PolarizationType.L));
        switch2_2.getInputPipe(2).connectInputTo(
                frontEnds.get(ReceiverBand.EVLA_C).getOuputPipe(PolarizationType.L));
        // Input at spot 3 in switch2_2 is unused.

        switch2_1.getInputPipe(0).connectInputTo(
                frontEnds.get(ReceiverBand.EVLA_L).getOuputPipe(PolarizationType.R));
        switch2_1.getInputPipe(1).connectInputTo(
                frontEnds.get(ReceiverBand.EVLA_S).getOuputPipe(PolarizationType.R));
        switch2_1.getInputPipe(2).connectInputTo(
                frontEnds.get(ReceiverBand.EVLA_C).getOuputPipe(PolarizationType.R));
        // Input at spot 3 in switch2_1 is unused.

        // Each X-band polarization is forked to both an S3 and an S4 switch:
        SignalManifold xTopFork = new SignalManifold(2);
        // X skips the S1 and S2 switches and the converters. Its L output forks to pole 0 ("X") of
        // both S3-2 and S4-2, and its R output to S3-1 and S4-1, so X can reach all four
        // down-converters.
        xTopFork.getInputPipe().connectInputTo(frontEnds.get(ReceiverBand.EVLA_X).getOuputPipe(PolarizationType.L));
        switch3_2.getInputPipe(0).connectInputTo(xTopFork.getOutputPipe(0));
        switch4_2.getInputPipe(0).connectInputTo(xTopFork.getOutputPipe(1));

        SignalManifold xBottomFork = new SignalManifold(2);
        xBottomFork.getInputPipe().connectInputTo(frontEnds.get(ReceiverBand.EVLA_X).getOuputPipe(PolarizationType.R));
        switch3_1.getInputPipe(0).connectInputTo(xBottomFork.getOutputPipe(0));
        switch4_1.getInputPipe(0).connectInputTo(xBottomFork.getOutputPipe(1));

        List<SignalPipe> fourPTopInputs = fourPConverter.getTopInputPipes();
        // P and 4 use X and Y polarizations: X goes to the 4P converter's top inputs and Y to its
        // bottom inputs, index 0 for P and index 1 for 4.
        fourPTopInputs.get(0).connectInputTo(frontEnds.get(ReceiverBand.EVLA_P).getOuputPipe(PolarizationType.X));
        fourPTopInputs.get(1).connectInputTo(frontEnds.get(ReceiverBand.EVLA_4).getOuputPipe(PolarizationType.X));

        List<SignalPipe> fourPBottomInputs = fourPConverter.getBottomInputPipes();
        fourPBottomInputs.get(0).connectInputTo(frontEnds.get(ReceiverBand.EVLA_P).getOuputPipe(PolarizationType.Y));
        fourPBottomInputs.get(1).connectInputTo(frontEnds.get(ReceiverBand.EVLA_4).getOuputPipe(PolarizationType.Y));
    }

    // This method depends on the front-end outputs pipes being connected in place.
    private void connectConverters() {
        List<SignalPipe> uxTopOutputs = uxConverter.getTopOutputPipes();
        List<SignalPipe> uxBottomOutputs = uxConverter.getBottomOutputPipes();

        // The UX top input takes S1-2's single output (L polarization), and its two top outputs
        // feed pole 2 ("UX") of S3-2 and S4-2.
        uxConverter.getTopInputPipe().connectInputTo(switch1_2.getOutputPipe(0));
        switch3_2.getInputPipe(2).connectInputTo(uxTopOutputs.get(0));
        switch4_2.getInputPipe(2).connectInputTo(uxTopOutputs.get(1));

        uxConverter.getBottomInputPipe().connectInputTo(switch1_1.getOutputPipe(0));
        switch3_1.getInputPipe(2).connectInputTo(uxBottomOutputs.get(0));
        switch4_1.getInputPipe(2).connectInputTo(uxBottomOutputs.get(1));

        List<SignalPipe> lscTopInputs = lscConverter.getTopInputPipes();
        List<SignalPipe> lscBottomInputs = lscConverter.getBottomInputPipes();

        // LSC top input 0 is S2-2's output and input 1 is the 4P top output, matching the "S2-2"
        // and "4P.TOP" pole names set later. The LO1 and LO2 outputs feed pole 1 ("LSC") of S3-2
        // and S4-2.
        lscTopInputs.get(0).connectInputTo(switch2_2.getOutputPipe(0));
        lscTopInputs.get(1).connectInputTo(fourPConverter.getTopOutputPipe());
        switch3_2.getInputPipe(1).connectInputTo(lscConverter.getTopLO1Output());
        switch4_2.getInputPipe(1).connectInputTo(lscConverter.getTopLO2Output());

        lscBottomInputs.get(0).connectInputTo(switch2_1.getOutputPipe(0));
        lscBottomInputs.get(1).connectInputTo(fourPConverter.getBottomOutputPipe());
        switch3_1.getInputPipe(1).connectInputTo(lscConverter.getBottomLO1Output());
        switch4_1.getInputPipe(1).connectInputTo(lscConverter.getBottomLO2Output());

        // S3 outputs enter S5 and S4 outputs enter S6, with the bottom (_1) switch on transfer
        // input 0 and the top (_2) switch on input 1; these are connected from the output side.
        switch3_1.getOutputPipe(0).connectOutputTo(switch5.getInputPipe(0));
        switch4_1.getOutputPipe(0).connectOutputTo(switch6.getInputPipe(0));
        switch3_2.getOutputPipe(0).connectOutputTo(switch5.getInputPipe(1));
        switch4_2.getOutputPipe(0).connectOutputTo(switch6.getInputPipe(1));

        // S5 outputs go to A (0) and C (1); S6 outputs go to B (0) and D (1).
        downConverterA.getInputPipe().connectInputTo(switch5.getOutputPipe(0));
        downConverterB.getInputPipe().connectInputTo(switch6.getOutputPipe(0));
        downConverterC.getInputPipe().connectInputTo(switch5.getOutputPipe(1));
        downConverterD.getInputPipe().connectInputTo(switch6.getOutputPipe(1));
    }

    // This method depends on the converter outputs pipes being connected in place.
    private void connectDigitizers() {
        // Each sampler's single 8-bit input takes LO1 output 0 of the down-converter with its own
        // letter.
        samplerA.getEightBitInputPipe().connectInputTo(downConverterA.getLO1OutputPipe(0));
        samplerB.getEightBitInputPipe().connectInputTo(downConverterB.getLO1OutputPipe(0));
        samplerC.getEightBitInputPipe().connectInputTo(downConverterC.getLO1OutputPipe(0));
        samplerD.getEightBitInputPipe().connectInputTo(downConverterD.getLO1OutputPipe(0));

        List<SignalPipe> inputPipes = samplerA.getThreeBitInputPipes();
        // The 3-bit inputs of A and B take LO1 output 1 of A/C and B/D, while those of C and D
        // take the LO2 outputs. Each down-converter therefore feeds two samplers, for example
        // converter A feeds samplers A and C.
        inputPipes.get(0).connectInputTo(downConverterA.getLO1OutputPipe(1));
        inputPipes.get(1).connectInputTo(downConverterC.getLO1OutputPipe(1));

        inputPipes = samplerB.getThreeBitInputPipes();
        inputPipes.get(0).connectInputTo(downConverterB.getLO1OutputPipe(1));
        inputPipes.get(1).connectInputTo(downConverterD.getLO1OutputPipe(1));

        inputPipes = samplerC.getThreeBitInputPipes();
        inputPipes.get(0).connectInputTo(downConverterA.getLO2OutputPipe());
        inputPipes.get(1).connectInputTo(downConverterC.getLO2OutputPipe());

        inputPipes = samplerD.getThreeBitInputPipes();
        inputPipes.get(0).connectInputTo(downConverterB.getLO2OutputPipe());
        inputPipes.get(1).connectInputTo(downConverterD.getLO2OutputPipe());
    }

    private void nameTheSwitchPoles() {
        // configureSwitchesFor selects the pole whose name equals ReceiverBand.name() or the
        // converter name from receiverConverterMap. Renaming a pole here therefore needs the same
        // change in those maps.
        switch1_1.nameInputs(ReceiverBand.EVLA_Q.name(),
                ReceiverBand.EVLA_Ka.name(),
                ReceiverBand.EVLA_K.name(),
                ReceiverBand.EVLA_Ku.name());
        switch1_1.nameOutputs("UX");

        switch1_2.nameInputs(ReceiverBand.EVLA_Q.name(),
                ReceiverBand.EVLA_Ka.name(),
                ReceiverBand.EVLA_K.name(),
                ReceiverBand.EVLA_Ku.name());
        switch1_2.nameOutputs("UX");

        switch2_1.nameInputs(ReceiverBand.EVLA_L.name(),
                ReceiverBand.EVLA_S.name(),
                ReceiverBand.EVLA_C.name(), "spare");
        switch2_1.nameOutputs("LSC");

        switch2_2.nameInputs(ReceiverBand.EVLA_L.name(),
                ReceiverBand.EVLA_S.name(),
                ReceiverBand.EVLA_C.name(), "spare");
        switch2_2.nameOutputs("LSC");

        // "X", "LSC" and "UX" equal the converter names in receiverConverterMap, and their order
        // follows the inputs wired at indices 0, 1 and 2.
        switch3_1.nameInputs("X", "LSC", "UX", "spare");
        switch3_1.nameOutputs("S5");

        switch3_2.nameInputs("X", "LSC", "UX", "spare");
        switch3_2.nameOutputs("S5");

        switch4_1.nameInputs("X", "LSC", "UX", "spare");
        switch4_1.nameOutputs("S6");

        switch4_2.nameInputs("X", "LSC", "UX", "spare");
        switch4_2.nameOutputs("S6");

        // S7's input is named "S8", and the inputs of S8 and S9 are named after their
        // synthesizers. Band selection never matches these inputs, so only the outputs follow the
        // band.
        switch7.nameInputs("S8");
        switch7.nameOutputs(ReceiverBand.EVLA_Q.name(),
                ReceiverBand.EVLA_Ka.name(),
                ReceiverBand.EVLA_K.name(), "UX");

        switch8.nameInputs("L301-1");
        // For X, neither "EVLA_X" nor "X" is an output name here, so S8 and S9 keep whichever
        // output they last had.
        switch8.nameOutputs("off", "UX", "LSC", "spare");

        switch9.nameInputs("L301-2");
        switch9.nameOutputs("off", "UX", "LSC", "spare");

        signalSwitches = new HashSet<>();
        signalSwitches.add(switch1_1);
        signalSwitches.add(switch1_2);
        signalSwitches.add(switch2_1);
        signalSwitches.add(switch2_2);
        signalSwitches.add(switch3_1);
        signalSwitches.add(switch3_2);
        signalSwitches.add(switch4_1);
        signalSwitches.add(switch4_2);
        signalSwitches.add(switch7);
        signalSwitches.add(switch8);
        signalSwitches.add(switch9);

        // LSC's input pole names must equal the values in lscTopInputMap and lscBottomInputMap,
        // because setInputSwitches is called with those strings.
        fourPConverter.nameOutputPolesOfOutputSwitches("LSC", "LSC");

        lscConverter.nameInputPolesOfInputSwitches(
                "S2-2", "4P.TOP", "S2-1", "4P.BOTTOM");

        // The UX outputs lead to both S3 and S4:
        uxConverter.nameOutputPolesOfOutputSwitches(
                "S3-2", "S4-2", "S3-1", "S4-1");
    }

    private void mapReceiversToConverters() {
        // Default converter setups:
        receiverConverterMap = new HashMap<ReceiverBand, String>();

        // Each value must be a pole name from nameTheSwitchPoles: "UX" and "LSC" are output names
        // of S1 and S2 and pole names on S3, S4, S8 and S9, and "X" is input 0 of S3 and S4.
        receiverConverterMap.put(ReceiverBand.EVLA_Q, "UX");
        receiverConverterMap.put(ReceiverBand.EVLA_Ka, "UX");
        receiverConverterMap.put(ReceiverBand.EVLA_K, "UX");
        receiverConverterMap.put(ReceiverBand.EVLA_Ku, "UX");
        receiverConverterMap.put(ReceiverBand.EVLA_X, "X");
        receiverConverterMap.put(ReceiverBand.EVLA_C, "LSC");
        receiverConverterMap.put(ReceiverBand.EVLA_S, "LSC");
        receiverConverterMap.put(ReceiverBand.EVLA_L, "LSC");
        receiverConverterMap.put(ReceiverBand.EVLA_P, "LSC");
        receiverConverterMap.put(ReceiverBand.EVLA_4, "LSC");

        lscTopInputMap = new HashMap<ReceiverBand, String>();
        lscTopInputMap.put(ReceiverBand.EVLA_C, "S2-2");
        lscTopInputMap.put(ReceiverBand.EVLA_S, "S2-2");
        lscTopInputMap.put(ReceiverBand.EVLA_L, "S2-2");
        lscTopInputMap.put(ReceiverBand.EVLA_P, "4P.TOP");
        lscTopInputMap.put(ReceiverBand.EVLA_4, "4P.TOP");

        lscBottomInputMap = new HashMap<ReceiverBand, String>();
        lscBottomInputMap.put(ReceiverBand.EVLA_C, "S2-1");
        lscBottomInputMap.put(ReceiverBand.EVLA_S, "S2-1");
        lscBottomInputMap.put(ReceiverBand.EVLA_L, "S2-1");
        lscBottomInputMap.put(ReceiverBand.EVLA_P, "4P.BOTTOM");
        lscBottomInputMap.put(ReceiverBand.EVLA_4, "4P.BOTTOM");
    }

    private void mapReceiversToSamplingBits() {
        // Default sample bits:
        defaultSampleBits = new HashMap<ReceiverBand, Integer>();

        // configureFor turns these values into the samplers' bits and the converters'
        // widest-output flag (wide when bits <= 3). For example, K gives 3 bits and wide output,
        // while X gives 8 bits and not wide.
        defaultSampleBits.put(ReceiverBand.EVLA_Q, 3);
        defaultSampleBits.put(ReceiverBand.EVLA_Ka, 3);
        defaultSampleBits.put(ReceiverBand.EVLA_K, 3);
        defaultSampleBits.put(ReceiverBand.EVLA_Ku, 8);
        defaultSampleBits.put(ReceiverBand.EVLA_X, 8);
        defaultSampleBits.put(ReceiverBand.EVLA_C, 8);
        defaultSampleBits.put(ReceiverBand.EVLA_S, 8);
        defaultSampleBits.put(ReceiverBand.EVLA_L, 8);
        defaultSampleBits.put(ReceiverBand.EVLA_P, 8);
        defaultSampleBits.put(ReceiverBand.EVLA_4, 8);
    }

    // package visibility
    void execute() {
        // Signals are recomputed only after a manual configuration or when nothing is cached;
        // otherwise the cached list stays and listeners are still notified. configureFor clears
        // the cache, so the first execute after a band change always recomputes.
        execute(
                master.manuallyTuned ||
                mostRecentSignals.size() == 0);

        master.notifyExecutionListeners();
    }

    private void execute(boolean recalcSignals) {
        if (recalcSignals) {
            // Erasure comes before currentFrontEnd.execute, which drives the chain that ends at
            // these samplers.
            samplerA.eraseSignalMemory();
            samplerB.eraseSignalMemory();
            samplerC.eraseSignalMemory();
            samplerD.eraseSignalMemory();

            // Propagate the signals from the active front end through the chain:
            currentFrontEnd.execute();

            // Then collect them from the digitizers:
            updateSignals();
        }
    }

    /**
     * One corrector per instance, applied only in updateSignals and only when the current band is
     * 4 or P.
     */
    private final EvlaLowBandCorrector FOUR_P_FUDGER = new EvlaLowBandCorrector();

    // This also tells the master that the signals have been updated.
    private void updateSignals() {
        mostRecentSignals.clear();
        
        // The band comes from currentFrontEnd through getActiveFrontEnds, so a band must have been
        // configured.
        ReceiverBand band = getActiveFrontEnds().get(0).getBand();
        if (!band.equals(ReceiverBand.EVLA_4) && !band.equals(ReceiverBand.EVLA_P)) {
            for (D301 sampler : digitizers) {
                mostRecentSignals.addAll(sampler.getSignals());
            }
        }
        else { // So this must be the 4/P band that needs correction
            // For 4 and P, each sampler signal is replaced by its corrected form, still in A-to-D
            // order; other bands add their signals unchanged.
            for (D301 sampler : digitizers) {
                for (DigitalSignal originalSignal : sampler.getSignals()) {
                    DigitalSignal correctedSignal = FOUR_P_FUDGER.applyCorrection(originalSignal);
                    mostRecentSignals.add(correctedSignal);
                }
            }
        }
        
        // Called after the list has been rebuilt, so the master sees the new signals.
        master.signalsWereUpdatedCallBack();
    }

    // package visibility
    void configureFor(ReceiverBand band) {
        // Emptying the cache makes the next no-argument execute recompute signals.
        mostRecentSignals.clear();
        // Order matters: configureFrontEndsFor sets currentFrontEnd, then switch poles are set,
        // then oscillators from the master's plan, then bits.
        configureFrontEndsFor(band);
        configureSwitchesFor(band);
        tuneLocOscsFor(band);

        // The widest converter setting depends upon the default sampling bits.
        Integer b = defaultSampleBits.get(band);
        // A band missing from defaultSampleBits yields 0 bits, which also counts as wide because 0
        // <= 3.
        int bits = (b == null) ? 0 : b.intValue();
        // For example, EVLA_Ku maps to 8 so wide is false, and EVLA_Q maps to 3 so wide is true.
        // This threshold is <= 3, whereas setQuantization uses < 6.
        boolean wide = bits <= 3;
        downConverterA.configureForWidestOutput(wide);
        downConverterB.configureForWidestOutput(wide);
        downConverterC.configureForWidestOutput(wide);
        downConverterD.configureForWidestOutput(wide);
        samplerA.setBitsPerSample(bits);
        samplerB.setBitsPerSample(bits);
        samplerC.setBitsPerSample(bits);
        samplerD.setBitsPerSample(bits);
    }

    private boolean configureFrontEndsFor(ReceiverBand band) {
        // The 4 and P front ends always stay on.
        for (AntennaFrontEnd fe : frontEnds.values()) {
            // The requested band plus 4 and P are turned on and every other front end off, so
            // choosing P or 4 leaves both of them on.
            if (band.equals(fe.getBand()) ||
                    fe.getBand().equals(ReceiverBand.EVLA_4) ||
                    fe.getBand().equals(ReceiverBand.EVLA_P)) {
                fe.turnOn();
            } else {
                fe.turnOff();
            }
        }

        // A band with no entry in frontEnds leaves currentFrontEnd null.
        currentFrontEnd = frontEnds.get(band);

        return true;
    }

    private boolean configureSwitchesFor(ReceiverBand band) {
        configurationProblems.clear(); // the evla full owns the switches, so this is appropriate
        String receiver = band.name();
        String converter = receiverConverterMap.get(band);

        // The band name takes priority over the converter name. For EVLA_K: S1-1 and S1-2 select
        // input EVLA_K and output UX, S3 and S4 select input UX, S7 selects output EVLA_K, and S8
        // and S9 select output UX. S2 has neither name and stays as it was.
        for (SignalSwitch ss : signalSwitches) {
            if (ss.hasInputNamed(receiver)) {
                ss.selectInput(receiver);
            } else if (ss.hasInputNamed(converter)) {
                ss.selectInput(converter);
            } // We don't touch it if there is no applicable input

            if (ss.hasOutputNamed(receiver)) {
                ss.selectOutput(receiver);
            } else if (ss.hasOutputNamed(converter)) {
                ss.selectOutput(converter);
            } // We don't touch it if there is no applicable output
        }

        String lscTopInputPole = lscTopInputMap.get(band);
        if (lscTopInputPole != null) {
            lscConverter.setInputSwitches(
                    lscTopInputPole, lscBottomInputMap.get(band));
        }

        // Only Ku sends the UX converter's first output through "LO1"; every other band uses
        // "DIRECT". The second output is always "LO2", and this runs for every band, including
        // those that do not use UX.
        String output1 = (band == ReceiverBand.EVLA_Ku) ? "LO1" : "DIRECT";
        uxConverter.setOutputSwitches(output1, "LO2");

        return true;
    }

    // package visibility
    void configureFor(Set<ReceiverBand> bands) {
        // Only the first element from the set's iterator is used. An empty set throws
        // NoSuchElementException, and with several bands the winner depends on the set's iteration
        // order.
        ReceiverBand band = bands.iterator().next();
        configureFor(band);
    }

    // package visibility
    void tuneTo(Date time,
            TuningSpecification... specifications) {

        // calledInternally is false, so configurationProblems is cleared before tuning.
        tuneTo(false, time, specifications);
    }

    // package visibility
    void tuneTo(
            boolean calledInternally,
            Date time,
            TuningSpecification... specifications) {
        // Internal callers pass true so that problems gathered earlier in their own operation
        // survive.
        if (!calledInternally) {
            configurationProblems.clear(); // the evla full owns the switches, so this is appropriate
        }
        EvlaAntennaElectronics.checkTuningSpecs(specifications);

        if (time == null) {
            // Default to the current time, once for all specifications:
            time = new Date();
        }
        // The tuner is chosen by the current band. A band with no tuner ends the call here: no
        // specs are recorded and nothing is executed.
        EvlaTuner tuner = TUNERS.get(currentFrontEnd.getBand());

        if (tuner != null) {
            Map<String, Frequency> skyFreqs =
                    convertToCentralSkyFreqs(time, specifications);
            
            // Dormant specs have their computed frequency overwritten after conversion, so the
            // switch below sees the adjusted values.
            adjustFrequenciesFromDormantSpecs(skyFreqs, specifications);

            // The count chooses the layout. With 2, both 8-bit paths (A0/C0, B0/D0) are tuned.
            // With 3, one 8-bit path is tuned plus the other side's two 3-bit paths. With 4, all
            // four 3-bit paths are tuned. An expected name that is absent passes null to the
            // tuner.
            switch (skyFreqs.size()) {
                case 2:
                    tuner.tuneTo(skyFreqs.get("A0/C0"), skyFreqs.get("B0/D0"));
                    break;
                case 3:
                    // For example, specs A0/C0, B1/D1 and B2/D2 lead to tuneTo(B1/D1, B2/D2,
                    // A0/C0, true). Without A0/C0, B0/D0 is taken as the 8-bit spec.
                    if (skyFreqs.keySet().contains("A0/C0")) {
                        tuner.tuneTo(
                                skyFreqs.get("B1/D1"),
                                skyFreqs.get("B2/D2"),
                                skyFreqs.get("A0/C0"),
                                true);
                    } else {
                        tuner.tuneTo(
                                skyFreqs.get("A1/C1"),
                                skyFreqs.get("A2/C2"),
                                skyFreqs.get("B0/D0"),
                                false);
                    }
                    break;
                case 4:
                    tuner.tuneTo(
                            skyFreqs.get("A1/C1"),
                            skyFreqs.get("A2/C2"),
                            skyFreqs.get("B1/D1"),
                            skyFreqs.get("B2/D2"));
                    break;
                default:
                    // Counts of 0, 1 or more than 4 end here, after sky frequencies are computed
                    // but before any master state changes.
                    throw new RuntimeException("PROGRAMMER ERROR: found skyFreqs.size() of " + skyFreqs.size() +
                            ".  Valid counts are 2, 3, or 4.");
            }

            // If we are here, tuning has completed successfully...
            master.tuningSpecs.clear();
            // Clones keyed by name replace everything the master previously held.
            for (TuningSpecification spec : specifications) {
                master.tuningSpecs.put(spec.getName(), spec.clone());
            }
            // Records the resolved time, which is the current time when the caller passed null.
            master.timeOfLastTuning = time;
            master.manuallyTuned = false;

            // Forces a recompute whatever the cache holds, then listeners are notified.
            execute(true);
            master.notifyExecutionListeners();
        }
    }

    public void tuneTo(
            Collection<TuningSpecification> specifications, Date time) {
        // The parameter order is collection then time, the reverse of the varargs overloads;
        // problems are cleared because calledInternally is false.
        tuneTo(false, time, specifications.toArray(
                new TuningSpecification[specifications.size()]));
    }

    private Map<String, Frequency> convertToCentralSkyFreqs(
            Date time, TuningSpecification... specs) {

        // Keys are spec names, so when two specs share a name only the later frequency remains.
        HashMap<String, Frequency> skyFreqs = new HashMap<String, Frequency>();
        for (TuningSpecification spec : specs) {
            skyFreqs.put(spec.getName(),
                    calcCentralSkyFreq(spec, time));
        }
        return skyFreqs;
    }

    private Frequency calcCentralSkyFreq(
            TuningSpecification spec, Date time) {

        String specName = spec.getName();
        // Limits come from the master per spec name, and the width is taken before any change to
        // the range.
        FrequencyRange tuningRange = master.getTuningLimits(specName);
        Frequency cushionedWidth = tuningRange.getWidth();
        // Names ending in "0" (A0/C0, B0/D0) use the 8-bit bandwidth; all other names use the
        // 3-bit one.
        Frequency bandwidth = specName.endsWith("0") ? EvlaTunerAbs.BW_8_BIT : EvlaTunerAbs.BW_3_BIT;
        Frequency skyCenter = null;
        if (time == null) time = new Date();

        if (spec.isForRestFrequency()) {
            tuningRange.setCenterAndWidth(tuningRange.getCenterFrequency(), cushionedWidth);
        }

        try {
            // The inner catch handles a frequency that cannot be centred in the range by falling
            // back to the Doppler-shifted offset frequency. The outer catch covers coordinate
            // failures from either call and falls back to the spec's own frequency.
            try {
                skyCenter = spec.calcCenterTuningFrequency(
                        tuningRange, bandwidth, time);
            } catch (IllegalArgumentException ex) {
                // Dormant specs never add problems here; adjustFrequenciesFromDormantSpecs
                // replaces their frequencies afterwards.
                if (!spec.isDormant()) {
                    StringBuilder msg = new StringBuilder(ex.getMessage());
                    msg.append("  This may be due to the cushion we leave for Doppler movement, ");
                    msg.append("or to a programming error.");
                    configurationProblems.add(msg.toString());
                }

                // We don't have a choice but to go ahead & tune to these...
                skyCenter = spec.calcOffsetDopplerShiftedFrequency(tuningRange, time);
            }
        } catch (CoordinateConversionException cce) {
            if (!spec.isDormant()) {
                StringBuilder msg = new StringBuilder("Problem converting sky position coordinates for tuning specification ");
                msg.append(specName).append(": ").append(cce.getMessage());
                configurationProblems.add(msg.toString());
            }

            // We don't have a choice but to go ahead & tune to the spec's own frequency:
            skyCenter = spec.getFrequency();
        }

        return skyCenter;
    }
    
    // Dormant specs get stand-in frequencies; see notes in the method:
    private void adjustFrequenciesFromDormantSpecs(
            Map<String, Frequency> skyFreqs, TuningSpecification... specifications) {
        // specCount counts the specifications as given, duplicates included, not the size of
        // skyFreqs.
        int specCount = specifications.length;
        ReceiverBand currBand = currentFrontEnd.getBand();
        // The default for any dormant spec is the nominal centre of the current band.
        Frequency bandCenter = currBand.getNominalRange().getCenterFrequency();

        for (TuningSpecification ts : specifications) {
            if (ts.isDormant()) {
                String dormantName = ts.getName();
                Frequency phonyFreq = bandCenter;

                // Two-spec example: a dormant A0/C0 next to an active B0/D0 copies B0/D0's sky
                // frequency. For K, Ka or Q that value must be at least the cushioned lower limit
                // plus half the 8-bit bandwidth, otherwise the band centre is used.
                if (dormantName.equals("A0/C0")) {
                    // We'll have these track the B0/D0s if there are only 2 specs:
                    if (specCount == 2) {
                        phonyFreq = skyFreqs.get("B0/D0");

                        Frequency minCenter = null;
                        // Only K, Ka and Q impose a lower bound; other bands accept whatever B0/D0
                        // gives.
                        if (currBand == ReceiverBand.EVLA_K) {
                            minCenter = EvlaAntennaElectronics.K_AC_LOWER_LIMIT_CUSHIONED;
                        } else if (currBand == ReceiverBand.EVLA_Ka) {
                            minCenter = EvlaAntennaElectronics.KA_AC_LOWER_LIMIT_CUSHIONED;
                        } else if (currBand == ReceiverBand.EVLA_Q) {
                            minCenter = EvlaAntennaElectronics.Q_AC_LOWER_LIMIT_CUSHIONED;
                        }

                        if (minCenter != null) {
                            minCenter = minCenter.clone().add(EvlaTunerAbs.HALF_BW_8_BIT);
                            if (phonyFreq.compareTo(minCenter) < 0) {
                                phonyFreq = bandCenter;
                            }
                        }
                    }
                } else if (dormantName.equals("B0/D0") && specCount == 2) {
                    // A dormant B0/D0 among two specs copies A0/C0's entry. That entry may already
                    // have been replaced if A0/C0 is also dormant and came earlier in the array.
                    phonyFreq = skyFreqs.get("A0/C0");
                }
                
                skyFreqs.put(dormantName, phonyFreq.clone());
            }
        }
    }

    // package visibility
    void retune(boolean calledInternally) {
        if (!calledInternally) {
            configurationProblems.clear(); // the evla full owns the switches, so this is appropriate
        }
        // The timestamp is set before executing. The master then builds tuning specs from the
        // signals just computed and clears the manual flag.
        master.timeOfLastTuning = new Date();
        execute(true);

        master.createTuningSpecsFromOutputSignals();
        master.manuallyTuned = false;
        master.notifyExecutionListeners();
    }

    // package visibility
    SortedMap<String, LocalOscillator> getLocalOscillators() {
        // Keyed by name in a TreeMap, so iteration runs L301-1, L301-2, then L302-1 through
        // L302-4. A new map is built on every call.
        SortedMap<String, LocalOscillator> map = new TreeMap<String, LocalOscillator>();
        map.put(L301_1.getName(), L301_1);
        map.put(L301_2.getName(), L301_2);
        map.put(L302_1.getName(), L302_1);
        map.put(L302_2.getName(), L302_2);
        map.put(L302_3.getName(), L302_3);
        map.put(L302_4.getName(), L302_4);
        return map;
    }

    // package visibility
    SortedMap<String, SignalSwitch> getSwitches() {
        SortedMap<String, SignalSwitch> map = new TreeMap<String, SignalSwitch>();

        // Includes the eleven band-selection switches plus every switch the converters add, all
        // keyed by name, so a repeated name keeps the last one added.
        for (SignalSwitch ss : signalSwitches) {
            map.put(ss.getName(), ss);
        }
        fourPConverter.addSwitchesTo(map);
        lscConverter.addSwitchesTo(map);
        uxConverter.addSwitchesTo(map);
        downConverterA.addSwitchesTo(map);
        downConverterB.addSwitchesTo(map);
        downConverterC.addSwitchesTo(map);
        downConverterD.addSwitchesTo(map);

        return map;
    }

    // package visibility
    SortedMap<String, SignalTransferSwitch> getTransferSwitches() {
        SortedMap<String, SignalTransferSwitch> map =
                new TreeMap<String, SignalTransferSwitch>();

        map.put(switch5.getName(), switch5);
        map.put(switch6.getName(), switch6);

        return map;
    }

    // package visibility
    SortedMap<String, Digitizer> getDigitizers() {
        // Keys are the sampler names set in constructDigitizers, such as "D301 (DTS A)".
        SortedMap<String, Digitizer> map = new TreeMap<String, Digitizer>();

        map.put(samplerA.getName(), samplerA);
        map.put(samplerB.getName(), samplerB);
        map.put(samplerC.getName(), samplerC);
        map.put(samplerD.getName(), samplerD);

        return map;
    }

    // package visibility
    boolean configureFrom(AntennaElectronicsConfiguration configuration) {
        // success is the AND of the four detailed steps; a failing step does not stop the later
        // ones.
        boolean success = true;
        configurationProblems.clear();

        // Band setup runs first because it sets switches and bits and may retune oscillators; the
        // following steps then override those settings.
        configureFor(configuration.getBands());
        success &= configureLocOscsFrom(configuration.getLoTunings());
        success &= configureDigitizersFrom(configuration.getBitsPerSample());
        success &= configureXfersFrom(configuration.getTransferSwitchPositions());
        success &= configureSwitchesFrom(configuration.getSwitchPositions());

        // Marks the state as manual so that the next execute recomputes signals.
        master.manuallyTuned = true;
        return success;
    }

    private boolean configureLocOscsFrom(SortedMap<String, Frequency> loCfg) {
        boolean success = true;
        SortedMap<String, LocalOscillator> loMap = getLocalOscillators();

        for (String loName : loCfg.keySet()) {
            // Names are matched exactly against the getLocalOscillators keys, for example
            // "L302-3". Unknown names are reported and skipped while the remaining names are still
            // applied.
            LocalOscillator lo = loMap.get(loName);

            if (lo != null) {
                lo.tuneTo(loCfg.get(loName));
            } else {
                success = false;
                configurationProblems.add(
                        "EVLA electronics has no LO named '" + loName + "'.");
            }
        }
        return success;
    }

    private boolean configureDigitizersFrom(Map<String, Integer> digCfg) {
        boolean success = true;
        SortedMap<String, Digitizer> digMap = getDigitizers();

        for (String digName : digCfg.keySet()) {
            Digitizer dig = digMap.get(digName);

            if (dig != null) {
                dig.setBitsPerSample(digCfg.get(digName));
            } else {
                success = false;
                configurationProblems.add(
                        "EVLA electronics has no digitizer named '" + digName + "'.");
            }
        }
        return success;
    }

    private boolean configureXfersFrom(SortedMap<String, String> xferCfg) {
        boolean success = true;
        SortedMap<String, SignalTransferSwitch> xferMap = getTransferSwitches();

        for (String xferName : xferCfg.keySet()) {
            SignalTransferSwitch xs = xferMap.get(xferName);

            if (xs != null) {
                String orientation = xferCfg.get(xferName);
                // Orientation text is case-insensitive. Any other value records a problem and
                // leaves the switch unchanged.
                if ("clockwise".equalsIgnoreCase(orientation)) {
                    xs.setToClockwiseOutputs();
                } else if ("counterclockwise".equalsIgnoreCase(orientation)) {
                    xs.setToCounterclockwiseOutputs();
                } else {
                    success = false;
                    configurationProblems.add("Cannot set switch '" + xferName + "' to orientation of '" +
                            orientation + "'.  Valid values are 'clockwise' and 'counterclockwise'.");
                }
            } else {
                success = false;
                configurationProblems.add(
                        "EVLA electronics has no transfer switch named '" +
                        xferName + "'.");
            }
        }
        return success;
    }

    private boolean configureSwitchesFrom(
            SortedMap<String, AntennaElectronicsConfiguration.TextBasedSwitchSetting> switchCfg) {
        boolean success = true;
        SortedMap<String, SignalSwitch> switchMap = getSwitches();

        // Switch names also cover the converters' internal switches, because getSwitches adds
        // them. Each setting's pole names go straight to selectInput and selectOutput.
        for (String switchName : switchCfg.keySet()) {
            SignalSwitch ss = switchMap.get(switchName);

            if (ss != null) {
                AntennaElectronicsConfiguration.TextBasedSwitchSetting setting =
                        switchCfg.get(switchName);

                ss.selectInput(setting.inputPole);
                ss.selectOutput(setting.outputPole);
            } else {
                success = false;
                configurationProblems.add(
                        "EVLA electronics has no switch named '" + switchName + "'.");
            }
        }
        return success;
    }

    // package visibility
    AntennaElectronicsConfiguration getConfiguration() {
        // Fills the same four maps that configureFrom reads, with the same name keys and value
        // formats.
        AntennaElectronicsConfiguration config =
                new AntennaElectronicsConfiguration(TelescopeType.EVLA);

        // Only the current band is recorded; the 4 and P front ends being powered is not part of
        // it.
        config.getBands().add(currentFrontEnd.getBand());

        SortedMap<String, LocalOscillator> loSrcMap = getLocalOscillators();
        Map<String, Frequency> loDestMap = config.getLoTunings();
        for (LocalOscillator lo : loSrcMap.values()) {
            loDestMap.put(lo.getName(), lo.getCurrentTuning());
        }

        SortedMap<String, Digitizer> digSrcMap  = getDigitizers();
        Map<String, Integer> digDestMap = config.getBitsPerSample();
        for (Digitizer d : digSrcMap.values()) {
            digDestMap.put(d.getName(), d.getBitsPerSample());
        }

        SortedMap<String, SignalTransferSwitch> xferSrcMap = getTransferSwitches();
        Map<String, String> xferDestMap = config.getTransferSwitchPositions();
        for (SignalTransferSwitch xs : xferSrcMap.values()) {
            // Written as "clockwise" or "counterclockwise", the two values configureXfersFrom
            // accepts.
            xferDestMap.put(xs.getName(), xferSwitchSetting(xs.isSetToClockwise()));
        }

        SortedMap<String, SignalSwitch> switchSrcMap = getSwitches();
        Map<String, AntennaElectronicsConfiguration.TextBasedSwitchSetting> switchDestMap =
                config.getSwitchPositions();
        for (SignalSwitch ss : switchSrcMap.values()) {
            switchDestMap.put(ss.getName(), new AntennaElectronicsConfiguration.TextBasedSwitchSetting(
                    ss.getName(), ss.getNameOfSelectedInput(), ss.getNameOfSelectedOutput()));
        }
        return config;
    }

    private String xferSwitchSetting(boolean isClockwise) {
        return isClockwise ? "clockwise" : "counterclockwise";
    }

    private void tuneLocOscsFor(ReceiverBand band) {
        // A null plan leaves oscillators unchanged. Every name in a plan must be an oscillator
        // name, because the lookup result is used directly.
        Map<String, Frequency> plan = master.getTuningPlan(band);
        if (plan != null) {
            SortedMap<String, LocalOscillator> locOscMap = getLocalOscillators();
            for (String loName : plan.keySet()) {
                locOscMap.get(loName).tuneTo(plan.get(loName));
            }
        }
    }

    // package visibility
    List<AntennaFrontEnd> getActiveFrontEnds() {
        // Always a one-element list holding currentFrontEnd, even though 4 and P may also be
        // powered.
        List<AntennaFrontEnd> active = new ArrayList<AntennaFrontEnd>();
        active.add(currentFrontEnd);
        return active;
    }

    // package visibility
    void setQuantization(char ifCode, int bits) {
        D301 dts = null;
        T304 t304 = null;
        // The IF letter is case-insensitive; any other character returns without changing
        // anything.
        switch (Character.toUpperCase(ifCode)) {
            case 'A':
                t304 = downConverterA;
                dts = samplerA;
                break;
            case 'B':
                t304 = downConverterB;
                dts = samplerB;
                break;
            case 'C':
                t304 = downConverterC;
                dts = samplerC;
                break;
            case 'D':
                t304 = downConverterD;
                dts = samplerD;
                break;
            default:
                return; // Code not valid
        }

        // Fewer than 6 bits selects the widest output, so 3 gives wide and 8 gives not wide. Only
        // the converter and sampler for that letter change.
        t304.configureForWidestOutput(bits < 6);
        dts.setBitsPerSample(bits);
    }

    // package visibility
    void setQuantization(int ifA, int ifB, int ifC, int ifD) {
        // The same rule applies per IF: for example, (3, 3, 8, 8) makes A and B wide and leaves C
        // and D not wide.
        downConverterA.configureForWidestOutput(ifA < 6);
        downConverterB.configureForWidestOutput(ifB < 6);
        downConverterC.configureForWidestOutput(ifC < 6);
        downConverterD.configureForWidestOutput(ifD < 6);

        samplerA.setBitsPerSample(ifA);
        samplerB.setBitsPerSample(ifB);
        samplerC.setBitsPerSample(ifC);
        samplerD.setBitsPerSample(ifD);
    }

    private Map<ReceiverBand, EvlaTuner> TUNERS;

    private void initTuners() {
        // 4 and P share one tuner, as do L, S and C, and K, Ka and Q; X and Ku each get their own.
        // Every tuner is given this object.
        TUNERS = new HashMap<ReceiverBand, EvlaTuner>();

        EvlaTuner4P fourP = new EvlaTuner4P(this);
        EvlaTuner lsc = new EvlaTunerLSC(this);
        EvlaTuner ux = new EvlaTunerUX(this);

        TUNERS.put(ReceiverBand.EVLA_4, fourP);
        TUNERS.put(ReceiverBand.EVLA_P, fourP);

        TUNERS.put(ReceiverBand.EVLA_L, lsc);
        TUNERS.put(ReceiverBand.EVLA_S, lsc);
        TUNERS.put(ReceiverBand.EVLA_C, lsc);

        TUNERS.put(ReceiverBand.EVLA_X, new EvlaTunerDirect(this));

        TUNERS.put(ReceiverBand.EVLA_Ku, new EvlaTunerKu(this));

        TUNERS.put(ReceiverBand.EVLA_K, ux);
        TUNERS.put(ReceiverBand.EVLA_Ka, ux);
        TUNERS.put(ReceiverBand.EVLA_Q, ux);
    }

    @Override
    public void tuneTo(Frequency a1c1, Frequency a2c2,
            Frequency b1d1, Frequency b2d2) {
        // Goes through tuneTo(Date, ...) with a null time, so the current time is used and
        // problems are cleared; four specs select the four-path case.
        TuningSpecification ac1 = new TuningSpecification("A1/C1", a1c1);
        TuningSpecification ac2 = new TuningSpecification("A2/C2", a2c2);
        TuningSpecification bd1 = new TuningSpecification("B1/D1", b1d1);
        TuningSpecification bd2 = new TuningSpecification("B2/D2", b2d2);
        tuneTo(null, ac1, ac2, bd1, bd2);
    }

    @Override
    public void tuneTo(Frequency a0c0, Frequency b0d0) {
        // Two specs named A0/C0 and B0/D0 select the two-path case.
        TuningSpecification ac0 = new TuningSpecification("A0/C0", a0c0);
        TuningSpecification bd0 = new TuningSpecification("B0/D0", b0d0);
        tuneTo(null, ac0, bd0);
    }

    @Override
    public void tuneTo(Frequency centerFreq3Bit1,
            Frequency centerFreq3bit2,
            Frequency centerFreq8Bit, boolean acIs8Bit) {
        TuningSpecification[] ts = new TuningSpecification[3];
        // acIs8Bit decides which side takes the 8-bit spec; the three-spec case in tuneTo then
        // detects the side again from whether "A0/C0" is present.
        if (acIs8Bit) {
            ts[0] = new TuningSpecification("A0/C0", centerFreq8Bit);
            ts[1] = new TuningSpecification("B1/D1", centerFreq3Bit1);
            ts[2] = new TuningSpecification("B2/D2", centerFreq3bit2);
        } else {
            ts[0] = new TuningSpecification("B0/D0", centerFreq8Bit);
            ts[1] = new TuningSpecification("A1/C1", centerFreq3Bit1);
            ts[2] = new TuningSpecification("A2/C2", centerFreq3bit2);
        }
        tuneTo(null, ts[0], ts[1], ts[2]);
    }

    // 0: DIRECT with non-LO2 second output, 1: DIRECT and LO2, 2: otherwise.
    int getT303ParameterForLoIfSetup() {
        // Names are compared after toUpperCase. If the selected outputs are "DIRECT" and "LO2", as
        // configureSwitchesFor sets for bands other than Ku, the result is 1.
        String[] outputNames = uxConverter.getSelectedOutputs();
        int param;

        if (outputNames[0].toUpperCase().equals("DIRECT")) {
            param = outputNames[1].toUpperCase().equals("LO2") ? 1 : 0;
        } else {
            param = 2;
        }
        return param;
    }

    T303 getUxConverter() {
        return uxConverter;
    }

    T304 getDownConverter(char ifCode) {
        // The letter is case-insensitive; any other character returns null.
        switch (Character.toUpperCase(ifCode)) {
            case 'A':
                return downConverterA;
            case 'B':
                return downConverterB;
            case 'C':
                return downConverterC;
            case 'D':
                return downConverterD;
            default: return null;
        }
    }
}
