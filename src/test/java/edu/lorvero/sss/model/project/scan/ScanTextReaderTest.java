/*
 * Tests ScanTextReader, which turns semicolon-separated lines into a scheduling block and scan
 * loop elements, finding source and hardware names through catalog providers. Each test builds its
 * reader with makeReader, calls read, and inspects getSchedulingBlock, getScanLoopElements or
 * getErrors. One reader is reused for several read calls, and the assertions show that each call's
 * results replace the previous ones. Text written by a block and its scans is read back to check
 * the round trip. Loops read without a block are validated on their own.
 */
package edu.lorvero.sss.model.project.scan;

import static org.junit.Assert.*;

import edu.lorvero.sss.astronomy.SimpleSkyPosition;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.project.NormalSchedBlock;
import edu.lorvero.sss.model.resource.ResourceCatalog;
import edu.lorvero.sss.model.resource.ResourceCatalogProvider;
import edu.lorvero.sss.model.resource.evla.Vex2OptReader;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceCatalog;
import edu.lorvero.sss.model.source.SourceCatalogProvider;
import edu.lorvero.sss.validation.ValidationFailure;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScanTextReaderTest
{
    /**
     * Header lines that name the source catalog and the hardware catalog held by makeReader's
     * providers. Every read below starts with them, or with a variant, so that names in scan lines
     * can be resolved.
     */
    private static final String CATALOGS = "SRC-CAT; mySources;\nHDWR-CAT; myResources;\n";

    /** A reader whose providers hand out one source catalog (3C286) and one resource catalog (X8);
     *  the schedule tests read their blocks with it too. */
    public static ScanTextReader makeReader() throws Exception {
        SimpleSkyPosition position = new SimpleSkyPosition();
        position.setLongitude(Longitude.parse("13h31m08.288s"));
        position.setLatitude(Latitude.parse("30d30'32.96\""));
        Source source = new Source("3C286");
        source.getCentralSubsource().setPosition(position);
        SourceCatalog sources = new SourceCatalog("mySources");
        sources.addItem(source);
        ResourceCatalog resources = new ResourceCatalog("myResources");
        // Reads one resource named X8 from vex2opt text. It has basebands A0/C0 and B0/D0, and its
        // name is the hardware name the scan lines use.
        resources.addItems(Vex2OptReader.readResources(new StringReader("VERSION; 1;\n"
                + "X8; X; 2; None; A0/C0,8.4GHz,8,128,1,DUAL; B0/D0,8.4GHz,8,128,1,DUAL;\n"), null));
        ScanTextReader reader = new ScanTextReader(new SourceCatalogProvider() {
            // The owner id is ignored and the one source catalog is returned. It is wrapped in an
            // ArrayList because List.of gives an immutable list.
            public List<SourceCatalog> findCatalogsOwnedBy(long ownerId) { return new ArrayList<>(List.of(sources)); }
            public List<SourceCatalog> findPublicCatalogs() { return new ArrayList<>(); }
        }, new ResourceCatalogProvider() {
            // Any catalog id finds the same resource catalog.
            public ResourceCatalog findCatalogById(long catalogId) { return resources; }
            public List<ResourceCatalog> findCatalogsOwnedBy(long ownerId) { return new ArrayList<>(); }
            public List<ResourceCatalog> findPublicCatalogs() { return new ArrayList<>(List.of(resources)); }
        }, 1L);
        reader.setTesting(true);
        return reader;
    }

    /** Scans and a scheduling block read from text with catalogs from providers, and written back. */
    @Test
    public void readsScansAndBlockAndWritesThemBack() throws Exception {
        // This is the text the block is expected to write back. The input uses OBSERVE_TARGET and
        // LOW_TO_HIGH, swapped in below, and the block writes them as "ObsTgt," and "Low To High".
        String scans = "  STD; ; 3C286; X8; DUR; 00:05:00; ; N; N; N; N; N; ObsTgt,; ;\n"
                     + "  LOOP-START; cal; 2; N; ;\n"
                     + "    TIP; ; 1.8E+2; X8; DUR; 00:02:00; ; Low To High; ;\n"
                     + "    STAT; ; 9E+1; 45; X8; DUR; 00:01:00; ; N; N; ;\n"
                     + "  LOOP-END;\n";
        ScanTextReader reader = makeReader();
        // The VERSION line selects version 4 syntax, and the two replace calls turn the written
        // words into the forms the input uses.
        assertTrue(reader.read(new StringReader("VERSION; 4;\n" + CATALOGS
                + "SCHED-BLOCK; demo; Dynamic; 2; ; 12:00:00-16:00:00; ; ; ; ; ; ; w=10,p=10; ;\n"
                + scans.replace("ObsTgt,", "OBSERVE_TARGET").replace("Low To High", "LOW_TO_HIGH"))));
        NormalSchedBlock block = reader.getSchedulingBlock();
        assertEquals("demo", block.getName());
        assertEquals(2, block.getAuthorizedCount());
        // The top level holds two elements: the STD scan and the loop.
        assertEquals(2, reader.getScanLoopElements().size());
        reader.addElementsTo(block.getScanLoop());
        // Flattening the loop counts each repetition: one STD plus two passes of TIP and STAT
        // gives 1 + 2 × 2 = 5 scans.
        assertEquals(5, block.getScanLoop().toScanList().size());
        // Line endings are normalized because the written text may use "\r\n".
        assertEquals(scans, block.toScanString().replace("\r\n", "\n"));

        // the written block line and scans read back into the same block
        String header = block.toScanString(true);
        // Cuts just the SCHED-BLOCK line out of the header from toScanString(true), from its
        // keyword to the next newline, so it can be read without the rest of the header.
        String blockLine = header.substring(header.indexOf("SCHED-BLOCK"), header.indexOf('\n', header.indexOf("SCHED-BLOCK")));
        // A second read, on the same reader and with no VERSION line, must rebuild a block whose
        // scans and LST start ranges equal those of the first.
        assertTrue(reader.read(new StringReader(CATALOGS + blockLine + "\n" + block.toScanString())));
        NormalSchedBlock again = reader.getSchedulingBlock();
        reader.addElementsTo(again.getScanLoop());
        assertEquals(block.toScanString(), again.toScanString());
        assertEquals(block.getLstStartRanges(), again.getLstStartRanges());

        // the LST range column of a dynamic block is optional
        assertTrue(reader.read(new StringReader(CATALOGS + "SCHED-BLOCK; demo; Dynamic; 2; ; ; ; ; ; ; ; ; w=10,p=10; ;\n")));
        assertEquals("demo", reader.getSchedulingBlock().getName());

        // a subarray loop is written back as one, with its antennas
        String subarray = "SUBARRAY-LOOP-START; sub; 1; N; ; ea01,ea02;\n"
                + "  STAT; ; 9E+1; 45; X8; DUR; 00:01:00; ; N; N; ;\nSUBARRAY-LOOP-END;\n";
        // getErrors serves as the failure message, so a broken read shows its cause.
        assertTrue(reader.getErrors().toString(), reader.read(new StringReader(CATALOGS + subarray)));
        // The subarray loop, with antennas ea01,ea02, is the only element read, and its toString
        // reproduces the input exactly.
        assertEquals(subarray, reader.getScanLoopElements().get(0).toString().replace("\r\n", "\n"));
    }

    /** The column count a line needs depends on its kind and on the version read. */
    @Test
    public void rejectsLineWithWrongColumnCount() throws Exception {
        ScanTextReader reader = makeReader();
        // With no VERSION line, the STD line is checked against 14 columns and has only 6. The
        // second error notes that version 4 syntax was applied.
        assertFalse(reader.read(new StringReader(CATALOGS + "STD; ; 3C286; X8; DUR; 00:05:00;\n")));
        assertTrue(reader.getErrors().get(0), reader.getErrors().get(0).contains(
                "Expected the number of columns to be 14 but found 6."));
        assertTrue(reader.getErrors().get(1).startsWith("Version 4 syntax was applied"));

        // version 1 had no phase column on STAT lines
        assertTrue(reader.read(new StringReader("VERSION; 1;\n" + CATALOGS + "STAT; ; 90; 45; X8; DUR; 00:01:00; ; N; ;\n")));
        assertEquals(1, reader.getScanLoopElements().size());
    }

    /** Names that no catalog holds, a bad block line and an open loop are reported, line by line. */
    @Test
    public void reportsUnknownNamesAndUnclosedLoops() throws Exception {
        ScanTextReader reader = makeReader();
        // Each of these lines carries a problem. All five messages are expected together, so read
        // keeps going after the first one and returns false at the end.
        assertFalse(reader.read(new StringReader("SRC-CAT; mySources, VLA;\nHDWR-CAT; myResources;\n"
                + "SCHED-BLOCK; demo; Weekly; ; ; ; ; ; ; ; ; ; Any; ;\n"
                + "LOOP-START; ; 1; N; ;\n"
                + "STD; ; 3C48; X9; DUR; 00:05:00; ; N; N; N; N; N; OBSERVE_TARGET; ;\n")));
        String errors = reader.getErrors().toString();
        assertTrue(errors, errors.contains("Could not find source catalog named 'VLA'"));
        assertTrue(errors, errors.contains("Did not recognize 'Weekly' as a scheduling type."));
        assertTrue(errors, errors.contains("Could not find source named '3C48'."));
        assertTrue(errors, errors.contains("Could not find hardware configuration named 'X9'."));
        assertTrue(errors, errors.contains("Missing 1 LOOP-END line(s)."));
        // After a failed read the reader holds no scheduling block.
        assertNull(reader.getSchedulingBlock());
    }

    /** Scans read from text, not yet in a scheduling block, are validated with their loop. */
    @Test
    public void validatesScansOutsideAScheduleBlock() throws Exception {
        ScanTextReader reader = makeReader();
        // An outer loop holds a SOL scan, an OTFM scan and an empty inner loop. read succeeds, so
        // these problems only show up once the loop is validated.
        assertTrue(reader.read(new StringReader(CATALOGS
                + "LOOP-START; outer; 1; N; ;\n"
                + "SOL; sun; 3C286; X8; DUR; 00:05:00; ; N; N; N; N; N; 7; ;\n"
                + "OTFM; strip; 3C286; 3C286; X8; UTE; 2030-01-01 10:00:00; 2; 1; +; ; N; N; N; N; N; ;\n"
                + "LOOP-START; empty; 1; N; ;\nLOOP-END;\nLOOP-END;\n")));
        ScanLoop loop = (ScanLoop) reader.getScanLoopElements().get(0);
        List<String> errors = new ArrayList<>();
        // Validating the outer loop also reports failures of the scans and the loop nested inside
        // it.
        for (ValidationFailure f : loop.getValidator().validate(loop, ValidationPurpose.CERTIFY_READY_TO_USE)) {
            errors.add(f.getDisplayMessage());
        }
        assertTrue(errors.toString(), errors.stream().anyMatch(e -> e.startsWith("Solar scan 'sun' has solar hardware configuration 7")));
        assertTrue(errors.toString(), errors.stream().anyMatch(e -> e.startsWith("OTF Mosaic Scans must specify a total duration")));
        assertTrue(errors.toString(), errors.contains("Scan loop 'empty' has no scans or loops.  Please add a scan to this loop, or remove the loop."));

        // shortest-distance OTF stripe from RA 350 to RA 10 degrees needs 20 degrees of slew, not 340
        OtfMosaicScan otf = (OtfMosaicScan) Scan.createFor(ScanMode.ON_THE_FLY_MOSAICKING);
        otf.setName("wrap");
        for (int ra : new int[] {350, 10}) {
            SimpleSkyPosition at = new SimpleSkyPosition();
            at.setLongitude(new Longitude(new BigDecimal(ra)));
            Source s = new Source("ra" + ra);
            s.getCentralSubsource().setPosition(at);
            // RA 350 is the start and RA 10 the end, so the stripe crosses RA 0.
            if (ra == 350) otf.setSourceStart(s); else otf.setSourceEnd(s);
        }
        otf.getTimeSpec().set(ScanTimeType.DURATION_UT, new TimeDuration("2", TimeUnits.MINUTE));
        // Other failures may appear; only the message about insufficient duration must not.
        for (ValidationFailure f : otf.getValidator().validate(otf, ValidationPurpose.CERTIFY_READY_TO_USE)) {
            assertFalse(f.getDisplayMessage(), f.getDisplayMessage().startsWith("Duration of Scan wrap is not sufficient"));
        }
    }
}
