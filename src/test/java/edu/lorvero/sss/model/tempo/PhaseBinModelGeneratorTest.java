package edu.lorvero.sss.model.tempo;

import static org.junit.Assert.*;

import edu.lorvero.sss.model.project.NormalSchedBlock;
import edu.lorvero.sss.model.resource.CorrelatorConfiguration;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.Pulsar;
import edu.lorvero.sss.model.resource.PulsarConfiguration;
import edu.lorvero.sss.model.resource.ResourceCatalog;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorException;
import edu.lorvero.sss.model.script.EvlaScriptBuilderTest;
import edu.lorvero.sss.model.script.ScriptFormat;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceCatalog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class PhaseBinModelGeneratorTest
{
    /** A block of one scan of the pulsar with the given par text, on a phase-binning resource. */
    private static NormalSchedBlock pulsarBlock(String par) throws Exception {
        // The cast assumes the first resource's WIDAR backend is a CorrelatorConfiguration. Only
        // that backend is switched to phase binning.
        ResourceCatalog resources = EvlaScriptBuilderTest.resources();
        Pulsar pulsar = new Pulsar();
        pulsar.setPulsarConfiguration(PulsarConfiguration.PHASE_BINNING);
        ((CorrelatorConfiguration) resources.getItems().get(0).getBackend(CorrelatorName.WIDAR)).setPulsar(pulsar);
        SourceCatalog sources = EvlaScriptBuilderTest.sources();
        ((Source) sources.getItems().get(0)).setParFileContents(par);
        return EvlaScriptBuilderTest.read(sources, resources, EvlaScriptBuilderTest.SB, EvlaScriptBuilderTest.SCAN);
    }

    private static double attribute(String xml, String name) {
        // Only the first phaseBinModel element is searched. A value with a '+' sign, such as
        // "1E+5", does not match, and the assertion fails with the attribute's name as its
        // message.
        Matcher m = Pattern.compile("phaseBinModel [^>]*" + name + "=\"([-0-9.E]+)\"").matcher(xml);
        assertTrue(name, m.find());
        return Double.parseDouble(m.group(1));
    }

    /** Tempo's model of the pulsar goes into the scan's VCI message. */
    @Test
    public void vciMessageCarriesTempoPhaseBinModel() throws Exception {
        // Only the first VCI message is checked. Spin-down over 62502 - 48442.5 = 14059.5 days
        // (1,214,740,800 s) lowers F0 by about 0.4586 Hz, so freqRef should come out near 29.4883.
        String xml = EvlaScriptBuilderTest.generate(pulsarBlock("F0 29.946923\nF1 -3.77535E-10\nPEPOCH 48442.5\n"),
                ScriptFormat.NO_LOOPS).getVciMessages().values().iterator().next().toString();

        assertEquals(12, (int) attribute(xml, "numCff"));
        // F0 + F1 * (time since PEPOCH)
        assertEquals(29.946923 - 3.77535E-10 * (62502.0 - 48442.5) * 86400, attribute(xml, "freqRef"), 1e-4);
        // The model starts 10 minutes before the scan (START, MJD 62502) and lasts an hour.
        double tStart = attribute(xml, "tStart");
        // Ten minutes is 10/1440 of a day, so tStart is about 62501.993056.
        assertEquals(62502.0 - 10.0 / 1440, tStart, 1e-6);
        // One hour is 1/24, or about 0.041667, of a day.
        assertEquals(1.0 / 24, attribute(xml, "tEnd") - tStart, 1e-6);
        // The reference phase is F0 dt + F1 dt^2 / 2 at the printed mid time, dt since PEPOCH.
        double dt = (attribute(xml, "tMid") - 48442.5) * 86400;
        // Phase counts whole turns, so phaseRef only has to match the computed phase up to an
        // integer. The fractional remainder must be within 1e-5 of a turn.
        double phase = 29.946923 * dt - 3.77535E-10 * dt * dt / 2 - attribute(xml, "phaseRef");
        assertEquals(0, phase - Math.rint(phase), 1e-5);
    }

    @Test
    public void parTextWithoutSpinGivesNoModelAndFailsTheScan() throws Exception {
        try {
            // The par text has an epoch but no F0, so generating the script must throw rather than
            // write a block without a model.
            EvlaScriptBuilderTest.generate(pulsarBlock("PEPOCH 48442.5\n"), ScriptFormat.NO_LOOPS);
            fail();
        } catch (ScheduleIteratorException expected) {
            // Only a substring is checked, so other text around the scan name is allowed.
            assertTrue(expected.getMessage(), expected.getMessage().contains("Validation failed for scan 3C286"));
        }
    }
}
