/*
 * Builds a chain of simulated receiver devices wired by input and output pipes and checks how a
 * band and its mapping back to the original sky band change along it. A 1-2 GHz source passes a
 * 1.2-1.8 GHz band-pass filter, is mixed down against a doubled 2.5 GHz oscillator, selected
 * through a two-input switch and sampled at 4 GHz, with one call on the sampler running the chain
 * from its start. A second test covers a filter that blocks the whole band, an additive mixer and
 * an XML round trip of a digital signal.
 */
package edu.lorvero.sss.electronics;

import static org.junit.Assert.*;

import edu.lorvero.sss.astronomy.PolarizationType;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

public class SignalChainTest
{
    /**
     * Bare numbers are taken as GHz, the unit Frequency uses when none is given.
     */
    private static FrequencyRange range(String lowGHz, String highGHz) {
        return new FrequencyRange(new Frequency(lowGHz), new Frequency(highGHz));
    }

    /**
     * An anonymous source that builds a new right-polarized signal over the given band on each
     * call.
     */
    private static SignalSource source(final String lowGHz, final String highGHz) {
        return new SignalSource() {
            public Signal getSignal() { return new Signal(range(lowGHz, highGHz), PolarizationType.R); }
        };
    }

    /** A sky band is filtered, mixed with a doubled LO, switched and sampled. */
    @Test
    public void carriesSignalThroughFilterMixerSwitchAndSampler() {
        SignalFilter filter = SignalFilter.make("bpf", "1.2", "1.8");
        filter.getInputPipe().connectInputTo(source("1.0", "2.0"));

        LocalOscillator lo = new LocalOscillator(range("1", "4"));
        lo.tuneTo(new Frequency("2.5"));
        // Doubles the oscillator's 2.5 GHz to the 5 GHz the mixer sees.
        SignalMultiplier doubler = new SignalMultiplier("x2", "2");
        doubler.getInputPipe().connectInputTo(lo);

        SignalMixer mixer = SignalMixer.makeSubtractiveMixer("mix");
        mixer.getInputPipe().connectInputTo(filter.getOutputPipe());
        mixer.getLocalOscillatorInputPipe().connectInputTo(doubler.getOutputPipe());

        SignalSwitch sw = SignalSwitch.makeMultiInputSwitch("sw", 2);
        sw.nameInputs("tone", "sky");
        // A fixed 3 GHz tone on input 0, used at the end to show that switching inputs changes
        // what is sampled.
        sw.getInputPipe(0).connectInputTo(new LocalOscillator(range("3", "3")));
        sw.getInputPipe(1).connectInputTo(mixer.getOutputPipe());
        sw.selectInput("sky");

        SignalSampler sampler = new SignalSampler("adc", 8, new Frequency("4"));
        sampler.getInputPipe().connectInputTo(sw.getSelectedOutput());
        sampler.executeFromStartOfChainUpTo(null);

        // 5 GHz LO minus 1.2-1.8 GHz gives 3.2-3.8 GHz, inverted; the 4 GHz sampler inverts it back.
        Signal mixed = mixer.getMostRecentOutput();
        assertEquals(range("3.2", "3.8"), mixed.getCurrentRange());
        assertTrue(mixed.proxiedRangeIsReversed());
        DigitalSignal sampled = sampler.getMostRecentOutput();
        // Sampling at 4 GHz folds 3.2-3.8 to 4 - 3.8 = 0.2 up to 4 - 3.2 = 0.8, a second inversion
        // that cancels the mixer's.
        assertEquals(range("0.2", "0.8"), sampled.getCurrentRange());
        assertEquals(range("1.2", "1.8"), sampled.getProxiedRange());
        assertFalse(sampled.proxiedRangeIsReversed());
        // 0.5 GHz in the sampled band maps back through 4 - 0.5 = 3.5 at the sampler and 5 - 3.5 =
        // 1.5 at the mixer, so 1.5 GHz of sky.
        assertEquals(0, new Frequency("1.5").compareTo(sampled.getProxiedFrequencyFor(new Frequency("0.5"))));
        // Device names are joined by colons in chain order; the doubler feeding the oscillator
        // input does not appear.
        assertEquals("bpf:mix:sw:adc", sampled.getDevicePath());
        assertEquals(8, sampled.getBitDepth());

        sw.selectInput("tone");
        sampler.executeFromStartOfChainUpTo(null);
        // The 3 GHz tone folds to 4 - 3 = 1 GHz, a zero-width band.
        assertEquals(range("1", "1"), sampler.getMostRecentOutput().getCurrentRange());
    }

    @Test
    public void filterOutsideTheBandNullifiesAndAdditiveMixingShiftsUp() throws Exception {
        Signal band = new Signal(range("1.0", "2.0"), PolarizationType.L);
        Signal blocked = SignalFilter.makeHighPass("hpf", "3").filter(band);
        // A 3 GHz high-pass leaves nothing of a 1-2 GHz band, which shows as zero width.
        assertEquals(0, blocked.getCurrentRange().getWidth().getValue().signum());

        SignalMixer mixer = SignalMixer.makeAdditiveMixer("up");
        mixer.getLocalOscillatorInputPipe().connectInputTo(source("10", "10"));
        Signal up = mixer.mix(band);
        // Additive mixing adds the 10 GHz oscillator to both edges, so 1-2 becomes 11-12 with no
        // inversion.
        assertEquals(range("11", "12"), up.getCurrentRange());
        assertFalse(up.proxiedRangeIsReversed());
        assertEquals(range("1.0", "2.0"), up.getProxiedRange());

        // Read back from XML, the signal still maps its current band onto the proxied one.
        JAXBContext jaxb = JAXBContext.newInstance(DigitalSignal.class);
        StringWriter xml = new StringWriter();
        jaxb.createMarshaller().marshal(new JAXBElement<DigitalSignal>(new QName("signal"), DigitalSignal.class,
                new DigitalSignal(up, new Frequency("4"), 8)), xml);
        Signal read = jaxb.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml.toString())), DigitalSignal.class).getValue();
        // 11.5 GHz maps back to 11.5 - 10 = 1.5 GHz, so the mapping kept by the additive mixer
        // survives marshalling and unmarshalling.
        assertEquals(0, new Frequency("1.5").compareTo(read.getProxiedFrequencyFor(new Frequency("11.5"))));
    }
}
