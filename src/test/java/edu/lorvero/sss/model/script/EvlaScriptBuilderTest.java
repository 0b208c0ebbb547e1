/*
 * Builds EVLA observing scripts and VCI messages from scheduling blocks read from text, and checks
 * their content. A block is read over in-memory catalogs. An ObservationIterator starting at START
 * then drives an EvlaScriptBuilder through a ScriptBuilderFormatManager. Afterwards the finished
 * script and the VCI messages are read back from the builder as text. The static helpers are
 * shared: PhaseBinModelGeneratorTest calls resources, sources, read, SB, SCAN and generate.
 */
package edu.lorvero.sss.model.script;

import static org.junit.Assert.*;

import edu.lorvero.sss.astronomy.SimpleSkyPosition;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.model.project.NormalSchedBlock;
import edu.lorvero.sss.model.project.scan.ScanTextReader;
import edu.lorvero.sss.model.resource.ResourceCatalog;
import edu.lorvero.sss.model.resource.ResourceCatalogProvider;
import edu.lorvero.sss.model.resource.evla.Vex2OptReader;
import edu.lorvero.sss.model.schedblock.ObservationIterator;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceCatalog;
import edu.lorvero.sss.model.source.SourceCatalogProvider;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class EvlaScriptBuilderTest
{
    /** The start of every generated script here: 2030-01-01 00:00 UT. */
    public static final Date START = new Date(1893456000000L);

    /** An X-band vex2opt resource named X8, two baseband pairs of eight 128 MHz subbands. */
    public static ResourceCatalog resources() throws Exception {
        ResourceCatalog catalog = new ResourceCatalog("myResources");
        // Both basebands have the same settings; the resource name X8 is what the scan lines refer
        // to.
        catalog.addItems(Vex2OptReader.readResources(new StringReader("VERSION; 1;\n"
                + "X8; X; 2; None; A0/C0,8.4GHz,8,128,1,DUAL; B0/D0,8.4GHz,8,128,1,DUAL;\n"), null));
        return catalog;
    }

    /** A source 3C286 in catalog mySources. */
    public static SourceCatalog sources() {
        SimpleSkyPosition position = new SimpleSkyPosition();
        position.setLongitude(Longitude.parse("13h31m08.288s"));
        position.setLatitude(Latitude.parse("30d30'32.96\""));
        Source source = new Source("3C286");
        source.getCentralSubsource().setPosition(position);
        SourceCatalog catalog = new SourceCatalog("mySources");
        catalog.addItem(source);
        return catalog;
    }

    /** Reads the scheduling block of the given SCHED-BLOCK and scan lines over the two catalogs. */
    public static NormalSchedBlock read(SourceCatalog srcs, ResourceCatalog rsrcs, String... lines) {
        // The providers ignore owner and catalog ids and hand back the given catalogs in a new
        // list on each call; the public catalog lists are empty.
        ScanTextReader reader = new ScanTextReader(new SourceCatalogProvider() {
            public List<SourceCatalog> findCatalogsOwnedBy(long ownerId) { return new ArrayList<>(Arrays.asList(srcs)); }
            public List<SourceCatalog> findPublicCatalogs() { return new ArrayList<>(); }
        }, new ResourceCatalogProvider() {
            public ResourceCatalog findCatalogById(long catalogId) { return rsrcs; }
            public List<ResourceCatalog> findCatalogsOwnedBy(long ownerId) { return new ArrayList<>(Arrays.asList(rsrcs)); }
            public List<ResourceCatalog> findPublicCatalogs() { return new ArrayList<>(); }
        }, 1L);
        boolean read = reader.read(new StringReader(
                "SRC-CAT; mySources;\nHDWR-CAT; myResources;\n" + String.join("\n", lines)));
        // The reader's errors become the failure message, so a bad line shows what the reader
        // rejected.
        assertTrue(reader.getErrors().toString(), read);
        NormalSchedBlock schedBlock = reader.getSchedulingBlock();
        // Scans end up in the block's scan loop, where the iterator finds them.
        reader.addElementsTo(schedBlock.getScanLoop());
        return schedBlock;
    }

    /**
     * A dynamic block whose time range, 00:00:00-23:55:00, covers almost the whole day.
     */
    public static final String SB = "SCHED-BLOCK; demo; Dynamic; 1; ; 00:00:00-23:55:00; ; ; ; ; ; ; w=10,p=10; ;";
    /**
     * One five-minute standard scan of 3C286 on resource X8 with the OBSERVE_TARGET intent.
     */
    public static final String SCAN = "STD; ; 3C286; X8; DUR; 00:05:00; ; N; N; N; N; N; OBSERVE_TARGET; ;";

    /** Generates the script of the block, from START, in the given format. */
    public static EvlaScriptBuilder generate(NormalSchedBlock schedBlock, ScriptFormat format) throws Exception {
        ObservationIterator iter = new ObservationIterator();
        // A fixed start makes the generated times repeatable; PhaseBinModelGeneratorTest computes
        // its expected MJDs from it.
        iter.setIterationStart(START);
        EvlaScriptBuilder builder = new EvlaScriptBuilder();
        // The builder receives scans as a listener of the iterator, so it is added before
        // generateScript runs.
        iter.addListener(builder);
        ScriptBuilderFormatManager manager = new ScriptBuilderFormatManager();
        manager.setScriptFormat(format);
        manager.generateScript(builder, iter, schedBlock);
        return builder;
    }

    private static int count(String text, String part) {
        // Pattern.quote makes part literal, and limit -1 keeps trailing empty strings, so an
        // occurrence at the very end still counts: "a#b#" split on "#" gives 3 pieces, which is 2
        // occurrences.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** The script of a block read from text, with the VCI message its scans need. */
    @Test
    public void generatesScriptAndVciMessage() throws Exception {
        EvlaScriptBuilder builder = generate(read(sources(), resources(), SB, SCAN, SCAN), ScriptFormat.NO_LOOPS);
        String script = builder.getFinishedScript().toString();

        // Each scan gets its own "# Scan num." header.
        assertEquals(2, count(script, "# Scan num."));
        assertTrue(script.contains("subarray.execute(startTime + scanDur)"));
        Map<String, StringBuilder> vci = builder.getVciMessages();
        // Yet the two identical scans share one VCI message.
        assertEquals(1, vci.size());
        String name = vci.keySet().iterator().next();
        // The message's file name is also quoted in the script.
        assertTrue(name, name.endsWith("_scan1_1.vci") && script.contains("'" + name + "'"));
        assertTrue(vci.get(name).toString().contains("vciRequest"));
        // The script function finds the scan's VCI file itself; it takes only the previous file.
        assertTrue(script, script.contains("vciFilePrev = callSetWidarSetup( vciFilePrev )"));
    }

    /** An on-the-fly stripe across RA 0h, as the first scan: its slew point lies 1.5 steps before its start. */
    @Test
    public void otfSlewPointLiesJustBeforeTheStripe() throws Exception {
        SourceCatalog srcs = sources();
        // A at 23h59m is 359.75 degrees and B at 00h01m is 0.25 degrees, so the stripe runs 0.5
        // degrees across RA 0h.
        for (String[] s : new String[][] {{"A", "23h59m00s"}, {"B", "00h01m00s"}}) {
            SimpleSkyPosition position = new SimpleSkyPosition();
            position.setLongitude(Longitude.parse(s[1]));
            position.setLatitude(Latitude.parse("10d00'00\""));
            Source source = new Source(s[0]);
            source.getCentralSubsource().setPosition(position);
            srcs.addItem(source);
        }
        String script = generate(read(srcs, resources(), SB, "OTFM; strip; A; B; X8; DUR; 00:05:00; 11; 1; +; ; N; N; N; N; N; ;"),
                ScriptFormat.NO_LOOPS).getFinishedScript().toString();
        // 359.75 minus 1.5 steps of 0.05 degrees, a tenth of the stripe, gives 359.675; the slew
        // point stays just under 360 rather than going negative.
        assertTrue(script, script.contains("srcs['src1Slew'] = Source(359.6750000000*pi/180.0, 10.0000000000*pi/180.0)"));
    }

    @Test
    public void loopIsWrittenAsPythonLoopOnlyWhenItsIterationsAreAlike() throws Exception {
        String loop = "LOOP-START; cal; 3; N; ;";
        // The loop of three follows a first scan of the same source.
        String loops = generate(read(sources(), resources(), SB, SCAN, loop, SCAN, "LOOP-END;"),
                ScriptFormat.LOOPS).getFinishedScript().toString();
        assertTrue(loops.contains("in the LOOPS format") && loops.contains("for iter1 in range(3):"));
        // Kept as a loop, the body's scan is written once, plus the one scan before the loop.
        assertEquals(2, count(loops, "# Scan num."));

        // The first iteration sets the source up and the others do not, so the loop is unrolled.
        String unrolled = generate(read(sources(), resources(), SB, loop, SCAN, "LOOP-END;"),
                ScriptFormat.LOOPS).getFinishedScript().toString();
        // The script names the format it was actually written in, so a LOOPS request can come out
        // in NO_LOOPS.
        assertTrue(unrolled.contains("in the NO_LOOPS format") && !unrolled.contains("for iter"));
        // Unrolled, each of the three iterations gets its own scan header.
        assertEquals(3, count(unrolled, "# Scan num."));
    }
}
