/*
 * Tests EvlaWidarConfiguration as built by WidarBuilder for one receiver band. Subbands are added
 * to basebands, their correlation product groups are edited, and the data rate, validation errors,
 * VCI XML and cloning are checked. addSubband sets up a 128 MHz subband with the chosen products,
 * one board pair and a dump time. errors keeps only the ERROR-severity messages from
 * certification.
 */
package edu.lorvero.sss.model.resource.evla;

import static org.junit.Assert.*;

import edu.lorvero.evla.widar.cbeStatus.provider.CbeStatusProviderAllGood;
import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.DataRate;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.resource.PulsarConfiguration;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.ValidationFailure;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WidarConfigurationTest
{
    /** Adds a 128 MHz subband of one board pair to a baseband, the way GOST does. */
    private static WidarCorrelationProductGroup addSubband(WidarBaseband bb, String dumpSeconds,
                                                           StokesParameter... products) {
        WidarSubband sb = bb.makeNewSubband();
        bb.addSubband(sb);
        sb.setBandwidth(new Frequency("0.128"));
        // The new subband's first product group is used, and its products are cleared first so
        // that only those passed in remain.
        WidarCorrelationProductGroup group = (WidarCorrelationProductGroup) sb.getCorrelationProductGroups().get(0);
        group.removeAllPolarizationProducts();
        for (StokesParameter p : products) {
            group.addPolarizationProduct(p);
        }
        // One board pair, which gives the 256 channels asserted in buildsAndEditsConfiguration.
        group.setBlbpCount(1);
        // dumpSeconds is a decimal string such as "1" or "2"; different values across subbands are
        // what the validator rejects.
        group.setTotalIntegrationTime(new TimeDuration(dumpSeconds, TimeUnits.SECOND));
        return group;
    }

    /**
     * Warnings are dropped, so an empty list means no errors even when warnings exist.
     */
    private static List<String> errors(EvlaWidarConfiguration widar) {
        List<String> errors = new ArrayList<String>();
        for (ValidationFailure f : widar.getValidator().validate(widar, ValidationPurpose.CERTIFY_READY_TO_USE)) {
            if (f.getSeverity() == FailureSeverity.ERROR) {
                errors.add(f.getDisplayMessage());
            }
        }
        return errors;
    }

    /** Build a configuration, add subbands, edit products, board pairs and dump time; the data rate follows. */
    @Test
    public void buildsAndEditsConfiguration() {
        EvlaWidarConfiguration widar = new WidarBuilder(1).makeCorrelator(ReceiverBand.EVLA_X);
        // With no subbands the data rate is zero. 27 is passed to every getDataRate call, and 27 ×
        // 26 / 2 = 351 is the baseline count in the comment below.
        assertEquals(0, widar.getDataRate(27).compareTo(new DataRate("0")));

        WidarBaseband ac = widar.getWidarBaseband("A0/C0");
        WidarCorrelationProductGroup group = addSubband(ac, "1", StokesParameter.RR, StokesParameter.LL);
        addSubband(widar.getWidarBaseband("B0/D0"), "1", StokesParameter.RR, StokesParameter.LL);
        // one board pair: 256 channels of 351 baselines and 14 x 0.5 autocorrelations, 8 bytes each per second
        assertEquals(256, group.getSpectralChannels());
        DataRate one = group.getDataRate(27);
        // 256 × (351 + 7) × 8 = 733184 bytes per second, which matches the 0.733184 asserted.
        assertEquals(0, one.compareTo(new DataRate("0.733184")));
        // Two identical subbands, one per baseband, double the total.
        assertEquals(0, widar.getDataRate(27).compareTo(one.clone().multiplyBy("2")));

        // an R/L baseband takes only circular products; four products share the board's channels
        assertFalse(group.addPolarizationProduct(StokesParameter.XX));
        assertTrue(group.addPolarizationProduct(StokesParameter.RL));
        assertTrue(group.addPolarizationProduct(StokesParameter.LR));
        assertEquals(4, group.getPolarizationProducts().size());
        assertEquals(256, group.getSpectralChannels());
        // Two board pairs double the channels to 512.
        group.setBlbpCount(2);
        assertEquals(512, group.getSpectralChannels());

        DataRate before = group.getDataRate(27);
        group.setTotalIntegrationTime(new TimeDuration("0.5", TimeUnits.SECOND));
        // Halving the dump time to 0.5 s doubles the rate, because data are dumped twice as often.
        assertEquals(0, group.getDataRate(27).compareTo(before.clone().multiplyBy("2")));
        // a dump time under the 200 us hardware time is kept, not raised to 500 us
        group.setTotalIntegrationTime(new TimeDuration("0.0001", TimeUnits.SECOND));
        // The 0.0001 s value is compared as 100 µs.
        assertEquals(0, group.getTotalIntegrationTime().compareTo(new TimeDuration("100", TimeUnits.MICROSECOND)));

        // Removing the only A0/C0 subband leaves the B0/D0 one, which still has RR, LL, one pair
        // and a 1 s dump. The total therefore falls back to the one-pair rate.
        assertTrue(ac.removeSubband(group.getSubband()));
        assertEquals(0, ac.getSubbandCount());
        assertEquals(0, widar.getDataRate(27).compareTo(one));
    }

    /** The validator accepts one dump time and rejects a mixture, and rejects a configuration without subbands. */
    @Test
    public void validatorRejectsMixedDumpTimesAndMissingSubbands() {
        EvlaWidarConfiguration widar = new WidarBuilder(1).makeCorrelator(ReceiverBand.EVLA_C);
        assertTrue(errors(widar).contains("This resource has no subbands and cannot be used on a scan."));

        addSubband(widar.getWidarBaseband("A0/C0"), "1", StokesParameter.RR, StokesParameter.LL);
        // One subband with a 1 s dump gives no errors at all.
        assertEquals(new ArrayList<String>(), errors(widar));

        addSubband(widar.getWidarBaseband("B0/D0"), "2", StokesParameter.RR, StokesParameter.LL);
        // A second subband with a 2 s dump gives exactly one error, naming both times.
        assertEquals(1, errors(widar).size());
        assertTrue(errors(widar).get(0).contains("mixture of different integration times (1.0s and 2.0s)"));
    }

    /** A configuration written as a WIDAR VCI request, valid against the VCI schema. */
    @Test
    public void writesVciRequest() throws Exception {
        EvlaWidarConfiguration widar = new WidarBuilder(1).makeCorrelator(ReceiverBand.EVLA_C);
        addSubband(widar.getWidarBaseband("A0/C0"), "1", StokesParameter.RR, StokesParameter.LL);
        assertNotNull(EvlaWidarConfiguration.getVciRequestSchema());

        StringWriter out = new StringWriter();
        // The XML is written with every CBE node reported good by CbeStatusProviderAllGood.
        widar.writeAsVciTo(out, false, new CbeStatusProviderAllGood().fetch());
        String xml = out.toString();
        assertTrue(xml.contains("<widar:baseBand bbA=\"0\" bbB=\"2\" bw=\"1024000000\""));
        // The 128 MHz subband appears as bw 128000000 in hertz, and each product lists 128
        // channels, half the 256 the group reports for its two products.
        assertTrue(xml.contains("<widar:subBand bw=\"128000000\""));
        assertTrue(xml.contains("<widar:pp correlation=\"A*A\" id=\"1\" spectralChannels=\"128\"/>"));
        assertTrue(xml.contains("<widar:blbPair firstBlbPair=\"0\" numBlbPairs=\"1\""));
    }

    /** A copied configuration's pulsar settings are its own. */
    @Test
    public void copyHasItsOwnPulsarSettings() {
        EvlaWidarConfiguration widar = new WidarBuilder(1).makeCorrelator(ReceiverBand.EVLA_X);
        widar.getPulsar().setPulsarConfiguration(PulsarConfiguration.OBSERVING);
        int channels = widar.getPulsar().getPulsarObserving().getChannelCount();
        // clone returns Object and is cast back. Doubling the copy's channel count must leave the
        // original's count unchanged, so the two do not share pulsar settings.
        EvlaWidarConfiguration copy = (EvlaWidarConfiguration) widar.clone();
        copy.getPulsar().getPulsarObserving().setChannelCount(channels * 2);
        assertEquals(channels, widar.getPulsar().getPulsarObserving().getChannelCount());
    }
}
