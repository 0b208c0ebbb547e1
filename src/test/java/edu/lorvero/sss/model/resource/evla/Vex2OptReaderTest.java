/*
 * Feeds text and XML definitions to Vex2OptReader.readResources and checks the Resources it
 * builds. The checks cover receiver band, WIDAR baseband ranges, subband ranges and polarization
 * products. Input with errors adds messages to the shared errors list and is left out, while the
 * good entries are still returned. JUnit makes a new instance for each test, so the list starts
 * empty in each one.
 */
package edu.lorvero.sss.model.resource.evla;

import static org.junit.Assert.*;

import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.Resource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class Vex2OptReaderTest
{
    private final List<String> errors = new ArrayList<String>();

    private List<Resource> read(String text) throws Exception {
        return Vex2OptReader.readResources(new StringReader(text), errors);
    }

    private static WidarBaseband baseband(Resource r, String name) {
        // Assumes the WIDAR backend of every resource read is an EvlaWidarConfiguration; any other
        // type would throw ClassCastException.
        return ((EvlaWidarConfiguration) r.getBackend(CorrelatorName.WIDAR)).getWidarBaseband(name);
    }

    private static FrequencyRange range(String lowGHz, String highGHz) {
        return new FrequencyRange(new Frequency(lowGHz), new Frequency(highGHz));
    }

    private static Object products(WidarSubband sb) {
        // Looks only at the first correlation product group of the subband.
        return sb.getCorrelationProductGroups().get(0).getPolarizationProducts();
    }

    private static Object set(StokesParameter... products) {
        // Returns a Set, so the comparison with the subband's products goes by membership rather
        // than order.
        return new TreeSet<StokesParameter>(Arrays.asList(products));
    }

    /** A text line becomes an X band resource, tuned, with eight FULL and eight DUAL subbands. */
    @Test
    public void readsTextResource() throws Exception {
        List<Resource> resources = read("VERSION; 1;\n"
            + "r1; X; 1.0; None; A0/C0,9.0,8,128,1,FULL; B0/D0,10.0,8,128,1,DUAL;\n");
        assertEquals(new ArrayList<String>(), errors);
        assertEquals(1, resources.size());
        Resource r = resources.get(0);
        assertEquals("r1", r.getName());
        assertEquals(ReceiverBand.EVLA_X, r.getAntennaElectronics().getActiveReceivers().first());

        WidarBaseband ac = baseband(r, "A0/C0");
        // The baseband is 1.024 GHz wide around its 9.0 GHz center: 9.0 ± 0.512 gives 8.488 to
        // 9.512.
        assertEquals(range("8.488", "9.512"), ac.getProxiedRange());
        assertEquals(8, ac.getSubbandCount());
        // Subbands are packed up from the lower edge, so the first 128 MHz subband is 8.488 to
        // 8.616.
        assertEquals(range("8.488", "8.616"), ac.getWidarSubbands()[0].getProxiedRange());
        assertEquals(set(StokesParameter.RR, StokesParameter.RL, StokesParameter.LR, StokesParameter.LL),
                     products(ac.getWidarSubbands()[0]));
        WidarBaseband bd = baseband(r, "B0/D0");
        assertEquals(range("9.488", "10.512"), bd.getProxiedRange());
        assertEquals(8, bd.getSubbandCount());
        // DUAL keeps only the parallel products RR and LL, while FULL gives all four.
        assertEquals(set(StokesParameter.RR, StokesParameter.LL), products(bd.getWidarSubbands()[7]));
    }

    /** An XML document becomes resources; P and 4 band DUAL subbands get linear products. */
    @Test
    public void readsXmlResources() throws Exception {
        List<Resource> resources = read("<vex2opt version='1'>"
            + "<resource name='c' band='C'><eightBit><A0C0 centerGHz='5.0'>"
            + "<subband bwMHz='128' centerGHz='4.552'/><subband bwMHz='128' centerGHz='4.680'/>"
            + "</A0C0></eightBit></resource>"
            + "<resource name='p' band='P'><eightBit><A0C0 centerGHz='0.512'>"
            + "<subband bwMHz='128' centerGHz='0.32' products='DUAL'/>"
            + "</A0C0></eightBit></resource>"
            + "<resource name='4' band='4'><eightBit><A0C0 centerGHz='0.512'>"
            + "<subband bwMHz='128' centerGHz='0.32' products='DUAL'/>"
            + "</A0C0></eightBit></resource></vex2opt>");
        assertEquals(new ArrayList<String>(), errors);
        assertEquals(3, resources.size());

        WidarBaseband c = baseband(resources.get(0), "A0/C0");
        assertEquals(range("4.488", "5.512"), c.getProxiedRange());
        // Subband ranges come from their centers: 4.680 ± 0.064 gives 4.616 to 4.744.
        assertEquals(range("4.616", "4.744"), c.getWidarSubbands()[1].getProxiedRange());
        // A pair not named in the XML is still present, with no subbands.
        assertEquals(0, baseband(resources.get(0), "B0/D0").getSubbandCount());

        WidarSubband p = baseband(resources.get(1), "A0/C0").getWidarSubbands()[0];
        assertEquals(ReceiverBand.EVLA_P, resources.get(1).getAntennaElectronics().getActiveReceivers().first());
        assertEquals(range("0.256", "0.384"), p.getProxiedRange());
        // For P band, DUAL gives XX and YY instead of RR and LL.
        assertEquals(set(StokesParameter.XX, StokesParameter.YY), products(p));
        // Band 4 is a linear-feed band too.
        assertEquals(set(StokesParameter.XX, StokesParameter.YY),
                     products(baseband(resources.get(2), "A0/C0").getWidarSubbands()[0]));
    }

    /** A text line with an unknown band, too many subbands or an unsupported pair is left out; good lines are kept. */
    @Test
    public void leavesOutTextLinesWithErrors() throws Exception {
        List<Resource> resources = read("VERSION; 1;\n"
            + "bad1; Z; 1.0; None; A0/C0,9.0,8,128,1,FULL;\n"
            + "bad2; C; 1.0; None; A0/C0,5.0,9,128,1,FULL;\n"
            + "bad3; C; 1.0; None; A1/C1,5.0,8,128,1,FULL;\n"
            + "good; C; 1.0; None; A0/C0,5.0,8,128,1,DUAL;\n");
        assertEquals(1, resources.size());
        assertEquals("good", resources.get(0).getName());
        assertTrue(errors.get(0).startsWith("Line 2: Did not recognize 'Z' in column 2 as an EVLA receiver band."));
        // Nine 128 MHz subbands make 1152 MHz, more than the 1024 MHz baseband.
        assertTrue(errors.get(1).startsWith("Line 3: The total bandwidths of the subbands exceed the bandwidth of baseband A0/C0."));
        assertEquals("Line 4: At this time we can handle only the A0/C0 and B0/D0 baseband pairs.", errors.get(2));
    }

    /** XML baseband centers come from the subbands; a resource whose subbands span over 1 GHz is reported and left out. */
    @Test
    public void deducesXmlBasebandCenters() throws Exception {
        List<Resource> resources = read("<vex2opt version='1'>"
            + "<resource name='wide' band='C'><eightBit><A0C0>"
            + "<subband bwMHz='128' centerGHz='4.1'/><subband bwMHz='128' centerGHz='5.5'/>"
            + "</A0C0></eightBit></resource>"
            + "<resource name='c' band='C'><eightBit><A0C0>"
            + "<subband bwMHz='128' centerGHz='4.552'/><subband bwMHz='128' centerGHz='4.680'/>"
            + "</A0C0></eightBit></resource>"
            + "<resource name='p' band='P'><eightBit><A0C0>"
            + "<subband bwMHz='1' centerGHz='0.3'/><subband bwMHz='1' centerGHz='0.302'/>"
            + "</A0C0></eightBit></resource></vex2opt>");
        // "wide" spans 4.036 to 5.564 GHz, 1.528 GHz in all, so it is reported and dropped.
        assertEquals(Arrays.asList("Resource 'wide': the given subbands exceed the supported 1 GHz range"), errors);
        assertEquals(2, resources.size());
        // The index shifts because "wide" was dropped, so index 0 is now "c". Its center is 4.616
        // GHz, the middle of the subbands' 4.488 to 4.744 span, and 4.616 ± 0.512 gives 4.104 to
        // 5.128.
        assertEquals(range("4.104", "5.128"), baseband(resources.get(0), "A0/C0").getProxiedRange());
        // Two 1 MHz subbands 2 MHz apart fit easily, so both are kept.
        assertEquals(2, baseband(resources.get(1), "A0/C0").getSubbandCount());
    }

    /** An XML resource with an unknown band is reported and left out. */
    @Test
    public void leavesOutXmlResourceWithUnknownBand() throws Exception {
        List<Resource> resources = read("<vex2opt version='1'><resource name='z' band='Zz'>"
            + "<eightBit><A0C0 centerGHz='5.0'/></eightBit></resource></vex2opt>");
        assertTrue(resources.isEmpty());
        // The message quotes the band text exactly as written in the XML.
        assertEquals("Resource 'z': could not find receiver band 'Zz'.", errors.get(0));
    }
}
