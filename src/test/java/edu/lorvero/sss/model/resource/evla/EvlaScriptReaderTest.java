/*
 * Generates a script from a scheduling block with EvlaScriptBuilderTest's helpers and reads it
 * back with EvlaScriptReader. The reader reports scan ids, VCI file names, start and end time
 * expressions, and the script lines. A second test feeds hand-written text whose execute calls
 * carry MJD times.
 */
package edu.lorvero.sss.model.resource.evla;

import static org.junit.Assert.*;

import edu.lorvero.sss.model.project.NormalSchedBlock;
import edu.lorvero.sss.model.script.EvlaScriptBuilder;
import edu.lorvero.sss.model.script.EvlaScriptBuilderTest;
import edu.lorvero.sss.model.script.ScriptFormat;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;

public class EvlaScriptReaderTest
{
    /** The ids, VCI files and times of a generated script. */
    @Test
    public void readsGeneratedScript() throws Exception {
        NormalSchedBlock sb = EvlaScriptBuilderTest.read(EvlaScriptBuilderTest.sources(),
                EvlaScriptBuilderTest.resources(), EvlaScriptBuilderTest.SB, EvlaScriptBuilderTest.SCAN,
                EvlaScriptBuilderTest.SCAN);
        // Only the second scan gets an id, so the first reads back as -1.
        sb.getScanLoop().toScanList().get(1).setId(42L);
        EvlaScriptBuilder builder = EvlaScriptBuilderTest.generate(sb, ScriptFormat.NO_LOOPS);
        String script = builder.getFinishedScript().toString();

        EvlaScriptReader reader = new EvlaScriptReader();
        reader.read(new StringReader(script));
        assertEquals(Arrays.asList(-1L, 42L), reader.getScanIds());
        assertEquals(-1L, (long) reader.getSchedulingBlockId());
        assertEquals("/home/mchost/evla/vci/", reader.getVciDirectoryName());
        assertTrue(reader.getVciFileNames().contains(builder.getVciMessages().firstKey()));
        assertFalse(reader.scriptIsInFixedTime());
        assertEquals("startTime", reader.getStartTimeText());
        assertEquals("startTime + scanDur", reader.getEndTimeText());
        // Splitting with limit -1 keeps the empty piece after the final newline, hence the minus
        // one.
        assertEquals(script.split("\n", -1).length - 1, reader.getScript().size());
    }

    @Test
    public void executeTimesInMjdMakeAFixedTimeScript() throws Exception {
        EvlaScriptReader reader = new EvlaScriptReader();
        // The execute times run from MJD 60000.5 to 60000.75, a quarter of a day, which the reader
        // reports as 6 hours.
        reader.read(new StringReader("obsCode = 'TEST01'\n# then subarray.execute runs each scan\nsubarray.execute(60000.5)\n"
                + "subarray.execute(60000.6)\nsubarray.execute(60000.75)\n"));
        assertEquals("TEST01", reader.getProjectCode());
        assertTrue(reader.scriptIsInFixedTime());
        assertEquals(6.0, reader.getDuration().toUnits(edu.lorvero.sss.measure.TimeUnits.HOUR).doubleValue(), 1e-6);
        // No project id appears in this text, so the reader returns -1.
        assertEquals(-1L, (long) reader.getProjectId());
    }
}
