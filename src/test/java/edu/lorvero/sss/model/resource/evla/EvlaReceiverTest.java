package edu.lorvero.sss.model.resource.evla;

import static org.junit.Assert.*;

import edu.lorvero.sss.electronics.DigitalSignal;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencySpectrum;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.ReceiverSelection;
import edu.lorvero.sss.model.resource.SimpleReceiverSelector;
import edu.lorvero.sss.model.resource.TelescopeType;
import edu.lorvero.sss.model.resource.TuningSpecification;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EvlaReceiverTest
{
    private static FrequencyRange range(String lowGHz, String highGHz) {
        return new FrequencyRange(new Frequency(lowGHz), new Frequency(highGHz));
    }

    /**
     * Returns null when no signal has that name, so the assertEquals fails rather than throwing.
     */
    private static FrequencyRange output(EvlaAntennaElectronics electronics, String name) {
        for (DigitalSignal s : electronics.getSignals()) {
            if (s.getName().equals(name)) {
                return s.getProxiedRange();
            }
        }
        return null;
    }

    /** The LO / IF chain tuned for C and K band puts each 8-bit baseband where asked; untuned X band takes the default plan. */
    @Test
    public void tunesLoIfForBand() {
        EvlaAntennaElectronics electronics = new EvlaAntennaElectronics();
        assertTrue(electronics.configureFor(ReceiverBand.EVLA_C));
        electronics.tuneTo(new Frequency("5.0"), new Frequency("7.0"));
        // Each 8-bit baseband is 1.024 GHz wide and centered on its tuned frequency: 5.0 ± 0.512
        // gives 4.488 to 5.512. A0 and C0 take the first frequency and B0 the second.
        assertEquals(range("4.488", "5.512"), output(electronics, "A0"));
        assertEquals(range("6.488", "7.512"), output(electronics, "B0"));
        assertEquals(range("4.488", "5.512"), output(electronics, "C0"));

        // K band goes through the front-end LO and the U/X converter
        assertTrue(electronics.configureFor(ReceiverBand.EVLA_K));
        electronics.tuneTo(new Frequency("22.0"), new Frequency("19.0"));
        // 22.0 ± 0.512 for A0. D0 follows the second frequency, 19.0 ± 0.512.
        assertEquals(range("21.488", "22.512"), output(electronics, "A0"));
        assertEquals(range("18.488", "19.512"), output(electronics, "D0"));
        assertTrue(electronics.getConfigurationProblems().isEmpty());

        electronics = new EvlaAntennaElectronics();
        electronics.configureFor(ReceiverBand.EVLA_X);
        // No tuneTo call here, so the default plan applies. Its A0 and B0 meet at 10.0 GHz, with
        // centers 9.488 and 10.512.
        electronics.execute();
        assertEquals(range("8.976", "10.0"), output(electronics, "A0"));
        assertEquals(range("10.0", "11.024"), output(electronics, "B0"));
    }

    /** OSRO tuning plans offset each baseband from its subband, further at the edges of the tuning range. */
    @Test
    public void makesOsroTuningPlans() throws Exception {
        OsroTuningOptimizer optimizer = new OsroTuningOptimizer();
        Frequency width = new Frequency("0.128");
        EvlaAntennaElectronics electronics = new EvlaAntennaElectronics();
        electronics.configureFor(ReceiverBand.EVLA_L);
        // A null first argument leaves the tuning to the specifications alone.
        electronics.tuneTo(null, optimizer.makeTuningSpecs(ReceiverBand.EVLA_L,
            new Frequency("1.4"), new Frequency("1.7"), width, width, null, null));
        // Centers are 1.464 and 1.636 GHz, each 64 MHz (half a subband) inside the ends of 1.4 to
        // 1.7.
        assertEquals(range("0.952", "1.976"), output(electronics, "A0"));
        assertEquals(range("1.124", "2.148"), output(electronics, "B0"));

        // C band tunes 2 to 10 GHz: subbands near its edges get the basebands moved inside
        TuningSpecification[] specs = optimizer.makeTuningSpecs(ReceiverBand.EVLA_C,
            new Frequency("2.2"), new Frequency("9.9"), width, width, null, null);
        // Baseband centers are 2.2 + 0.320 = 2.52 and 9.9 - 0.448 = 9.452 GHz. Their edges, 2.008
        // and 9.964, both fall within 2 to 10 GHz.
        assertEquals(new Frequency("0.320"), specs[0].getOffsetFromCenter());
        assertEquals(new Frequency("0.448"), specs[1].getOffsetFromCenter());
        electronics.configureFor(ReceiverBand.EVLA_C);
        electronics.tuneTo(null, specs);
        assertEquals(range("2.008", "3.032"), output(electronics, "A0"));
        assertEquals(range("8.940", "9.964"), output(electronics, "B0"));
        assertTrue(electronics.getConfigurationProblems().isEmpty());

        // auto-correct moves a subband below the C band tuning range inside it, offset 512 - 64 MHz
        specs = new OsroTuningOptimizer(true, false).makeTuningSpecs(ReceiverBand.EVLA_C,
            new Frequency("1.5"), new Frequency("5.0"), width, width, null, null);
        assertEquals(new Frequency("0.448"), specs[0].getOffsetFromCenter());

        // an expanded OSRO setup with only A0/C0 configured leaves B0/D0 dormant
        OsroExpandedConfigurationHelper helper = new OsroExpandedConfigurationHelper();
        helper.setReceiverBand(ReceiverBand.EVLA_X);
        helper.configureBaseband(true, 4, width, new Frequency("9.0"), null, 0.0, true, true, false, false);
        // One subband for each of the four requested.
        assertEquals(4, helper.makeSubbands(true).size());
        assertTrue(helper.makeTuningSpecs(false).isDormant());
    }

    /** Receivers chosen for a frequency range: one that covers it, a pair that together do, or the nearest. */
    @Test
    public void selectsReceiversForFrequencies() {
        SimpleReceiverSelector selector = new SimpleReceiverSelector(TelescopeType.EVLA);
        assertEquals(ReceiverBand.EVLA_L, selector.selectBestReceiverFor(range("1.40", "1.42")));
        List<ReceiverSelection> selections = selector.selectReceivers(range("1.40", "1.42"));
        assertEquals(Arrays.asList(ReceiverBand.EVLA_L), selections.get(0).getReceivers());
        // A receiver that covers the whole range alone yields exactly one selection.
        assertEquals(1, selections.size());

        selections = selector.selectReceivers(range("0.06", "0.4"));
        // The 4 and P pair comes first as a selection, yet the best single receiver is P.
        assertEquals(Arrays.asList(ReceiverBand.EVLA_4, ReceiverBand.EVLA_P), selections.get(0).getReceivers());
        assertEquals(ReceiverBand.EVLA_P, selector.selectBestReceiverFor(range("0.06", "0.4")));

        selections = selector.selectReceivers(range("60", "70"));
        // No receiver reaches 60 to 70 GHz. The first selection covers none of it, and the last is
        // Q alone.
        assertEquals(Arrays.asList(ReceiverBand.EVLA_Q), selections.get(selections.size() - 1).getReceivers());
        assertEquals(0.0, selections.get(0).getFractionalBandwidthCoverage(), 0.0);

        // 4+P covers only the 4-band part of this spectrum, so it is no complete cover
        selections = selector.selectReceivers(new FrequencySpectrum()
            .addCoveredRange(range("0.07", "0.08")).addCoveredRange(range("1.40", "1.42")));
        assertEquals(2, selections.size());
    }
}
