/*
 * Tests the CBE status providers against files in a JUnit temporary folder, which is created
 * before each test and deleted after it. Node statuses set on the fake provider are written to a
 * file and read back by the file provider. A file whose XML fails the schema reads as null.
 * Network cards of a node still compare equal in a set after their MAC address changes.
 */
package edu.lorvero.evla.widar.cbeStatus.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.lorvero.evla.widar.cbeStatus.Cbe;
import edu.lorvero.evla.widar.cbeStatus.CbeNic;
import edu.lorvero.evla.widar.cbeStatus.CbeNode;
import edu.lorvero.evla.widar.cbeStatus.CbeStatus;

public class CbeStatusProviderFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void missingFileFallsBackToBundledReportAndFakeStatusIsWritten() {
        // The file does not exist yet, so the eight nodes and 14 subbands asserted below come from
        // the fake's fetch without it.
        String fileName = new File(tmp.getRoot(), "cbeStatus.xml").getPath();
        CbeStatusProviderFake fake = new CbeStatusProviderFake(fileName);
        fake.setNodeStatus("cbe-node-02", CbeStatus.BAD);

        Cbe cbe = fake.fetch();
        assertEquals(8, cbe.getNodeCount());
        assertEquals(1, cbe.getNodeCount(CbeStatus.BAD));
        assertEquals(14, cbe.getSubbandCount());

        // The path holds a report only after writeToFile, so the second provider reads the BAD
        // status set on the fake, and a node that was never set reads as GOOD.
        fake.writeToFile(cbe);
        Cbe read = new CbeStatusProviderFile(fileName).fetch();
        assertEquals(CbeStatus.BAD, read.getNode("cbe-node-02").getStatus());
        assertEquals(CbeStatus.GOOD, read.getNode("cbe-node-01").getStatus());
    }

    @Test
    public void fileFailingTheSchemaIsNotRead() throws Exception {
        File file = tmp.newFile("bad.xml");
        // The status value BROKEN is what fails the schema here, and fetchFromFile answers null
        // rather than throwing.
        String xml = "<cbe><nodes><cbeNode status=\"BROKEN\"/></nodes></cbe>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        assertNull(new CbeStatusProviderFile(file.getPath()).fetchFromFile(file.getPath()));
    }

    /** A node whose card got a new MAC address is still equal to it, and a set finds it. */
    @Test
    public void nodeWithReplacedCardMacIsFoundInASet() {
        CbeNode node = new CbeStatusProviderFake(new File(tmp.getRoot(), "cbe.xml").getPath()).fetch().getNode("cbe-node-01");
        CbeNic card = node.getNic(0);
        CbeNic replaced = new CbeNic();
        replaced.setName(card.getName());
        replaced.setIpAddress(card.getIpAddress());
        // Appending "0" makes the MAC differ from the card's. Because contains still succeeds,
        // equals and hashCode of CbeNic must both ignore the MAC.
        replaced.setMacAddress(card.getMacAddress() + "0");
        Set<CbeNic> cards = new HashSet<CbeNic>(node.getNics());
        assertTrue(cards.contains(replaced));
    }
}
