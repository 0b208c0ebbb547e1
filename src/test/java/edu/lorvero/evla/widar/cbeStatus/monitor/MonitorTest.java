/*
 * Checks that the monitor rewrites a status file in place: it writes a small XML file whose node
 * statuses are the opposite of what is expected, runs the update on its path, then reads the file
 * back and expects the resolvable node marked GOOD and the unresolvable one BAD.
 */
package edu.lorvero.evla.widar.cbeStatus.monitor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.lorvero.evla.widar.cbeStatus.Cbe;
import edu.lorvero.evla.widar.cbeStatus.CbeStatus;
import edu.lorvero.evla.widar.cbeStatus.provider.CbeStatusProviderFile;

/**
 * Needs the supervisord of stubs/supervisord.conf running and -Djdk.net.hosts.file=stubs/hosts,
 * which points cbe-node-01.cluster.example at it; cbe-node-99 does not resolve.
 */
public class MonitorTest {

    /**
     * A fresh folder is made for each test and deleted afterwards, so the written file never
     * carries over between runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void marksRunningNodeGoodAndUnknownNodeBad() throws Exception {
        File file = tmp.newFile("cbeStatus.xml");
        // Statuses start inverted, BAD for the node expected up and GOOD for the one that cannot
        // resolve, so both asserts pass only if the update rewrote both entries.
        String xml = "<cbe><nodes>"
            + "<cbeNode name=\"cbe-node-01\" status=\"BAD\"/>"
            + "<cbeNode name=\"cbe-node-99\" status=\"GOOD\"/>"
            + "</nodes></cbe>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));

        Monitor.updateCbeStatus(file.getPath());

        // The file is read back from disk, so the asserts check what the update wrote to the file
        // rather than any in-memory state.
        Cbe cbe = new CbeStatusProviderFile(file.getPath()).fetchFromFile(file.getPath());
        assertEquals("is stubs/supervisord.conf running and stubs/hosts the JVM's hosts file?",
            CbeStatus.GOOD, cbe.getNode("cbe-node-01").getStatus());
        assertEquals(CbeStatus.BAD, cbe.getNode("cbe-node-99").getStatus());
    }
}
